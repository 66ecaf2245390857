/*
 * Extracts a ZIP or RAR archive into a folder the user picks. onCreate finds the archive from the
 * file-path extra or the intent's data URI, then opens FilePicker in folder mode. onActivityResult
 * hands the chosen folder to extractTo, which runs ExtractTask off the main thread, bracketed by a
 * non-cancelable progress dialog and then a success or failure dialog. archiveFile is set before
 * the picker starts and is read when extraction begins. Every path ends in finish(): at once for a
 * missing file or a cancelled pick, otherwise when the result dialog is closed.
 */
package com.renrara.fjds.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.renrara.fjds.FilePicker;
import com.renrara.fjds.R;
import com.renrara.fjds.utils.FileUtil;
import com.renrara.fjds.utils.StreamUtil;
import com.renrara.fjds.utils.UriHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveActivity extends Activity {
	/**
	 * Boolean extra; when true, which is the default, the folder picker starts in the archive's
	 * own parent folder.
	 */
	public static final String KEY_PREFER_CURRENT_FOLDER="current";
	
	private static final int REQUEST_CHOOSE_FOLDER = 1;
	private static final int DIALOG_EXTRACTING = 1;
	private static final int DIALOG_EXTRACT_SUCCESS = 2;
	private static final int DIALOG_EXTRACT_FAIL = 3;
	
	/**
	 * Archive chosen in onCreate and read by extractTo once the folder picker returns.
	 */
	private File archiveFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		File file = null;
		boolean preferCurrentFolder = true;
		if (bundle != null) {
			String filename = bundle.getString(DocumentOpenActivity.EXTRA_FILE_KEY);
			if (filename != null) {
				file = new File(filename);
			}
			preferCurrentFolder = bundle.getBoolean(KEY_PREFER_CURRENT_FOLDER, preferCurrentFolder);
		}
		
		// The file-path extra wins, and the intent's data URI is tried only when the extra gave no
		// file.
		if (file == null) {
			file = UriHelper.getFile(this, getIntent().getData());
		}
		
		// With no usable file, the activity shows a toast and closes without opening the picker.
		if (file == null) {
			Toast.makeText(this, "Open failed", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			onCreate(file, preferCurrentFolder);
		}
	}
	
	protected void onCreate(File archive, boolean preferCurrentFolder) {
		archiveFile = archive;
		setContentView(R.layout.empty);
		Intent intent = new Intent(this, FilePicker.class);
		intent.putExtra(FilePicker.KEY_TITLE, getString(R.string.archive_extract_select_folder));
		intent.putExtra(FilePicker.KEY_TYPE, FilePicker.FOLDER);
		
		// When false, no folder extra is sent and FilePicker picks its own starting folder.
		if (preferCurrentFolder) {
			intent.putExtra(FilePicker.KEY_FOLDER, archive.getParent());
		}
		startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CHOOSE_FOLDER:
			// The break sits inside the if, so a pick that is not RESULT_OK falls through into
			// default and also finishes the activity.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String folderPath = bundle.getString(FilePicker.KEY_RESULT);
				extractTo(new File(folderPath));
				break;
			}
		default:
			finish();
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialogs are built by id for showDialog. The progress dialog cannot be cancelled, so it
		// stays until onPostExecute dismisses it.
		if (id == DIALOG_EXTRACTING) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.archive_extracting_dialog_title);
			builder.setMessage(R.string.archive_extracting_dialog_message);
			builder.setCancelable(false);
			dialog = builder.create();
		} else if (id == DIALOG_EXTRACT_SUCCESS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.archive_extract_result_dialog_title);
			builder.setMessage(R.string.archive_extract_result_dialog_succeed);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.setCancelable(true);
			dialog = builder.create();
		} else if (id == DIALOG_EXTRACT_FAIL) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.archive_extract_result_dialog_title);
			builder.setMessage(R.string.archive_extract_result_dialog_failed);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.setCancelable(true);
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * archiveFile and targetFolder reach the task as params[0] and params[1]. onPostExecute shows
	 * the result dialog before it dismisses the progress dialog.
	 */
	private void extractTo(final File targetFolder) {
		new ExtractTask() {
			@Override
			protected void onPreExecute() {
				showDialog(DIALOG_EXTRACTING);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showDialog(DIALOG_EXTRACT_SUCCESS);
				} else {
					showDialog(DIALOG_EXTRACT_FAIL);
				}
				dismissDialog(DIALOG_EXTRACTING);
			}
		}.execute(archiveFile, targetFolder);
	}
	
	/**
	 * Static, so the extraction logic holds no activity reference; the anonymous subclass in
	 * extractTo adds the dialog callbacks.
	 */
	private static class ExtractTask extends AsyncTask<File, Integer, Boolean> { 

		@Override
		protected Boolean doInBackground(File... params) {
			File archive = params[0];
			File targetFolder = params[1];
			// If the target is not an existing directory, the task returns false without
			// extracting anything.
			if (targetFolder.isDirectory()) {
				// Output goes into a new subfolder of the target, named from the archive by
				// FileUtil.getSingleName and adjusted by FileUtil.checkExitsFile. The subfolder is
				// created before any entry is written.
				File targetFile = new File(targetFolder, FileUtil.getSingleName(archive));
				targetFile = FileUtil.checkExitsFile(targetFile);
				targetFile.mkdirs();
				// The extension is matched after lowercasing with Locale.US, so "Docs.ZIP" takes
				// the ZIP branch; any other extension falls through to return false.
				String filename = archive.getName().toLowerCase(Locale.US);
				// Any exception during extraction, including a refused entry, is caught and
				// reported as false, which shows the failure dialog.
				try {
					if (filename.endsWith(".zip")) {
						extractZipTo(archive, targetFile);
						return true;
					} else if (filename.endsWith(".rar")) {
						extractRarTo(archive, targetFile);
						return true;
					}
				} catch (Exception e) {
				}
			}
			return false;
		}
		
		/**
		 * Walks every zip entry in order and recreates directories and files under targetFolder.
		 */
		private void extractZipTo(File zipFile, File targetFolder) throws IOException {
			ZipFile zip = new ZipFile(zipFile);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// The prefix gets a separator appended so that a sibling such as /sd/out2/x
					// does not count as inside /sd/out. For example, the entry "../a.txt" under
					// /sd/out resolves to /sd/a.txt and is refused.
					File fileToSave = new File(targetFolder, entry.getName());
					// Refuse entries that would be written outside the target folder
					if (!fileToSave.getCanonicalPath().startsWith(targetFolder.getCanonicalPath() + File.separator)) {
						throw new IOException("Entry is outside of the target folder: " + entry.getName());
					}
					if (entry.isDirectory()) {
						fileToSave.mkdirs();
					} else {
						// Parent folders are created for each file, because an archive need not
						// list directory entries before the files inside them.
						fileToSave.getParentFile().mkdirs();
						InputStream in = zip.getInputStream(entry);
						FileOutputStream out = new FileOutputStream(fileToSave);
						StreamUtil.copy(in, out);
					}
				}
			} finally {
				// Closing in finally releases the zip even when an entry is refused partway
				// through.
				zip.close();
			}
		}

		/**
		 * Same walk as the ZIP case, using junrar file headers.
		 */
		private void extractRarTo(File rarFile, File targetFolder) throws IOException, RarException {
			Archive archive = new Archive(rarFile);
			try {
				List<FileHeader> fileHeaders = archive.getFileHeaders();
				for (FileHeader entry : fileHeaders) {
					String name;
					// A header carries a Unicode name only when it is flagged as such; otherwise
					// the plain name string is used.
					if (entry.isUnicode()) {
						name = entry.getFileNameW();
					} else {
						name = entry.getFileNameString();
					}
					File fileToSave = new File(targetFolder, name);
					// Refuse entries that would be written outside the target folder
					if (!fileToSave.getCanonicalPath().startsWith(targetFolder.getCanonicalPath() + File.separator)) {
						throw new IOException("Entry is outside of the target folder: " + name);
					}
					if (entry.isDirectory()) {
						fileToSave.mkdirs();
					} else {
						fileToSave.getParentFile().mkdirs();
						// try-with-resources closes each output file after extractFile has written
						// the entry into it.
						try (FileOutputStream os = new FileOutputStream(fileToSave)) {
							archive.extractFile(entry, os);
						}
					}
				}
			} finally {
				archive.close();
			}
		}
	}
}
