/*
 * Tests MainActivity and its three pager pages (browser, folder list, document types), plus
 * SettingActivity, TermsActivity, AboutActivity and analytics logging. It also holds static
 * helpers the other test classes import. Those helpers idle the main looper, wait for the app's
 * scan threads, clear DAOFactory's statics, write files of a given size, tap a list row, rotate
 * the device, and read which activity was started. Every test here begins with freshDao, so no
 * manager or scan from an earlier test leaks in.
 */
package com.renrara.fjds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;
import com.renrara.fjds.office.DocumentFileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity and the pages it holds (browser, folders, types), Settings and Analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	static void idle() {
		// idleFor moves the looper clock by 50 ms, so messages posted with short delays run as
		// well as those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits for the app's background scans (started by Fujian.onCreate). */
	static void joinScans() throws InterruptedException {
		// Every live ScanerThread is joined for up to 20 s; threads of other types are ignored.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ScanerThread) {
				t.join(20000);
			}
		}
	}

	/**
	 * DAOFactory keeps its managers in statics for the whole JVM, so a test would see the database
	 * of an earlier test (of any class): each test that reads it starts with fresh ones.
	 */
	static void freshDao() throws Exception {
		// Scans are joined first so that none is still running when the manager fields are
		// cleared.
		joinScans();
		for (Field f : DAOFactory.class.getDeclaredFields()) {
			f.setAccessible(true);
			// Every static field is set to null, so the next getter call builds new managers.
			f.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		freshDao();
	}

	static File write(File file, int size) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	static void tap(AdapterView<?> view, int position) {
		// getChildAt takes an index among the shown rows, so the first visible position is
		// subtracted. For example, with row 3 shown at the top, position 5 is child 2.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position,
				view.getItemIdAtPosition(position));
	}

	/** Turns the device to landscape: the system's configuration, turned, reaches the activity. */
	public static void rotate(ActivityController<?> controller) {
		Configuration now = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		Configuration turned = new Configuration(now);
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Width and height in dp are swapped along with the orientation, so layouts chosen by
		// screen size see the turned screen.
		turned.screenWidthDp = now.screenHeightDp;
		turned.screenHeightDp = now.screenWidthDp;
		controller.configurationChange(turned);
	}

	static String started(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Reading the next started activity consumes it, so each call sees the next start in
		// order.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private MainActivity main() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	private static Fragment page(MainActivity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_folder_list_container);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	private static int iconOf(MainActivity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// The icon is compared by the resource id it was created from, after onPrepareOptionsMenu
		// has had the chance to change it.
		return shadowOf(menu.findItem(R.id.action_settings).getIcon()).getCreatedFromResId();
	}

	@Test
	public void tabsFollowPagerMenuOpensScreensSettingsIconBackExitsAndServicesBound() {
		MainActivity activity = main();
		ActionBar bar = activity.getSupportActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_folder_list_container);
		assertEquals(3, bar.getTabCount());
		assertEquals(activity.getString(R.string.main_tab_browser), bar.getTabAt(0).getText());
		assertEquals(activity.getString(R.string.main_tab_folder), bar.getTabAt(1).getText());
		assertEquals(activity.getString(R.string.main_tab_type), bar.getTabAt(2).getText());
		// Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
		// in step both ways.
		bar.getTabAt(2).select();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		pager.setCurrentItem(0);

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingActivity.class.getName(), started(activity));
		shadowOf(activity).clickMenuItem(R.id.action_email_account);
		assertEquals(EmailAccountActivity.class.getName(), started(activity));

		assertEquals(R.drawable.ic_home_settings, iconOf(activity));
		// A stored update version of 2 plus the update broadcast must switch the settings icon to
		// its "new" form.
		app.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE).edit()
				.putInt("update.have.version", 2).commit();
		app.sendBroadcast(new Intent("com.renrara.fjds.AppIntent.BOARDCAST_UPDATE"));
		idle();
		assertEquals(R.drawable.ic_home_settings_new, iconOf(activity));

		List<String> services = new ArrayList<String>();
		// Both sync services must have been started once the main activity is up.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			services.add(intent.getComponent().getClassName());
		}
		assertTrue(services.contains(SyncService.class.getName()));
		assertTrue(services.contains(EmailSyncService.class.getName()));

		// The first back shows the confirm-exit toast and keeps the activity; a second back
		// finishes it.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.main_comform_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void browserLoadsStartPageOpensNewWindowAsTabGoesBackAndClosesTab() throws Exception {
		MainActivity activity = main();
		View root = page(activity, 0).getView();
		ViewGroup tabs = (ViewGroup) root.findViewById(R.id.global_search_tabs);
		WebView first = (WebView) root.findViewById(R.id.web_view_main);
		ShadowWebView shadow = shadowOf(first);
		assertEquals("file:///android_asset/zh/index.html", shadow.getLastLoadedUrl());
		// Opening the asset throws when it is missing, so this proves the start page exists.
		activity.getAssets().open("zh/index.html").close();
		assertEquals(1, tabs.getChildCount());

		WebView.WebViewTransport transport = first.new WebViewTransport();
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		WebChromeClient chrome = shadow.getWebChromeClient();
		// Returning true with the transport filled in accepts the new window; it becomes a second
		// tab shown in front of the first.
		assertTrue(chrome.onCreateWindow(first, false, true, msg));
		WebView second = transport.getWebView();
		assertEquals(2, tabs.getChildCount());
		assertEquals(R.id.web_view_1, second.getId());
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.INVISIBLE, first.getVisibility());

		shadowOf(second).pushEntryToHistory("file:///android_asset/zh/index.html");
		shadowOf(second).pushEntryToHistory("http://localhost/next.html");
		// With history in the front tab, back goes back in that tab instead of leaving the
		// activity.
		activity.onBackPressed();
		assertEquals(1, shadowOf(second).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// Closing the second tab blanks its WebView and brings the first tab back to view.
		tabs.getChildAt(1).findViewById(R.id.global_search_tab_close).performClick();
		assertEquals(1, tabs.getChildCount());
		assertEquals("about:blank", shadowOf(second).getLastLoadedUrl());
		assertEquals(View.VISIBLE, first.getVisibility());

		// a tab wholly outside the strip's visible part is scrolled to its middle
		for (int i = 0; i < 7; i++) {
			chrome.onCreateWindow(first, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0,
					first.new WebViewTransport()));
		}
		idle();
		HorizontalScrollView strip = (HorizontalScrollView) tabs.getParent();
		strip.scrollTo(0, 0);
		View tab = tabs.getChildAt(4);
		tab.findViewById(R.id.global_search_tab_title).performClick();
		// The strip scrolls so the tab sits in the middle. For example, a 480 px strip and a 100
		// px tab at left 600 give a scroll of 600 − (480 − 100) / 2 = 410.
		assertEquals(tab.getLeft() - (strip.getWidth() - tab.getWidth()) / 2, strip.getScrollX());
	}

	@Test
	public void folderListShowsFoldersThenMailAccountsAndTapOpensFolder() {
		MainActivity activity = main();
		ListView list = (ListView) page(activity, 1).getView().findViewById(R.id.folder_list_main);
		String[] names = { activity.getString(R.string.folder_download), activity.getString(R.string.folder_local),
				activity.getString(R.string.folder_weixin), activity.getString(R.string.folder_qq) };
		// The four built-in folders come first, in this order, before any mail account.
		assertEquals(4, list.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((FolderItem) list.getItemAtPosition(i)).getName());
		}
		File ext = Environment.getExternalStorageDirectory();
		assertEquals(ext.getAbsolutePath(), ((FolderItem) list.getItemAtPosition(1)).getFolder());
		assertEquals(new File(ext, "Tencent/QQfile_recv").getAbsolutePath(),
				((FolderItem) list.getItemAtPosition(3)).getFolder());

		EmailAccountManager accounts = DAOFactory.getEmailAccountManager(activity);
		// The account uses port 1 and is only read from the list, never synced.
		accounts.addOrUpdateAccount("bob@example.com", "Bob", "imap://PLAIN:bob:pw@localhost:1/");
		try {
			// The accounts broadcast makes the list add the account, by its display name, after
			// the built-in folders.
			app.sendBroadcast(new Intent("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ACCOUNTS"));
			idle();
			assertEquals(5, list.getCount());
			assertEquals("Bob", ((FolderItem) list.getItemAtPosition(4)).getName());

			// A folder row starts FolderContentActivity with the folder in the "folder" extra; an
			// account row starts FolderMailContentActivity with the address in "mailAddress".
			tap(list, 1);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(FolderContentActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(ext.getAbsolutePath(), ((FolderItem) intent.getParcelableExtra("folder")).getFolder());
			tap(list, 4);
			intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(FolderMailContentActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("bob@example.com", intent.getStringExtra("mailAddress"));
		} finally {
			// The account is removed even when an assertion above fails.
			accounts.deleteAccount("bob@example.com");
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenOpensFolderBesideListAndBackPopsItsSubFolder() throws IOException {
		File ext = Environment.getExternalStorageDirectory();
		write(new File(ext, "inner/x.txt"), 1);
		// the pages are the ones the fragment manager restores when the activity is recreated
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_folder_list_container);
		pager.setCurrentItem(1, false);
		Fragment folders = page(activity, 1);
		ListView list = (ListView) folders.getView().findViewById(R.id.folder_list_main);

		tap(list, 1);
		idle();
		// On a large screen, a tapped folder opens in a child fragment beside the list, and no
		// activity is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		FolderContentFragment content = (FolderContentFragment) folders.getChildFragmentManager()
				.findFragmentById(R.id.folder_list_content_container);
		ListView files = (ListView) content.getView().findViewById(android.R.id.list);
		int inner = -1;
		for (int i = 0; i < files.getCount(); i++) {
			if (((FileWrapper) files.getItemAtPosition(i)).getName().equals("inner")) {
				inner = i;
			}
		}
		// Opening a subfolder in the side pane adds one entry to the child fragment manager's back
		// stack.
		tap(files, inner);
		idle();
		assertEquals(1, folders.getChildFragmentManager().getBackStackEntryCount());

		// Back first pops that entry, showing the folder's content again, and does not finish the
		// activity.
		activity.onBackPressed();
		idle();
		assertEquals(0, folders.getChildFragmentManager().getBackStackEntryCount());
		assertFalse(content.isHidden());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backgroundScanFillsTypeGridAndTypeOpensItsFiles() throws Exception {
		// Scans started when the app was created are joined before files are written, so they
		// cannot count a half-built tree.
		joinScans();
		File ext = Environment.getExternalStorageDirectory();
		write(new File(ext, "docs/a.doc"), 1);
		write(new File(ext, "docs/deep/b.docx"), 1);
		write(new File(ext, "x.pdf"), 1);
		// A file under a dot-folder and one with an extension no type matches must both stay out
		// of every count.
		write(new File(ext, ".hidden/c.doc"), 1);
		write(new File(ext, "n.bin"), 1);
		MainActivity activity = main();
		AdapterView<?> grid = (AdapterView<?>) page(activity, 2).getView().findViewById(R.id.folder_type_list_main);

		((Fujian) RuntimeEnvironment.getApplication()).onCreate();
		joinScans();
		idle();
		assertEquals(DocumentFileType.Word, grid.getItemAtPosition(0));
		// Word counts 2 because docs/deep/b.docx in a nested folder is found, while .hidden/c.doc
		// is not.
		assertEquals("(2)", count(grid, 0));
		assertEquals("(0)", count(grid, 1));
		assertEquals("(1)", count(grid, 3));

		tap(grid, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FolderTypeContentActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is replayed by hand to build the type screen, which lists the same
		// two Word files.
		FolderTypeContentActivity type = Robolectric.buildActivity(FolderTypeContentActivity.class, intent)
				.setup().get();
		Fragment fragment = type.getSupportFragmentManager().findFragmentByTag("APP_CONTENT");
		ListView files = (ListView) fragment.getView().findViewById(android.R.id.list);
		assertEquals(2, files.getCount());
		assertEquals("a.doc", ((FileWrapper) files.getItemAtPosition(0)).getName());
		assertEquals("b.docx", ((FileWrapper) files.getItemAtPosition(1)).getName());
	}

	private static String count(AdapterView<?> grid, int position) {
		// The cell must be laid out at that index, so a missing cell fails here rather than with a
		// NullPointerException.
		View cell = grid.getChildAt(position);
		assertNotNull(cell);
		return ((TextView) cell.findViewById(R.id.folder_type_count)).getText().toString();
	}

	@Test
	public void settingsRowsOpenHelpFeedbackTermsAndAbout() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_help).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Help opened from settings is asked to hide its entry button: the extra is false, not the
		// default true.
		assertFalse(help.getBooleanExtra("enable_entry_button", true));
		activity.findViewById(R.id.setting_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), started(activity));
		activity.findViewById(R.id.setting_terms).performClick();
		assertEquals(TermsActivity.class.getName(), started(activity));
		activity.findViewById(R.id.setting_about).performClick();
		assertEquals(AboutActivity.class.getName(), started(activity));

		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		CharSequence text = ((TextView) terms.findViewById(R.id.terms_blabla)).getText();
		assertTrue(text instanceof Spanned);
		// Terms text must be styled and have no '<' left, so markup in the source text has been
		// turned into spans.
		assertTrue(text.length() > 0 && !text.toString().contains("<"));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Every TextView in the window is gathered, so "1.0" may appear in any of them.
		assertTrue(texts(about.getWindow().getDecorView()).contains("1.0"));
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// A TextView's text ends the search along that branch, and each text ends with a
			// newline.
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void activityAndFragmentLifecyclesReachBothAnalyticsVendors() {
		ShadowLog.clear();
		// The activity goes through setup, pause and stop, so both resume and pause callbacks are
		// logged for the activity and its fragment.
		Robolectric.buildActivity(SettingActivity.class).setup().pause().stop();
		// The two tags collect the log lines of the two analytics libraries.
		String baidu = logs("StatService"), google = logs("GAV3");
		assertTrue(baidu, baidu.contains("onResume " + SettingActivity.class.getName()));
		assertTrue(baidu, baidu.contains("onResume " + SettingFragment.class.getName()));
		assertTrue(baidu, baidu.contains("onPause " + SettingFragment.class.getName()));
		assertTrue(baidu, baidu.contains("onPause " + SettingActivity.class.getName()));
		// The second library records screens as "&cd=" hits, one for the activity and one for the
		// fragment.
		assertTrue(google, google.contains("&cd=" + SettingActivity.class.getName()));
		assertTrue(google, google.contains("&cd=" + SettingFragment.class.getName()));
	}

	private static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Messages are joined with newlines, so a failing assert prints the whole log for that
			// tag.
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}
}
