/*
 * Lists a single directory whose `FileWrapper` and sort order arrive as fragment arguments from
 * `create`. `updateFiles` drops hidden entries, sorts the rest with `probeOrder`, and copies them
 * into the shared `files` list. A `FileObserver` on the directory runs between `onStart` and
 * `onStop` and re-lists on the main thread when entries appear, vanish or move. `onResume` also
 * re-lists, to catch changes made while the fragment was stopped.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;

import com.renrara.fjds.analytics.Analytics;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FolderContentFragment extends FolderAbstractedContentFragment<FileWrapper> {
	private static final String ARGS_FILE = "file";
	private static final String ARGS_ORDER = "order";
	private static int CONTAINER_ID = R.id.folder_list_content_container;

	private FileWrapper root;
	private FileObserver observer;

	/**
	 * Arguments survive fragment recreation. `putSerializable` needs `FileWrapper` to be
	 * `Serializable`.
	 */
	public static FolderContentFragment create(FileWrapper dir, int order) {
		FolderContentFragment fragment = new FolderContentFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARGS_FILE, dir);
		args.putInt(ARGS_ORDER, order);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// A fragment built without both arguments fails at once.
		if (args != null && args.containsKey(ARGS_FILE) && args.containsKey(ARGS_ORDER)) {
			root = (FileWrapper) args.getSerializable(ARGS_FILE);
			order = args.getInt(ARGS_ORDER);

			// `files` is already filled before any view exists.
			updateFiles();

			// Created here but only started in `onStart`.
			observer = new DirFileFileObserver(root.getAbsolutePath());
			adapter.notifyDataSetChanged();
		} else
			throw new IllegalArgumentException();
	}

	@Override
	protected void updateFiles() {
		// A missing root, or one that is not a directory, yields an empty list, which shows the
		// empty view.
		if (root.exists() && root.isDirectory()) {
			FileWrapper[] subs = root.listFiles(new DocFileFilter());
			files.clear();

			if (subs != null) {
				// Sorted as an array before being copied into the adapter's list.
				Arrays.sort(subs, probeOrder(order));
				files.ensureCapacity(subs.length);

				for (FileWrapper f : subs) {
					files.add(f);
				}
			}
		} else {
			files.clear();
		}
	}

	@Override
	protected int getContainerID() {
		return CONTAINER_ID;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.folder_menu, menu);
	}

	@Override
	protected int getSortGroupID() {
		return R.id.folder_sort_group;
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onFragmentStart(this);
		Analytics.onPageStart(getActivity(), root.getAbsolutePath());
		observer.startWatching();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Changes made while stopped went unobserved, because watching stops in `onStop`.
		updateFiles();
		adapter.notifyDataSetChanged();

		Analytics.onFragmentResume(this);
	}

	@Override
	public void onPause() {
		Analytics.onFragmentPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		observer.stopWatching();
		Analytics.onPageEnd(getActivity(), root.getAbsolutePath());
		Analytics.onFragmentStop(this);
		super.onStop();
	}

	public final static class DocFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Accepts every entry that is not hidden, directories included.
			return !pathname.isHidden();
		}
	}

	public class DirFileFileObserver extends FileObserver {
		private Handler handler;

		public DirFileFileObserver(String path) {
			// Watches entries being created, deleted or moved, and the directory itself being
			// deleted or moved. Content modifications are not watched.
			super(path, MOVED_FROM | MOVED_TO | CREATE | DELETE | DELETE_SELF | MOVE_SELF);

			// The `Handler` binds to the thread that builds the observer, which is `onCreate`'s
			// thread. Events arrive on another thread and are posted back to it.
			handler = new Handler();
		}

		@Override
		public void onEvent(int event, final String path) {
			if (path != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateFiles();
						adapter.notifyDataSetChanged();
					}
				});
		}
	}
}
