/*
 * Drives the update check, the update download and install, feedback posting and in-app browser
 * downloads end to end under Robolectric, against a local HTTP server that one class-wide setup
 * starts in a temp directory. Each test builds activities, triggers the action by clicking views,
 * then lets background tasks finish through await, which drains the main looper again and again
 * until a condition holds. Tests that must control when background work runs swap the AsyncTask
 * executor for a PausedExecutorService and run it by hand. The release, files and failures the
 * server serves are set through the server object before the action that uses them.
 */
package com.renrara.fjds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renrara.fjds.office.DocumentOpenActivity;
import com.renrara.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Update check and install, feedback and browser downloads against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFeedbackDownloadTest {
	/**
	 * String form of the app's update product id; every setRelease call registers its release
	 * under it.
	 */
	private static final String PRODUCT = Build.UPDATE_PRODUCT_UUID.toString();
	private static File tmp;
	private static StandInServer server;
	/**
	 * 3000 seeded random bytes that each release points at; the settings test compares the
	 * downloaded copy against it byte for byte.
	 */
	private static File apk;
	/**
	 * Content of files/my report.txt, which the browser test downloads and compares.
	 */
	private static byte[] report;

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences the assertions read update.have.version and update.last.check from.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);

	@BeforeClass
	public static void startServer() throws Exception {
		// One temp directory holds the APK and the served files, so the class teardown removes
		// everything with one delete.
		tmp = Files.createTempDirectory("standin").toFile();
		server = StandInServer.start(tmp);
		// The downloaded copy keeps this file name, which is why the settings test expects it at
		// that name in the external cache dir.
		apk = write(new File(tmp, "fjds-2.0.apk"), bytes(3000));
		report = bytes(5000);
		// The space in the name reaches the server URL-encoded as my%20report.txt in the browser
		// test.
		write(new File(tmp, "files/my report.txt"), report);
		server.setFilesDir(new File(tmp, "files"));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		// Runs after the server stops, so the server no longer holds files in the directory being
		// deleted.
		FileUtils.deleteDirectory(tmp);
	}

	@Test
	public void splashCheckStoresNewerReleaseAndFlagsMainAndSettings() throws Exception {
		// Main and Settings are built before the check, so the assertions show whether
		// already-open screens pick up the stored version.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView hint = (TextView) settings.findViewById(R.id.setting_update_hints);
		assertEquals(app.getString(R.string.update_hints_no_version), hint.getText().toString());

		// Version code 2 is newer than the app's, so the splash check stores it; code 1 below
		// counts as an equal release.
		server.setRelease(PRODUCT, 2, "2.0", "log", apk);
		Robolectric.buildActivity(SplashActivity.class).setup();
		await(() -> prefs.getInt("update.have.version", 0) == 2);
		// One more drain lets the open screens react to the stored version before their menu and
		// views are read.
		idle();
		assertTrue(prefs.getLong("update.last.check", 0) > 0);
		// A fresh menu is created and prepared so the settings icon reflects the current
		// preferences.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertEquals(R.drawable.ic_home_settings_new,
				shadowOf(menu.findItem(R.id.action_settings).getIcon()).getCreatedFromResId());
		assertEquals(app.getString(R.string.update_hints_version, "2"), hint.getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_update_hints_dot).getVisibility());

		// an equal release stores only the check time
		prefs.edit().clear().commit();
		// The preferences were cleared just before, otherwise the check time and version from the
		// first run would make both following checks pass at once.
		server.setRelease(PRODUCT, 1, "1.0", "log", apk);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// An equal release stores no version, so the wait is on the check time instead.
		await(() -> prefs.getLong("update.last.check", 0) > 0);
		assertFalse(prefs.contains("update.have.version"));
	}

	@Test
	public void settingsCheckShowsNoUpdateOrUpdateWhoseYesDownloadsAndInstallsApk() throws Exception {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server.setRelease(PRODUCT, 1, "1.0", "log", apk);
		check(activity, "UpdateNoUpdate");
		// The result dialog must survive the activity being recreated.
		MainActivityTest.rotate(controller);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.update_no_update),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The release notes carry HTML; the dialog must show them as plain text after the version
		// line.
		server.setRelease(PRODUCT, 2, "2.0", "<b>Faster</b> opening", apk);
		Dialog dialog = check(activity, "UpdateHaveUpdate");
		String text = ((TextView) dialog.findViewById(R.id.update_hints)).getText().toString();
		assertTrue(text, text.startsWith(app.getString(R.string.update_hints_version, "2.0")));
		assertTrue(text, text.trim().endsWith("\nFaster opening"));
		// an older, longer file of that name is replaced whole
		File saved = write(new File(activity.getExternalCacheDir(), apk.getName()), bytes(4000));
		dialog.findViewById(R.id.update_yes).performClick();
		// The progress notification must exist right after the tap, before any background work has
		// finished.
		Notification progress = shadowOf(nm).getNotification(R.id.update_notification_id);
		assertEquals(app.getString(R.string.update_downloading), shadowOf(progress).getContentTitle());
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
		// The notification is removed once the download completes and install starts.
		assertNull(shadowOf(nm).getNotification(R.id.update_notification_id));

		// a failed download is not offered for install
		server.failRequest("/apk/", 0, false);
		// The wait is on the progress notification disappearing, since a failed download removes
		// it as well; no install activity may start afterwards.
		check(activity, "UpdateHaveUpdate").findViewById(R.id.update_yes).performClick();
		await(() -> shadowOf(nm).getNotification(R.id.update_notification_id) == null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a check that ends after its screen was closed
		PausedExecutorService background = new PausedExecutorService();
		// With the executor paused, the check cannot finish until the screen has been destroyed;
		// running it afterwards and draining the looper must not throw.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<SettingActivity> closed = Robolectric.buildActivity(SettingActivity.class).setup();
		closed.get().findViewById(R.id.setting_update).performClick();
		closed.pause().stop().destroy();
		background.runAll();
		idle();
	}

	/** Taps Settings' check-update row; the progress dialog shows until the result dialog (tag). */
	private static Dialog check(SettingActivity activity, String tag) throws Exception {
		// Waits on fragments by tag, as the progress and result dialogs are DialogFragments.
		FragmentManager fm = activity.getSupportFragmentManager();
		activity.findViewById(R.id.setting_update).performClick();
		// Commits the click's fragment transaction now so the progress fragment can be looked up.
		fm.executePendingTransactions();
		assertTrue(((DialogFragment) fm.findFragmentByTag("UpdateChecker")).getDialog().isShowing());
		await(() -> fm.findFragmentByTag(tag) != null);
		// The progress fragment is removed when the result dialog appears.
		assertNull(fm.findFragmentByTag("UpdateChecker"));
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void feedbackNeedsMessageThenPostsItWithContactOrShowsFailure() throws Exception {
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		FeedbackActivity activity = controller.get();
		FragmentManager fm = activity.getSupportFragmentManager();
		EditText message = (EditText) activity.findViewById(R.id.feedback_message);
		View send = activity.findViewById(R.id.feedback_send);
		// A message of spaces alone counts as empty and only shows a toast.
		message.setText("  ");
		send.performClick();
		assertEquals(app.getString(R.string.feedback_message_empty_hint), ShadowToast.getTextOfLatestToast());

		message.setText("Cannot open a file");
		((EditText) activity.findViewById(R.id.feedback_contact)).setText("bob@example.com");
		// The first post fails, so the failure dialog path is taken.
		server.failRequest("/feed", 0, false);
		PausedExecutorService background = new PausedExecutorService();
		// Holds the post in a paused executor so it cannot complete before the screen is stopped.
		ShadowPausedAsyncTask.overrideExecutor(background);
		send.performClick();
		fm.executePendingTransactions();
		assertNotNull(fm.findFragmentByTag("feedback_sending"));
		// the screen is left while it sends, and turned once the failure shows
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The failure arrives after state was saved; it is only checked once the screen is back,
		// and must then be showing.
		background.runAll();
		idle();
		controller.start().resume();
		assertNotNull(fm.findFragmentByTag("feedback_send_failed"));
		MainActivityTest.rotate(controller);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.feedback_send_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());
		// The failed post left nothing on the server.
		assertTrue(server.getFeedback().isEmpty());

		send.performClick();
		// The executor is still paused, so the second post also runs by hand; it succeeds and the
		// activity finishes with a toast.
		background.runAll();
		await(activity::isFinishing);
		assertEquals(app.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.getFeedback().size());
		// The server records the message first and the contact second.
		assertArrayEquals(new String[] { "Cannot open a file", "bob@example.com" }, server.getFeedback().get(0));
	}

	@Test
	public void browserDownloadSavesUniqueNamesInDownloadsAndNotifies() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		byte[] old = bytes(10);
		// An existing file of the downloaded name forces numbered names, my report(1).txt then my
		// report(2).txt, and must keep its content.
		write(new File(downloads, "my report.txt"), old);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the main screen's setup before the WebView's listener is fetched.
		idle();
		DownloadListener listener = shadowOf((WebView) main.findViewById(R.id.web_view_main)).getDownloadListener();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 1; i <= 2; i++) {
			File saved = new File(downloads, "my report(" + i + ").txt");
			// The URL's name decodes to my report.txt, which is taken, so download i lands at my
			// report(i).txt.
			listener.onDownloadStart("http://service.example/files/my%20report.txt", "", "", "text/plain", report.length);
			// Notifications are found by a title equal to the saved file's name, and start at 0%.
			assertEquals("0%", shadowOf(notification(nm, saved)).getContentText());
			await(() -> app.getString(R.string.browser_download_finish)
					.equals(shadowOf(notification(nm, saved)).getContentText()));
			assertEquals(100, shadowOf(notification(nm, saved)).getProgress());
			assertArrayEquals(report, Files.readAllBytes(saved.toPath()));
		}
		// each finished download's notification still opens its own file
		for (int i = 1; i <= 2; i++) {
			// After both downloads, the first notification must still open its own file, not the
			// latest one.
			File saved = new File(downloads, "my report(" + i + ").txt");
			notification(nm, saved).contentIntent.send();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(DocumentOpenActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(saved.getAbsolutePath(), open.getStringExtra(DocumentOpenActivity.EXTRA_FILE_KEY));
		}
		// The pre-existing file was never overwritten.
		assertArrayEquals(old, Files.readAllBytes(new File(downloads, "my report.txt").toPath()));
	}

	/**
	 * Returns the first notification whose title equals the file's name, or null when none
	 * matches.
	 */
	private static Notification notification(NotificationManager nm, File file) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (file.getName().equals(String.valueOf(shadowOf(n).getContentTitle()))) {
				return n;
			}
		}
		return null;
	}

	private static void idle() {
		// Runs every task queued on the main looper now; background threads are not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background work goes on, until done holds (at most 20 s). */
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 2000 rounds of 10 ms, about 20 s; the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 2000 && !done.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private static byte[] bytes(int size) {
		// Seeding with the size makes the data repeat from run to run for a given length.
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		return b;
	}

	private static File write(File file, byte[] data) throws IOException {
		// Creates parent folders such as files/ under the temp dir; an existing file is truncated
		// and rewritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}
}
