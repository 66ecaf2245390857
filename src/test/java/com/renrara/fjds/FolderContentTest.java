/*
 * Tests FolderContentActivity on a real folder under external storage in single-pane mode. setUp
 * writes two files with set sizes and modification times, a subfolder and a dot-file, then opens
 * the activity on that folder sorted by name. The tests read the fragment shown in
 * folder_list_content_container. They change its sort through the options menu's sort submenu, tap
 * rows to open files or subfolders, and tick row checkboxes to share or delete.
 */
package com.renrara.fjds;

import static com.renrara.fjds.MainActivityTest.idle;
import static com.renrara.fjds.MainActivityTest.rotate;
import static com.renrara.fjds.MainActivityTest.freshDao;
import static com.renrara.fjds.MainActivityTest.tap;
import static com.renrara.fjds.MainActivityTest.write;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.DocTypeEntry;
import com.renrara.fjds.dao.DocTypeManager;
import com.renrara.fjds.office.DocumentFileType;
import com.renrara.fjds.office.DocumentOpenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A real folder shown by FolderContentActivity (single pane). */
@RunWith(RobolectricTestRunner.class)
public class FolderContentTest {

	/**
	 * a is larger and newer than b; sorting by size or time is checked against these two.
	 */
	private File dir, a, b;
	private ActivityController<FolderContentActivity> controller;
	private FolderContentActivity activity;
	private FragmentManager fm;

	@Before
	public void setUp() throws Exception {
		freshDao();
		dir = new File(Environment.getExternalStorageDirectory(), "box");
		b = write(new File(dir, "b.txt"), 3);
		// 2000000000 ms makes b older than a (3000000000 ms), and both are older than the
		// subfolder just created.
		b.setLastModified(2000000000L);
		a = write(new File(dir, "a.pdf"), 10);
		a.setLastModified(3000000000L);
		write(new File(dir, "sub/c.doc"), 1);
		// The dot-file is written but never expected in any listing, so hidden entries must stay
		// out.
		write(new File(dir, ".hidden"), 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderContentActivity.class);
		intent.putExtra("folder", new FolderItem("box", dir.getAbsolutePath(), R.drawable.ic_account_sdcard,
				FolderType.File, FolderOrder.NAME));
		controller = Robolectric.buildActivity(FolderContentActivity.class, intent).setup();
		activity = controller.get();
		idle();
		fm = activity.getSupportFragmentManager();
	}

