/*
 * Tests the mail attachment feature against the shared dovecot mailbox, where messages are built
 * as MIME text and delivered. EmailSyncService runs until every account has a lastCheck, and the
 * rows EmailAttachmentManager then holds are compared as "uid section encoding name" strings.
 * FolderMailContentActivity is then driven for order, refresh on the attachments broadcast,
 * download through its confirm dialog and "Mail.Downloading" fragment, opening and deletion. Each
 * test builds its own state, because MailTestBase clears the DAO managers before every test.
 */
package com.renrara.fjds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;
import com.renrara.fjds.dao.EmailAttachmentManager;
import com.renrara.fjds.office.DocumentOpenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class EmailAttachmentTest extends MailTestBase {
	private static final String BOB = "bob@example.com";

	private EmailAccountManager eam;
	private EmailAttachmentManager eatm;

	@Before
	public void managers() {
		eam = DAOFactory.getEmailAccountManager(RuntimeEnvironment.getApplication());
		eatm = DAOFactory.getEmailAttachmentManager(RuntimeEnvironment.getApplication());
	}

	/** A multipart/mixed message (or, with no headers, body part) holding the given parts. */
	private static String mixed(String headers, String... parts) {
		// The boundary is "B" plus the part count plus the header length, e.g. "B20" for two parts
		// with empty headers. A nested multipart built with "" therefore gets a boundary unlike
		// the one its enclosing message uses, whose headers are never empty here.
		StringBuilder sb = new StringBuilder(headers + "Content-Type: multipart/mixed; boundary=\"B" + parts.length
				+ headers.length() + "\"\r\n\r\n");
		for (String part : parts) {
			// Each part is preceded by a delimiter line and followed by CRLF, so the next
			// delimiter starts on its own line.
			sb.append("--B").append(parts.length).append(headers.length()).append("\r\n").append(part).append("\r\n");
		}
		// The delimiter with a trailing "--" closes the multipart and ends the returned text.
		return sb.append("--B").append(parts.length).append(headers.length()).append("--").toString();
	}

	/**
	 * A null name leaves out the name parameter, giving a part the sync test expects not to be
	 * recorded.
	 */
	private static String octet(String name, String encoding, String body) {
		return "Content-Type: application/octet-stream" + (name == null ? "" : "; name=\"" + name + "\"")
				+ "\r\nContent-Transfer-Encoding: " + encoding + "\r\n\r\n" + body;
	}

	/**
	 * Placed first in a message, it takes section 1, so the attachments that follow start at
	 * section 2.
	 */
	private static final String TEXT = "Content-Type: text/plain\r\n\r\nhello";

	private void deliver(String user, long time, String... parts) throws Exception {
		// The top-level parts are numbered 1, 2, … in the order given, which is what the section
		// column in the asserts counts on.
		dovecot.deliver(user, time, mixed("From: a@example.com\r\nTo: " + user + "\r\nSubject: s\r\nMIME-Version: 1.0\r\n", parts));
	}

	/** Runs EmailSyncService until every account was checked, then stops it. */
	private void syncPass() throws Exception {
		// Only create() is called, so the check must start from service creation alone; the wait
		// below is bounded by waitFor's 20 s.
		ServiceController<EmailSyncService> service = Robolectric.buildService(EmailSyncService.class).create();
		try {
			waitFor(() -> {
				for (EmailAccount a : eam.getAccounts()) {
					// A zero lastCheck marks an account not yet checked; the second sync pass
					// resets it with updateSync(…, new Date(0), …) so this wait holds again.
					if (a.lastCheck.getTime() == 0) {
						return false;
					}
				}
				return true;
			});
		} finally {
			// Destroying in finally stops the service even when waitFor fails on a timeout.
			service.destroy();
		}
	}

	private List<String> rows(String address) {
		List<String> rows = new ArrayList<String>();
		for (EmailFileWrapper f : eatm.getAttachments(address)) {
			rows.add(f.getUID() + " " + f.getSection() + " " + f.getEncoding() + " " + f.getName());
		}
		return rows;
	}

	private static ListView list(FragmentActivity activity) {
		// Idling first lets any pending load or adapter update on the main thread finish before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static FolderMailContentActivity folder(String address) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderMailContentActivity.class);
		intent.putExtra(FolderMailContentActivity.EXTRA_FOLDER_MAIL, address);
		// setup() takes the activity through create, start and resume, so its list is built when
		// this returns.
		return Robolectric.buildActivity(FolderMailContentActivity.class, intent).setup().get();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (Object item : items(list)) {
			names.add(((EmailFileWrapper) item).getName());
		}
		return names;
	}

	@Test
	public void syncRecordsNamedOctetStreamsThenOnlyNewMessages() throws Exception {
		// The name is encoded at run time as a GB2312 RFC 2047 encoded-word, so sync has to decode
		// a charset other than UTF-8.
		String gb = "=?GB2312?B?" + Base64.getEncoder().encodeToString("报告.xls".getBytes("GB2312")) + "?=";
		// Message 1 has the text part at section 1 and a named base64 octet stream at section 2.
		deliver(BOB, 1000000000000L, TEXT, octet("=?UTF-8?B?5paH5qGjLmRvYw==?=", "base64", "AAEC"));
		// Message 2 nests a multipart at section 2 with a named part 2.1 and a nameless part 2.2;
		// only 2.1 is expected as a row.
		deliver(BOB, 1100000000000L, TEXT, mixed("", octet(gb, "base64", "AAEC"), octet(null, "base64", "AAEC")));
		eam.addOrUpdateAccount(BOB, "Bob", uri(BOB, "pw"));

		syncPass();
		// Rows come newest message first: UID 2's part 2.1 comes before UID 1's part 2. Both
		// encoded names come out decoded, and the nameless part is absent.
		assertEquals(Arrays.asList("2 2.1 base64 报告.xls", "1 2 base64 文档.doc"), rows(BOB));
		// No connection to dovecot may stay established once the pass has ended.
		assertEquals(0, openConnections());
		EmailAccount account = eam.getAccount(BOB);
		// After the first pass the account records the UID range it has searched, here 1 through
		// 2.
		assertEquals("1", account.uidLow);
		assertEquals("2", account.uidHigh);
		boolean broadcast = false;
		// At least one broadcast must carry the attachments action together with this account's
		// address.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ATTACHMENTS".equals(i.getAction())
					&& BOB.equals(i.getStringExtra("com.renrara.fjds.AppIntent.KEY_EMAIL_ATTACHMENTS_ADDRESS"));
		}
		assertTrue(broadcast);

		// The next pass searches outside 1:2 only: the dropped rows of UIDs 1 and 2 stay gone.
		deliver(BOB, 1200000000000L, octet("c.bin", "base64", "AAEC"), TEXT);
		// Dropping the rows and resetting lastCheck while keeping the range 1–2 shows that the
		// range, not the stored rows, decides what is searched again.
		eatm.deleteAttachments(BOB);
		eam.updateSync(BOB, new Date(0), "1", "2");
		syncPass();
		// Only UID 3 is scanned, and its octet stream is the first top-level part, hence section
		// 1.
		assertEquals(Arrays.asList("3 1 base64 c.bin"), rows(BOB));
		assertEquals("3", eam.getAccount(BOB).uidHigh);
	}

	@Test
	public void twoAccountsWithTheSameUids() throws Exception {
		// Both mailboxes get a first message, so each one's attachment has UID 1 at section 2.
		for (String user : new String[] { "ann@example.com", "ben@example.com" }) {
			deliver(user, 1000000000000L, TEXT, octet(user + ".bin", "base64", "AAEC"));
			eam.addOrUpdateAccount(user, user, uri(user, "pw"));
		}
		syncPass();
		// Equal UIDs in two accounts still give one row per address, with neither list showing the
		// other's file.
		assertEquals(Arrays.asList("1 2 base64 ann@example.com.bin"), rows("ann@example.com"));
		assertEquals(Arrays.asList("1 2 base64 ben@example.com.bin"), rows("ben@example.com"));
	}

	@Test
	public void listNewestFirstAndRefreshOnItsBroadcast() throws Exception {
		// Rows are added out of date order (1000, 3000, 2000), so the list order must come from
		// the date, newest first, and not from insertion.
		eatm.addAttachment(BOB, new Date(1000), "1", "a.doc", 3, "base64", "2");
		eatm.addAttachment(BOB, new Date(3000), "3", "c.doc", 3, "base64", "2");
		eatm.addAttachment(BOB, new Date(2000), "2", "b.doc", 3, "base64", "2");
		FolderMailContentActivity activity = folder(BOB);
		assertEquals(Arrays.asList("c.doc", "b.doc", "a.doc"), names(list(activity)));

		eatm.addAttachment(BOB, new Date(4000), "4", "d.doc", 3, "base64", "2");
		Intent other = new Intent("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ATTACHMENTS");
		// The same Intent is reused and putExtra replaces the address. A broadcast for another
		// address must leave the list at 3 rows although d.doc is already stored.
		activity.sendBroadcast(other.putExtra("com.renrara.fjds.AppIntent.KEY_EMAIL_ATTACHMENTS_ADDRESS", "carol@example.com"));
		assertEquals(3, list(activity).getAdapter().getCount());
		activity.sendBroadcast(other.putExtra("com.renrara.fjds.AppIntent.KEY_EMAIL_ATTACHMENTS_ADDRESS", BOB));
		// The matching address reloads the list, and the new newest row comes first.
		assertEquals(Arrays.asList("d.doc", "c.doc", "b.doc", "a.doc"), names(list(activity)));
	}

	@Test
	public void downloadBase64AndQuotedPrintableThenOpen() throws Exception {
		// Random(1) gives the same 300 bytes on every run, and both encodings must decode back to
		// them.
		byte[] data = new byte[300];
		new Random(1).nextBytes(data);
		StringBuilder qp = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// Every byte is written as "=XX", with a soft line break "=\r\n" after every 20th byte
			// (i % 20 == 19). Each line is then 20 × 3 + 1 = 61 characters.
			qp.append(String.format("=%02X", data[i] & 0xff)).append(i % 20 == 19 ? "=\r\n" : "");
		}
		deliver("carol@example.com", 1000000000000L, TEXT, octet("a.bin", "base64", Base64.getMimeEncoder().encodeToString(data)),
				octet("q.bin", "quoted-printable", qp.toString()));
		eam.addOrUpdateAccount("carol@example.com", "Carol", uri("carol@example.com", "pw"));
		// Rows are stored by hand, matching the delivered message: UID 1, a.bin at section 2 and
		// q.bin at section 3. Their dates put them at list positions 0 and 1.
		eatm.addAttachment("carol@example.com", new Date(2000), "1", "a.bin", 300, "base64", "2");
		eatm.addAttachment("carol@example.com", new Date(1000), "1", "q.bin", 300, "quoted-printable", "3");
		// UID 9 is never delivered, so this row, listed last, stands for a message no longer on
		// the server.
		eatm.addAttachment("carol@example.com", new Date(500), "9", "gone.bin", 3, "base64", "2");
		ActivityController<FolderMailContentActivity> controller = Robolectric.buildActivity(FolderMailContentActivity.class,
				new Intent().putExtra(FolderMailContentActivity.EXTRA_FOLDER_MAIL, "carol@example.com")).setup();
		FolderMailContentActivity activity = controller.get();
		ListView list = list(activity);

		// For each real attachment: tap, confirm the dialog, then wait until the progress fragment
		// is gone, which marks the download as finished.
		for (int i = 0; i < 2; i++) {
			final EmailFileWrapper file = (EmailFileWrapper) list.getAdapter().getItem(i);
			shadowOf(list).performItemClick(i);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Mail.Downloading") == null);
			// Downloads are stored under a folder named after the account address.
			assertTrue(file.getAbsolutePath().contains("/fjds/carol@example.com/"));
			assertArrayEquals(data, Files.readAllBytes(new File(file.getAbsolutePath()).toPath()));
		}
		// a message that is gone: the screen is left while it downloads, and the error shows
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		shadowOf(list).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity saves its state and stops before the download result comes back; the result
		// then arrives while the activity is stopped.
		controller.pause().saveInstanceState(new Bundle()).stop();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Even while stopped, the progress fragment must be removed and the download error shown
		// as a toast.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("Mail.Downloading"));
		assertEquals(activity.getString(R.string.mail_download_error), ShadowToast.getTextOfLatestToast());
		controller.start().resume();
		// The failed fetch must not leave a connection open.
		assertEquals(0, openConnections());
		shadowOf(list).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm dialog for the missing message must still be showing after a configuration
		// change.
		MainActivityTest.rotate(controller);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Position 0 was downloaded above, so the tap opens the file in DocumentOpenActivity
		// straight away, with no dialog.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(DocumentOpenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((EmailFileWrapper) list.getAdapter().getItem(0)).getAbsolutePath(), open.getStringExtra("file"));
	}

	@Test
	public void deleteAttachmentFileAndRow() throws Exception {
		// The same row is added twice and the list shows one entry, so duplicates collapse to a
		// single row.
		eatm.addAttachment(BOB, new Date(1000), "1", "a.doc", 3, "base64", "2");
		eatm.addAttachment(BOB, new Date(1000), "1", "a.doc", 3, "base64", "2");
		File file = new File(eatm.getAttachments(BOB).get(0).getAbsolutePath());
		// A file is written at the attachment's path so that deleting can be seen to remove it
		// from storage.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[3]);
		FolderMailContentActivity activity = folder(BOB);
		ListView list = list(activity);
		assertEquals(1, list.getAdapter().getCount());

		// Checking the row's action box reveals the action bar, whose delete button opens a
		// confirm dialog.
		list.getChildAt(0).findViewById(R.id.folder_content_action).performClick();
		activity.findViewById(R.id.folder_content_action_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming removes the file, the stored row and the list entry together.
		assertFalse(file.exists());
		assertTrue(eatm.getAttachments(BOB).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}
}
