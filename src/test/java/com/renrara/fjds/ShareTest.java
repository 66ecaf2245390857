/*
 * Drives file sharing end to end under Robolectric: the share dialog's target list, the intent
 * each target starts, and uploads by SyncService to a server that the class setup starts on a
 * temporary directory. Each test begins with a fresh DAO and an active Wi-Fi network. Helpers
 * either press share in a folder list or call ShareUtil.share, click a row of the dialog's list,
 * then read the intent the activity started. Uploads run off the main thread, so await polls a
 * condition in real time while draining the main looper, and awaitNotice uses it to wait for a
 * given share notification text. Links are read from the SMS body, and later checks fetch the
 * uploaded bytes through that URL.
 */
package com.renrara.fjds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.renrara.fjds.dao.AttachmentManager;
import com.renrara.fjds.dao.AttachmentManager.FileStatus;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.utils.ShareUtil;
import com.renrara.standin.StandInServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Share a file: target dialog, upload slot, upload by SyncService against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Temporary directory the server serves from; created once for the class and deleted after the
	 * server stops.
	 */
	private static File tmp;
	/**
	 * Shared by every test; failRequest arms it to fail a chosen upload request.
	 */
	private static StandInServer server;
	private Context app;

	@BeforeClass
	public static void startServer() throws Exception {
		tmp = Files.createTempDirectory("standin").toFile();
		server = StandInServer.start(tmp);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The server is stopped before its directory is deleted.
		server.stop();
		FileUtils.deleteDirectory(tmp);
	}

	@Before
	public void setUp() throws Exception {
		// Runs before each test so file status and links start from a fresh DAO; Wi-Fi is then on,
		// and only the cellular test turns it off.
		MainActivityTest.freshDao();
		app = RuntimeEnvironment.getApplication();
		wifi(true);
	}

	@Test
	public void checkedFileIsSharedToSmsMailAndInstalledApps() throws Exception {
		File dir = new File(app.getFilesDir(), "docs");
		dir.mkdir();
		File file = write(new File(dir, "a.txt"), 10);
		Intent open = new Intent(app, FolderContentActivity.class).putExtra(FolderContentActivity.EXTRA_FOLDER,
				new FolderItem("docs", dir.getPath(), 0, FolderType.File, 1));
		FolderContentActivity activity = Robolectric.buildActivity(FolderContentActivity.class, open).setup().get();

		// pressShare reopens the dialog each time, because targets dismisses it and each pick
		// consumes one click.
		assertEquals(names(R.string.share_name_sms, R.string.share_name_mail), targets(pressShare(activity)));
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		assertEquals(names(R.string.share_name_sms, R.string.share_name_mail, R.string.share_name_qq,
				R.string.share_name_weixin, R.string.share_name_weixin_timeline), targets(pressShare(activity)));

		Intent sms = pick(pressShare(activity), 0);
		// The link is built from the URL id the share recorded for this file, so the test expects
		// that record to exist once the dialog has been used.
		String link = "http://service.example/" + am().getUrlID(file);
		assertEquals("smsto:", sms.getDataString());
		assertEquals(app.getString(R.string.share_item_sms_text, "a.txt", link), sms.getStringExtra("sms_body"));
		Intent mail = pick(pressShare(activity), 1);
		assertEquals("mailto:", mail.getDataString());
		assertEquals(app.getString(R.string.share_item_mail_text, "a.txt", link), mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent qq = pick(pressShare(activity), 2);
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).contains(link));
		Intent weixin = pick(pressShare(activity), 3);
		assertEquals(Intent.ACTION_SEND, weixin.getAction());
		assertEquals("com.tencent.mm", weixin.getPackage());
		// The plain send to the package carries the same text as the SMS, not the mail text.
		assertEquals(app.getString(R.string.share_item_sms_text, "a.txt", link), weixin.getStringExtra(Intent.EXTRA_TEXT));
		Intent timeline = pick(pressShare(activity), 4);
		// The timeline row targets one fixed component inside the package and reuses the same
		// text.
		assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), timeline.getComponent());
		assertEquals(weixin.getStringExtra(Intent.EXTRA_TEXT), timeline.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newShareWakesSyncServiceWhichUploadsBigAndEmptyFiles() throws Exception {
		// Created before sharing and destroyed in finally, so a failed assertion does not leave
		// the service running into later tests.
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
		try {
			FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			for (int size : new int[] { (4 << 20) + 70000, 0 }) {
				final File file = write(new File(app.getFilesDir(), size + ".txt"), size);
				String link = share(activity, file);
				awaitNotice(R.string.share_notification_succeed);
				assertEquals(FileStatus.UserSuccess, am().getFileStatus(file));
				// Downloads the link and compares it byte for byte with the local file, so a
				// truncated or extra block would fail here.
				assertArrayEquals(Files.readAllBytes(file.toPath()), IOUtils.toByteArray(new URL(link)));
			}
		} finally {
			service.destroy();
		}
	}

	@Test
	public void unchangedFileKeepsItsLinkChangedFileGetsANewOne() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		File file = write(new File(app.getFilesDir(), "a.txt"), 10);
		String link = share(activity, file);
		assertEquals(link, share(activity, file));
		// Writes 20 bytes instead of 10 and pushes the modification time 2 s ahead, so both size
		// and time differ from the recorded file.
		write(file, 20).setLastModified(file.lastModified() + 2000);
		assertNotEquals(link, share(activity, file));
	}

	@Test
	public void offWifiDeclinedUploadWaitsForWifi() throws Exception {
		wifi(false);
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
		try {
			FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			final File file = write(new File(app.getFilesDir(), "a.txt"), 1000);
			ShareUtil.share(activity, activity.getSupportFragmentManager(), file, file.getName());
			idle();
			targetList(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
			idle();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.share_cellular_confirm), shadowOf(confirm).getMessage().toString());
			confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The SMS intent is started even though the upload was declined.
			startedIntent(activity);
			// Half a second of real time gives the service a chance to act before the status is
			// checked; the file must still only hold its URL.
			Thread.sleep(500);
			idle();
			assertEquals(FileStatus.UserAquiredUrl, am().getFileStatus(file));

			wifi(true);
			// The network change is announced by sending the broadcast explicitly after the
			// shadow's state is switched.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			await(() -> am().getFileStatus(file) == FileStatus.UserSuccess);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void refusedChunkFailsDroppedConnectionResumesAtNextBlock() throws Exception {
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
		try {
			FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			File small = write(new File(app.getFilesDir(), "small.txt"), 1000);
			server.failRequest("/upload/mkblk/", 0, false);
			share(activity, small);
			awaitNotice(R.string.share_notification_error_fail);
			assertEquals(FileStatus.NotExists, am().getFileStatus(small));

			// the connection drops as the second block starts
			final File big = write(new File(app.getFilesDir(), "big.txt"), (4 << 20) + 1000);
			// Index 1 with true drops the connection at the second block, which should give the
			// retry notice rather than a failure.
			server.failRequest("/upload/mkblk/", 1, true);
			String link = share(activity, big);
			awaitNotice(R.string.share_notification_error_retry);
			// The saved resume JSON must point at 4 << 20 = 4194304, the end of the first block,
			// so the retry starts at the second block.
			assertEquals(4 << 20, new JSONObject(am().getUploadTask(true).resume).getLong("FilePointer"));
			// The network is unchanged; the broadcast alone triggers the retry.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			awaitNotice(R.string.share_notification_succeed);
			assertEquals(FileStatus.UserSuccess, am().getFileStatus(big));
			assertArrayEquals(Files.readAllBytes(big.toPath()), IOUtils.toByteArray(new URL(link)));
		} finally {
			service.destroy();
		}
	}

	private AttachmentManager am() {
		return DAOFactory.getAttachmentManager(app);
	}

	/**
	 * The network is always reported as connected; only its type switches between Wi-Fi and
	 * mobile.
	 */
	private void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Seeds Random with the size, so the content depends only on the length; the file is
	 * overwritten if it exists.
	 */
	private static File write(File file, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return file;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 20 ms for up to 60 s of real time and idles the main looper each round so work
	 * posted back by background threads runs; fails with "timed out".
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Matches the notification with id share_notification_id by its text against the string
	 * resource.
	 */
	private void awaitNotice(final int text) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> {
			Notification n = shadowOf(nm).getNotification(R.id.share_notification_id);
			return n != null && app.getString(text).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		// Cancels everything afterwards, so the next awaitNotice cannot match a stale notice from
		// this step.
		nm.cancelAll();
	}

	private List<String> names(int... ids) {
		List<String> names = new ArrayList<String>();
		for (int id : ids) {
			names.add(app.getString(id));
		}
		return names;
	}

	/** Checks the first row of the folder list and presses share. */
	private static Dialog pressShare(FolderContentActivity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.getChildAt(0).findViewById(R.id.folder_content_action).performClick();
		activity.findViewById(R.id.folder_content_action_share).performClick();
		// Idles so the dialog is shown before getLatestDialog reads it.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static ListView targetList(Dialog dialog) {
		return (ListView) dialog.findViewById(R.id.share_dialog_list);
	}

	/**
	 * Reads each row as a String and dismisses the dialog, so the next pressShare opens a new one.
	 */
	private static List<String> targets(Dialog dialog) {
		ListView list = targetList(dialog);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add((String) list.getItemAtPosition(i));
		}
		dialog.dismiss();
		return names;
	}

	private static Intent pick(Dialog dialog, int position) throws Exception {
		// The started intent is read from the dialog's owner activity, which is where the target
		// starts it.
		targetList(dialog).performItemClick(null, position, position);
		return startedIntent(dialog.getOwnerActivity());
	}

	private static Intent startedIntent(final android.app.Activity activity) throws Exception {
		// A one-element array lets the lambda store the intent it consumed from the queue.
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Shares the file to SMS through ShareUtil; returns the link the SMS carries. */
	private String share(FragmentActivity activity, File file) throws Exception {
		ShareUtil.share(activity, activity.getSupportFragmentManager(), file, file.getName());
		idle();
		// Position 0 is the SMS row, always first in the list.
		targetList(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		String body = startedIntent(activity).getStringExtra("sms_body");
		// read from the text: SyncService may already have uploaded, or dropped, the record
		String link = body.substring(body.indexOf("http://service.example/"));
		assertEquals(app.getString(R.string.share_item_sms_text, file.getName(), link), body);
		return link;
	}
}