	private ListView list() {
		// The fragment is looked up each time because opening a subfolder puts a new fragment in
		// the same container.
		Fragment shown = fm.findFragmentById(R.id.folder_list_content_container);
		return (ListView) shown.getView().findViewById(android.R.id.list);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			// Only rows the list holds as items are named; the order is the adapter's, so it
			// reflects the current sort.
			names.add(((FileWrapper) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** Opens the sort submenu through the action provider and picks one of its rows. */
	private void sortBy(int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Inflating through onCreatePanelMenu builds the same items the real options menu would
		// get.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem sort = menu.findItem(R.id.action_sort);
		// Performing the sort item's action is what fills its submenu, which is empty until then.
		menu.performItemAction(sort, 0);
		// Selecting the submenu row goes through the activity's handler, just as a user's pick
		// would.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sort.getSubMenu().findItem(id));
	}

	@Test
	public void listsFolderSortsFromSubmenuAndOpensSubFolderInPlace() {
		assertEquals(asList("a.pdf", "b.txt", "sub"), names());
		sortBy(R.id.folder_sort_order_size);
		// Size puts sub first, then b.txt (3 bytes), then a.pdf (10 bytes). Picking the same order
		// again reverses it.
		assertEquals(asList("sub", "b.txt", "a.pdf"), names());
		sortBy(R.id.folder_sort_order_size);
		assertEquals(asList("a.pdf", "b.txt", "sub"), names());
		sortBy(R.id.folder_sort_order_time);
		// By time, newest first: sub was created during setUp, then a.pdf at 3000000000 ms, then
		// b.txt at 2000000000 ms.
		assertEquals(asList("sub", "a.pdf", "b.txt"), names());
		sortBy(R.id.folder_sort_order_type);
		assertEquals(asList("a.pdf", "b.txt", "sub"), names());
		sortBy(R.id.folder_sort_order_name);
		assertEquals(asList("a.pdf", "b.txt", "sub"), names());

		Fragment top = fm.findFragmentById(R.id.folder_list_content_container);
		// Tapping sub at position 2 opens it in place; the first fragment is hidden rather than
		// removed.
		tap(list(), 2);
		idle();
		assertEquals(asList("c.doc"), names());
		assertTrue(top.isHidden());
		// Back pops the subfolder and shows the first fragment again, without finishing the
		// activity.
		activity.onBackPressed();
		idle();
		assertEquals(asList("a.pdf", "b.txt", "sub"), names());
		assertFalse(top.isHidden());
		assertFalse(activity.isFinishing());
	}

	private void check(File file) {
		ListView list = list();
		// Only laid-out children are searched; the checkbox tag holds the row's absolute path.
		for (int i = 0; i < list.getChildCount(); i++) {
			View box = list.getChildAt(i).findViewById(R.id.folder_content_action);
			if (file.getAbsolutePath().equals(box.getTag())) {
				box.performClick();
				return;
			}
		}
		// Failing loudly keeps a test from going on when the row it means to tick was never shown.
		throw new AssertionError("no row for " + file);
	}

	@Test
	public void checkedRowsShareOrDeleteAfterAskingAndTapOpensFile() throws Exception {
		// With nothing checked, tapping a.pdf opens it in DocumentOpenActivity with its path in
		// the "file" extra.
		tap(list(), 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(DocumentOpenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(a.getAbsolutePath(), open.getStringExtra("file"));

		View actions = activity.findViewById(R.id.folder_content_action_container);
		View share = activity.findViewById(R.id.folder_content_action_share);
		assertEquals(View.GONE, actions.getVisibility());
		// Checking a folder shows the action bar but leaves share disabled; unchecking it hides
		// the bar.
		check(new File(dir, "sub"));
		assertEquals(View.VISIBLE, actions.getVisibility());
		assertFalse(share.isEnabled());
		check(new File(dir, "sub"));
		assertEquals(View.GONE, actions.getVisibility());
		// One checked file enables share, and a second checked file disables it again.
		check(a);
		assertTrue(share.isEnabled());
		check(b);
		assertFalse(share.isEnabled());
		// While rows are checked, tapping a row opens nothing.
		tap(list(), 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		DocTypeManager types = DAOFactory.getDocTypeManager(activity);
		int pdfs = types.getCount(DocumentFileType.PDF);
		// Adding a PDF entry for a lets the test see that deleting the file also removes its
		// doc-type entry.
		types.add(new DocTypeEntry(DocumentFileType.PDF, a));
		activity.findViewById(R.id.folder_content_action_delete).performClick();
		idle();
		// Rotating before confirming checks that the delete dialog survives a configuration change
		// and that nothing is deleted until confirmation.
		rotate(controller);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(a.exists());
		ask.findViewById(R.id.delete_yes).performClick();
		assertFalse(a.exists() || b.exists());
		// After the delete, the PDF count is back to its value before the entry was added, and the
		// doc-type change is broadcast.
		assertEquals(pdfs, types.getCount(DocumentFileType.PDF));
		boolean sent = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.renrara.fjds.AppIntent.DOC_TYPE_SETS_CHANGED".equals(i.getAction());
		}
		assertTrue(sent);
		// Only the subfolder is left, and with no checked rows the action bar is hidden again.
		assertEquals(asList("sub"), names());
		assertEquals(View.GONE, actions.getVisibility());
	}
}
