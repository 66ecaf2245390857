/*
 * Browses the file system and returns one chosen path to the calling activity. The caller sets
 * KEY_TYPE to a bit mask of FILE and FOLDER, KEY_FOLDER to a start directory and KEY_TITLE to a
 * title; the result intent holds the absolute path under KEY_RESULT. openDirectory fills the
 * shared files list through fileFilter, sorts it, refreshes the adapter and records curDir, which
 * the folder button, back press and selection all use. Back moves to the parent directory rather
 * than leaving; the home button leaves with RESULT_CANCELED.
 */
package com.renrara.fjds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.office.DocumentFileType;
import com.renrara.fjds.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePicker extends ActionBarActivity {
	public static final String KEY_TYPE = "type";
	public static final String KEY_FOLDER = "folder";
	public static final String KEY_TITLE = "title";
	public static final String KEY_RESULT = "result";
	
	/**
	 * Bit flags: FILE is 1, FOLDER is 2, FILE_FOLDER is 3, tested with &.
	 */
	public static final int FILE = 1;
	public static final int FOLDER = 1 << 1;
	public static final int FILE_FOLDER = FILE | FOLDER;

	/**
	 * Reads selectType at each call, so it follows the value set in onCreate. Hidden entries never
	 * appear; with only FILE set, folders are left out, and with only FOLDER, files are.
	 */
	private final FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isHidden()) {
				return false;
			}
			if ((selectType & FOLDER) != 0 && pathname.isDirectory()) {
				return true;
			} else {
				if ((selectType & FILE) != 0 && pathname.isFile()) {
					return true;
				}
			}
			return false;
		}
		
	};
	private File defDir;
	private File curDir;
	private int selectType;
	
	private List<File> files;
	private FileArrayAdapter adapter;
	
	private TextView listHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setContentView(R.layout.file_picker);
		
		files = new ArrayList<File>();
		adapter = new FileArrayAdapter(this, files);
		
		Bundle extras = getIntent().getExtras();
		// Default when there are no extras or no KEY_TYPE entry: both files and folders can be
		// chosen.
		selectType = FILE_FOLDER;
		if (extras != null) {
			selectType = extras.getInt(KEY_TYPE, FILE_FOLDER);
			String root = extras.getString(KEY_FOLDER);
			String title = extras.getString(KEY_TITLE);
			// An empty folder string is treated like a missing one.
			if (root != null && !root.isEmpty()) {
				defDir = new File(root);
			}
			if (title != null) {
				setTitle(title);
			}
		}
		// Falls back to external storage, then to a fixed path if that is null.
		if (defDir == null) {
			defDir = Environment.getExternalStorageDirectory();
			if (defDir == null) {
				defDir = new File("/mnt/sdcard");
			}
		}
		
		listHeader = (TextView)findViewById(R.id.file_picker_folder);
		View selectFolderButton = findViewById(R.id.file_picker_folder_select);
		// The folder button returns the folder currently shown, curDir.
		if ((selectType & FOLDER) == FOLDER) {
			selectFolderButton.setVisibility(View.VISIBLE);
			selectFolderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFileSelected(curDir);
				}
			});
		} else {
			selectFolderButton.setVisibility(View.GONE);
		}
		ListView list = (ListView)findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = (File)parent.getItemAtPosition(position);
				// Tapping a folder opens it; tapping a file returns it.
				if (file.isDirectory()) {
					openDirectory(file);
				} else {
					onFileSelected(file);
				}
			}
		});
		
		openDirectory(defDir);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.onActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		Analytics.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Analytics.onActivityStop(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == android.R.id.home) {
    		setResult(RESULT_CANCELED);
    		finish();
    		return true;
    	}
		return super.onOptionsItemSelected(item);
	}

	public static final class FileArrayAdapter extends ArrayAdapter<File> {
		public FileArrayAdapter(Context context, List<File> files) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, files);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			// Rows are reused; a new one is inflated only when no old view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.folder_content_item, parent, false);
			}
			ImageView icon = (ImageView)convertView.findViewById(
					R.id.folder_content_icon);
			TextView name = (TextView)convertView.findViewById(
					R.id.folder_content_name);
			CheckBox selected = (CheckBox)convertView.findViewById(R.id.folder_content_action);
			// The row's check box stays hidden in this list.
			selected.setVisibility(View.GONE);
			File item = getItem(position);
			if (!item.isDirectory()) {
				// Files get an icon from their document type, looked up by file name; folders
				// share one icon.
				DocumentFileType docType = FileUtil.getDocumentType(item.getName());
				icon.setImageResource(docType.getDocumentIcon());
			} else {
				icon.setImageResource(R.drawable.ic_file_folder);
			}
			if (item.isDirectory()) {
				name.setText(item.getName());
			} else {
				name.setText(item.getName());
			}
			return convertView;
		}
	}
	
	public void openDirectory(File file) {
		// The list is refilled in place because the adapter holds this same list object.
		files.clear();
		File[] children = file.listFiles(fileFilter);
		// listFiles returns null for unreadable or missing directories
		if (children != null) {
			for (File f : children) {
				files.add(f);
			}
		}
		// File's natural order compares path names; since every entry shares one parent, this
		// sorts by name, with folders and files mixed.
		Collections.sort(files);
		adapter.notifyDataSetChanged();
		// curDir is set after listing, even when nothing could be listed, so the header and folder
		// button follow the folder just opened.
		curDir = file;
		listHeader.setText("Folder : " + curDir.getAbsolutePath());
	}
	
	public void goBackDirectory() {
		File dir = curDir.getParentFile();
		// Stops at the file-system root, where getParentFile is null, and at parents that cannot
		// be read.
		if (dir != null && dir.canRead()) {
			openDirectory(dir);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The superclass is not called, so back never finishes the activity; the home button does
		// that.
		goBackDirectory();
	}
	
	public void onFileSelected(File file) {
		// Without the FOLDER bit, a directory is opened instead of returned. Anything else that
		// arrives here becomes the result.
		if ((selectType & FOLDER) == 0 && file.isDirectory()) {
			openDirectory(file);
		} else {
			Intent intent = new Intent();
			intent.putExtra(KEY_RESULT, file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
