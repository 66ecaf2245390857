/*
 * Runs the email account screens end to end under Robolectric against the mail server that
 * MailTestBase provides; uri builds the stored account URI from an address and password. Accounts
 * are reached from MainActivity's menu or by clicking a row in EmailAccountActivity, whose started
 * intent opens EmailAccountMiscActivity, the form for adding, editing and deleting. The tests
 * check field validation, the background login check with its auth-error dialog, and saving
 * through EmailAccountManager. They also check that MainActivity's folder list follows added and
 * deleted accounts. The main looper is idled after each action, so posted work and toasts appear
 * before the assertions.
 */
package com.renrara.fjds;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;
import com.renrara.fjds.dao.EmailAttachmentManager;
import com.renrara.fjds.mail.ConnectionSecurity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmailAccountTest extends MailTestBase {

	/**
	 * Builds the form from the intent and idles, so work posted during setup has run, including
	 * the spinner's first selection.
	 */
	private static EmailAccountMiscActivity form(Intent intent) {
		EmailAccountMiscActivity form = Robolectric.buildActivity(EmailAccountMiscActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	private static String text(EmailAccountMiscActivity form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the four required fields, clicks next and idles, so that either a validation toast or
	 * the started check is in place before the caller asserts.
	 */
	private static void submit(EmailAccountMiscActivity form, String address, String password, String host, String port) {
		((EditText) form.findViewById(R.id.email_account_add_address)).setText(address);
		((EditText) form.findViewById(R.id.email_account_add_password)).setText(password);
		((EditText) form.findViewById(R.id.email_account_add_host)).setText(host);
		((EditText) form.findViewById(R.id.email_account_add_port)).setText(port);
		form.findViewById(R.id.email_account_add_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares against the latest toast's text, so each check sees only the toast from the submit
	 * just before it.
	 */
	private static void assertToast(int message) {
		assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** The addresses of the mail folders MainActivity's folder list shows. */
	private static List<String> mailFolders(MainActivity main) {
		// Idles first, so a pending accounts broadcast has refreshed the folder list.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> folders = new ArrayList<String>();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FolderListFragment) {
				// Only items of the Mail type count; other entries in the folder list are skipped.
				for (Object item : items((ListView) f.getView().findViewById(R.id.folder_list_main))) {
					if (((FolderItem) item).getType() == FolderType.Mail) {
						folders.add(((FolderItem) item).getFolder());
					}
				}
			}
		}
		return folders;
	}

	/**
	 * Opens the account list and clicks a row, where a negative position means the last row.
	 * Returns the intent that the click started.
	 */
	private static Intent clickAccountRow(int position) {
		EmailAccountActivity accounts = Robolectric.buildActivity(EmailAccountActivity.class).setup().get();
		ListView list = (ListView) accounts.findViewById(R.id.email_account_list);
		shadowOf(list).performItemClick(position < 0 ? list.getCount() - 1 : position);
		return shadowOf(accounts).getNextStartedActivity();
	}

	@Test
	public void addAccountFromMainMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_email_account);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(EmailAccountActivity.class.getName(), started.getComponent().getClassName());
		Intent other = clickAccountRow(-1);
		assertEquals(EmailAccountMiscActivity.class.getName(), other.getComponent().getClassName());
		// The extra is read with a default of true, so this proves the last row's intent sets it
		// explicitly to false.
		assertFalse(other.getBooleanExtra(EmailAccountMiscActivity.KEY_MAIL_HIDE_ADVANCE, true));
		String port = String.valueOf(dovecot.port);

		ActivityController<EmailAccountMiscActivity> controller = Robolectric.buildActivity(EmailAccountMiscActivity.class, other).setup();
		EmailAccountMiscActivity form = controller.get();
		submit(form, "bob", "pw", "127.0.0.1", port);
		assertToast(R.string.mail_add_error_addreess);
		submit(form, "bob@example.com", "", "127.0.0.1", port);
		assertToast(R.string.mail_add_error_password);
		submit(form, "bob@example.com", "pw", "localhost", port);
		assertToast(R.string.mail_add_error_host);
		submit(form, "bob@example.com", "pw", "127.0.0.1", "x");
		assertToast(R.string.mail_add_error_port);

		// A wrong password gives the auth-error dialog, also when the screen was left during the
		// check; it stays through a rotation and its force button saves anyway.
		PausedExecutorService background = new PausedExecutorService();
		// Queuing AsyncTask work on a paused executor lets the test stop the activity before the
		// login check runs.
		ShadowPausedAsyncTask.overrideExecutor(background);
		submit(form, "bob@example.com", "bad", "127.0.0.1", port);
		// The form is paused, its state saved and then stopped while the check is still queued.
		// runAll then finishes the check with no activity in front.
		controller.pause().saveInstanceState(new Bundle()).stop();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The form is brought back and rotated, and the dialog must still appear. Its showing
		// therefore cannot depend on the form being visible when the result arrived.
		controller.start().resume();
		MainActivityTest.rotate(controller);
		// Polls until the latest dialog shows the auth-error message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(form.getString(R.string.mail_add_error_auth)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button saves the account anyway, with the password the server rejected.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EmailAccountManager eam = DAOFactory.getEmailAccountManager(main);
		assertEquals(uri("bob@example.com", "bad"), eam.getAccount("bob@example.com").uri);

		// The right password saves at once, under the lower-case address, and the folder list
		// shows the account through the accounts broadcast.
		EmailAccountMiscActivity form2 = form(other);
		((EditText) form2.findViewById(R.id.email_account_add_nickname)).setText("Carol");
		// The address is mixed case: the account is stored under the lower-case form, but its URI
		// keeps the address as typed.
		submit(form2, "Carol@Example.com", "pw", "127.0.0.1", port);
		// The login check still runs on the paused executor, so it has to be run here by hand.
		background.runAll();
		// The form finishes once the check has passed and the account has been saved.
		waitFor(form2::isFinishing);
		EmailAccount carol = eam.getAccount("carol@example.com");
		assertEquals("carol@example.com", carol.mailAddress);
		assertEquals("Carol", carol.nickname);
		assertEquals(uri("Carol@Example.com", "pw"), carol.uri);
		// mailFolders idles, which lets the accounts broadcast update MainActivity's list.
		assertTrue(mailFolders(main).contains("carol@example.com"));
	}

	@Test
	public void editKeepsStoredSettings() throws Exception {
		EmailAccountManager eam = DAOFactory.getEmailAccountManager(RuntimeEnvironment.getApplication());
		// The account is stored directly, without the form, so the form has to load it.
		eam.addOrUpdateAccount("bob@example.com", "Bob", uri("bob@example.com", "pw"));

		// Row 0 is the stored account, so the form opens to edit it.
		EmailAccountMiscActivity form = form(clickAccountRow(0));
		assertEquals("bob@example.com", text(form, R.id.email_account_add_address));
		// The address identifies the account and cannot be changed while editing.
		assertFalse(form.findViewById(R.id.email_account_add_address).isEnabled());
		assertEquals("Bob", text(form, R.id.email_account_add_nickname));
		assertEquals("pw", text(form, R.id.email_account_add_password));
		assertEquals("127.0.0.1", text(form, R.id.email_account_add_host));
		// The spinner's first selection comes after onCreate and must keep the stored port.
		assertEquals(String.valueOf(dovecot.port), text(form, R.id.email_account_add_port));
		assertEquals(ConnectionSecurity.NONE,
				((Spinner) form.findViewById(R.id.email_account_add_security)).getSelectedItem());

		((EditText) form.findViewById(R.id.email_account_add_nickname)).setText("Bobby");
		// Only the nickname changed, and saving keeps the stored URI together with its password.
		form.findViewById(R.id.email_account_add_next).performClick();
		waitFor(form::isFinishing);
		assertEquals("Bobby", eam.getAccount("bob@example.com").nickname);
		assertEquals(uri("bob@example.com", "pw"), eam.getAccount("bob@example.com").uri);
	}

	@Test
	public void deleteAccountAndAttachments() throws Exception {
		EmailAccountManager eam = DAOFactory.getEmailAccountManager(RuntimeEnvironment.getApplication());
		EmailAttachmentManager eatm = DAOFactory.getEmailAttachmentManager(RuntimeEnvironment.getApplication());
		eam.addOrUpdateAccount("bob@example.com", "Bob", uri("bob@example.com", "pw"));
		// An attachment row for the account, used to check that deleting the account removes it as
		// well.
		eatm.addAttachment("bob@example.com", new Date(), "1", "a.doc", 3, "base64", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(mailFolders(main).contains("bob@example.com"));

		EmailAccountMiscActivity form = form(clickAccountRow(0));
		form.findViewById(R.id.email_account_add_delete).performClick();
		// Deleting finishes the form and removes the account and its attachments without any
		// idling.
		assertTrue(form.isFinishing());
		assertNull(eam.getAccount("bob@example.com"));
		assertTrue(eatm.getAttachments("bob@example.com").isEmpty());
		// mailFolders idles, so the deletion has reached the folder list, which is now empty.
		assertTrue(mailFolders(main).isEmpty());
	}
}
