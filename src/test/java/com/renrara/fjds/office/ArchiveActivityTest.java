/*
 * Tests ArchiveActivity together with FilePicker: opening an archive asks the picker for a folder,
 * the picked path comes back as an activity result, and extraction runs on a paused executor that
 * each test runs by hand before reading the result dialog. Archives are built in external storage
 * under in/, whose only subfolder out/ is the extraction target.
 */
package com.renrara.fjds.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.fjds.FilePicker;
import com.renrara.fjds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ArchiveActivity with the FilePicker it asks for the target folder. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

	/**
	 * A fresh executor per test keeps held tasks from leaking between tests.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private File in, out;

	@Before
	public void setUp() {
		// Every AsyncTask started in the test waits here until runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		in = new File(Environment.getExternalStorageDirectory(), "in");
		out = new File(in, "out");
		// out/ must exist so the folder picker has an entry to list.
		out.mkdirs();
	}

	private File zip(String name, String... entries) throws Exception {
		File file = new File(in, name);
		// Each entry's content is its own name, so a read checks that the right file landed at the
		// right path.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(entry.getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private ArchiveActivity open(File archive) {
		// The archive path goes in the "file" extra.
		return Robolectric.buildActivity(ArchiveActivity.class, new Intent().putExtra("file", archive.getPath()))
				.setup().get();
	}

	/** Hands the picker's answer back and runs the extraction. */
	private AlertDialog answer(ArchiveActivity archive, IntentForResult request, Intent result) {
		// Replies to the original request intent so the activity accepts the result.
		shadowOf(archive).receiveResult(request.intent, Activity.RESULT_OK, result);
		// runAll performs the extraction; draining the looper then shows the result dialog.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String header(FilePicker picker) {
		return ((TextView) picker.findViewById(R.id.file_picker_folder)).getText().toString();
	}

	@Test
	public void zipExtractsIntoNewFolderPickedWithFilePicker() throws Exception {
		File zip = zip("pack.zip", "a.txt", "d/b.txt");
		ArchiveActivity archive = open(zip);
		IntentForResult request = shadowOf(archive).getNextStartedActivityForResult();
		assertEquals(FilePicker.class.getName(), request.intent.getComponent().getClassName());
		// The picker is asked for folders, starting at the archive's folder.
		assertEquals(FilePicker.FOLDER, request.intent.getIntExtra("type", 0));
		assertEquals(in.getPath(), request.intent.getStringExtra("folder"));

		FilePicker picker = Robolectric.buildActivity(FilePicker.class, request.intent).setup().get();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// In folder mode only out/ is listed, not pack.zip.
		assertEquals(1, list.getCount());
		assertEquals(out, list.getItemAtPosition(0));
		// Tapping a folder opens it; out/ has no subfolders, so the list becomes empty.
		list.performItemClick(null, 0, 0);
		assertEquals("Folder : " + out.getAbsolutePath(), header(picker));
		assertEquals(0, list.getCount());
		// Back goes up one level instead of leaving the picker.
		picker.onBackPressed();
		assertEquals("Folder : " + in.getAbsolutePath(), header(picker));
		assertFalse(picker.isFinishing());
		// Picks out/ again and confirms it as the result.
		list.performItemClick(null, 0, 0);
		picker.findViewById(R.id.file_picker_folder_select).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(out.getAbsolutePath(), result.getStringExtra("result"));
		// a picker for files alone lists the file and hands it back when tapped
		FilePicker files = Robolectric.buildActivity(FilePicker.class,
				new Intent().putExtra("type", FilePicker.FILE).putExtra("folder", in.getPath())).setup().get();
		((ListView) files.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// In file mode the first entry is the zip, and tapping it returns its path.
		assertEquals(zip.getAbsolutePath(), shadowOf(files).getResultIntent().getStringExtra("result"));

		AlertDialog done = answer(archive, request, result);
		assertEquals(archive.getString(R.string.archive_extract_result_dialog_succeed),
				shadowOf(done).getMessage().toString());
		// Extraction goes into a new folder named after the archive without its extension, keeping
		// entry subfolders.
		assertEquals("a.txt", read(new File(out, "pack/a.txt")));
		assertEquals("d/b.txt", read(new File(out, "pack/d/b.txt")));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(archive.isFinishing());
	}

	@Test
	public void refusesEntriesLeavingTheFolderAndFinishesWhenPickerCancelled() throws Exception {
		// Extracting into out/evil/, the entry ../evil.txt would land at out/evil.txt.
		ArchiveActivity archive = open(zip("evil.zip", "ok.txt", "../evil.txt"));
		IntentForResult request = shadowOf(archive).getNextStartedActivityForResult();
		// The folder result is given directly, skipping the picker's screens.
		AlertDialog failed = answer(archive, request, new Intent().putExtra("result", out.getPath()));
		assertEquals(archive.getString(R.string.archive_extract_result_dialog_failed),
				shadowOf(failed).getMessage().toString());
		assertFalse(new File(out, "evil.txt").exists());

		archive = open(zip("other.zip", "x.txt"));
		request = shadowOf(archive).getNextStartedActivityForResult();
		// A cancelled pick finishes the activity with nothing extracted.
		shadowOf(archive).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(archive.isFinishing());
		assertFalse(new File(out, "other").exists());
	}
}
