/*
 * Lists one directory's entries as a checkable list. Subclasses fill `files` through
 * `updateFiles`, which sorts with the comparator that `probeOrder` picks from `order`. The adapter
 * shares the same `files` list and `checked` set with the fragment. Whenever the check set
 * changes, the adapter calls `onDataCheckedChanged`, which shows the share/delete bar and enables
 * share only for one shareable file. Tapping an entry, allowed only while nothing is checked,
 * either pushes a child fragment for a directory or opens a file in `DocumentOpenActivity`.
 * Deletion is recursive, broadcasts once if document types changed, and then re-lists and clears
 * the checks.
 */
package com.renrara.fjds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.DocTypeManager;
import com.renrara.fjds.office.DocumentFileType;
import com.renrara.fjds.office.DocumentOpenActivity;
import com.renrara.fjds.utils.DateUtil;
import com.renrara.fjds.utils.FileComparator;
import com.renrara.fjds.utils.FileUtil;
import com.renrara.fjds.utils.ShareUtil;
import com.renrara.fjds.utils.SizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public abstract class FolderAbstractedContentFragment<T extends FileWrapper> extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, OnDataCheckedChangeListener {
	private static final String TAG_DELETE_FILE = "ContentDeleteFile";

	/**
	 * Shared by every instance; `probeOrder` returns one of these, or wraps it to reverse it.
	 */
	private static Comparator<FileWrapper> NAME_COMPARATOR = new FileComparator.FileNameComparator();
	private static Comparator<FileWrapper> SIZE_COMPARATOR = new FileComparator.FileSizeComparator();
	private static Comparator<FileWrapper> TIME_COMPARATOR = new FileComparator.FileTimeComparator();
	private static Comparator<FileWrapper> TYPE_COMPARATOR = new FileComparator.FileTypeComparator();

	private View contentActionContainer;
	private View contentShare;
	private View contentDelete;
	/**
	 * `adapter`, `files` and `checked` are one shared set of state: the adapter reads the same
	 * list and set objects, so changes to them show after `notifyDataSetChanged`.
	 */
	protected FileArrayAdapter<T> adapter;
	protected ArrayList<T> files;
	/**
	 * Holds item identities rather than list positions, so checks survive re-sorting and
	 * re-listing.
	 */
	protected HashSet<String> checked;

	/**
	 * Uses the `FolderOrder` bit format that `probeOrder` decodes, and starts as `NAME` in
	 * `onCreate`.
	 */
	protected int order;

	protected Comparator<FileWrapper> probeOrder(int order) {
		Comparator<FileWrapper> comparator;

		// low 3 bits: 1 name, 2 size, 3 type, 4 last modify time; top bit: inverse
		switch (order & FolderOrder.ORDER_MASK) {
		case FolderOrder.NAME:
			comparator = NAME_COMPARATOR;
			break;
		case FolderOrder.SIZE:
			comparator = SIZE_COMPARATOR;
			break;
		case FolderOrder.TYPE:
			comparator = TYPE_COMPARATOR;
			break;
		case FolderOrder.TIME:
			comparator = TIME_COMPARATOR;
			break;
		// Any unlisted key, including 0, falls back to name order.
		default:
			comparator = NAME_COMPARATOR;
			break;
		}

		// For example, `SIZE | INVERSE` wraps the size comparator so the largest entries come
		// first.
		if ((order & FolderOrder.INVERSE) == FolderOrder.INVERSE)
			comparator = new FileComparator.FileInverseComparator(comparator);

		return comparator;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		files = new ArrayList<T>();
		order = FolderOrder.NAME;
		checked = new HashSet<String>();
		// The adapter is built here over the empty list, so a subclass must call `super.onCreate`
		// before it fills `files`.
		adapter = new FileArrayAdapter<T>(getActivity(), files, checked, this);
		// Without this, the sort menu items never reach `onOptionsItemSelected`.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.folder_content_list, container, false);

		ListView list = (ListView) v.findViewById(android.R.id.list);
		View emptyView = v.findViewById(android.R.id.empty);
		// The list switches to this view whenever the adapter has no rows.
		list.setEmptyView(emptyView);
		list.setAdapter(adapter);

		list.setOnItemClickListener(this);

		contentActionContainer = v.findViewById(R.id.folder_content_action_container);
		contentShare = v.findViewById(R.id.folder_content_action_share);
		contentDelete = v.findViewById(R.id.folder_content_action_delete);

		// default visibility
		contentActionContainer.setVisibility(View.GONE);
		// Clicks from both action buttons come back to `onClick` and are told apart by view id.
		contentShare.setOnClickListener(this);
		contentDelete.setOnClickListener(this);

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int groupId = item.getGroupId(), id = item.getItemId();

		// `toBe` stays 0 for an unknown item in the sort group, and the call then falls through to
		// `super`.
		if (groupId == getSortGroupID()) {
			int toBe = 0;

			if (id == R.id.folder_sort_order_name)
				toBe = FolderOrder.NAME;
			else if (id == R.id.folder_sort_order_size)
				toBe = FolderOrder.SIZE;
			else if (id == R.id.folder_sort_order_time)
				toBe = FolderOrder.TIME;
			else if (id == R.id.folder_sort_order_type)
				toBe = FolderOrder.TYPE;

			if (toBe != 0) {
				// Picking the current key toggles the direction. With `order` equal to `NAME`,
				// picking name gives `NAME | INVERSE`. Picking name again no longer matches
				// exactly, so `order` resets to `NAME`.
				if (order == toBe)
					order |= FolderOrder.INVERSE;
				else
					order = toBe;

				// Re-sorts the shared list, then redraws it.
				updateFiles();
				adapter.notifyDataSetChanged();

				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	protected abstract void updateFiles();

	/**
	 * Runs before an item is shared or opened; returning false cancels that action.
	 */
	protected boolean onPrepareData(T item) {
		return true;
	}

	/**
	 * Passes the absolute path to `DocumentOpenActivity`, and lets `addOpenFileExtra` add more
	 * extras first.
	 */
	protected void openFile(T item) {
		Intent intent = new Intent(getActivity(), DocumentOpenActivity.class);
		intent.putExtra(DocumentOpenActivity.EXTRA_FILE_KEY, item.getAbsolutePath());
		addOpenFileExtra(intent);
		getActivity().startActivity(intent);
	}

	protected void addOpenFileExtra(Intent intent) {

	}

	protected abstract int getContainerID();

	protected abstract int getSortGroupID();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.folder_content_action_share) {
			// Share is enabled only while exactly one item is checked, so this is that item.
			String identify = checked.iterator().next();

			if (identify != null) {
				T item = adapter.getItem(identify);

				if (onPrepareData(item))
					ShareUtil.share(getActivity(), getFragmentManager(), new File(item.getAbsolutePath()), item.getName());

				// Clearing the checks also hides the action bar, through `onDataCheckedChanged`.
				adapter.uncheckAll();
			}
		} else if (v.getId() == R.id.folder_content_action_delete) {
			// Asks for confirmation first: "yes" deletes every checked item and then closes the
			// dialog, while "no" only closes it.
			DialogFragment df = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					final Context context = FolderAbstractedContentFragment.this.getActivity();

					final Dialog dialog = new Dialog(context, R.style.Share_Dialog_NoTitle_BlueWindonw);
					LayoutInflater inflater = LayoutInflater.from(context);
					View v = inflater.inflate(R.layout.content_delete_view, null);
					v.findViewById(R.id.delete_yes).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteCheckedFiles();
							dialog.dismiss();
						}

					});

					v.findViewById(R.id.delete_no).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}

					});

					dialog.setContentView(v);

					return dialog;
				}

			};

			df.show(getFragmentManager(), TAG_DELETE_FILE);
		}
	}

	@Override
	public void onDataCheckedChanged() {
		// Delete stays usable for any number of checked items. Share is enabled only for a single
		// checked non-directory whose document type is neither `Archive` nor `Unknow`.
		int count = checked.size();

		if (count == 0) {
			contentActionContainer.setVisibility(View.GONE);
		} else {
			contentActionContainer.setVisibility(View.VISIBLE);

			if (count == 1) {
				FileWrapper item = adapter.getItem(checked.iterator().next());

				if (item.isDirectory()) {
					contentShare.setEnabled(false);
				} else {
					DocumentFileType type = FileUtil.getDocumentType(item.getName());

					if (type == DocumentFileType.Archive)
						contentShare.setEnabled(false);
					else if (type == DocumentFileType.Unknow)
						contentShare.setEnabled(false);
					else
						contentShare.setEnabled(true);
				}
			} else {
				contentShare.setEnabled(false);
			}
		}
	}

	/**
	 * Deletes every checked item, sends one broadcast if any document-type record changed, then
	 * re-lists. The refresh drops identities that no longer exist, and `uncheckAll` clears the
	 * rest and hides the bar.
	 */
	public void deleteCheckedFiles() {
		DocTypeManager dtm = DAOFactory.getDocTypeManager(getActivity());
		boolean dtmChanged = false;

		for (String identify : checked) {
			T item = adapter.getItem(identify);
			// Uses `|=` rather than `||` so every item is deleted even after one has already
			// reported a change.
			dtmChanged |= delete(item, dtm);
		}

		if (dtmChanged) {
			Intent intent = new Intent("com.renrara.fjds.AppIntent.DOC_TYPE_SETS_CHANGED");
			getActivity().sendBroadcast(intent);
		}

		// The deleted entries leave the list at once.
		updateFiles();
		adapter.notifyDataSetChanged();
		adapter.uncheckAll();
	}

	/**
	 * Empties a directory depth-first before deleting the directory itself. Only plain files are
	 * passed to `dtm.deleteFile`, and the result is true if any of those calls returned true.
	 */
	private boolean delete(FileWrapper file, DocTypeManager dtm) {
		boolean dtmChanged;

		if (file.isDirectory()) {
			dtmChanged = false;

			FileWrapper[] subs = file.listFiles();

			for (FileWrapper f : subs) {
				// Non-short-circuit `|=` keeps the recursion going through every child.
				dtmChanged |= delete(f, dtm);
			}

			file.delete(getActivity());
		} else {
			file.delete(getActivity());
			dtmChanged = dtm.deleteFile(file);
		}

		return dtmChanged;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While a selection is active, taps are ignored so they do not navigate or open files.
		if (checked.size() > 0)
			return;

		@SuppressWarnings("unchecked")
		T item = (T) parent.getItemAtPosition(position);

		if (item.isDirectory()) {

			// The child listing inherits the current sort order.
			Fragment fragment = FolderContentFragment.create(item, order);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// The child is added and this fragment only hidden, so this fragment keeps its list.
			// The back-stack entry lets Back reveal it again.
			ft.add(getContainerID(), fragment);
			ft.hide(this);
			ft.show(fragment);
			ft.addToBackStack(null);
			ft.commit();
		} else {
			if (onPrepareData(item))
				openFile(item);
		}
	}

	/**
	 * Binds rows to `FileWrapper` items and keeps each row's checkbox in step with the shared
	 * identity set.
	 */
	public final static class FileArrayAdapter<T extends FileWrapper> extends ArrayAdapter<T> {
		OnDataCheckedChangeListener dataCheckChangeListener;
		HashSet<String> checked;

		public FileArrayAdapter(Context context, List<T> objects, HashSet<String> checked,
				OnDataCheckedChangeListener dataCheckChangeListener) {
			// Resource id 0 works because `getView` inflates its own layout.
			super(context, 0, objects);

			this.dataCheckChangeListener = dataCheckChangeListener;
			this.checked = checked;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.folder_content_item, parent, false);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.folder_content_icon);
			TextView name = (TextView) convertView.findViewById(R.id.folder_content_name);
			TextView info = (TextView) convertView.findViewById(R.id.folder_content_info);
			CheckBox action = (CheckBox) convertView.findViewById(R.id.folder_content_action);

			T item = getItem(position);

			// Shows size and last-modified date for directories and files alike.
			info.setText(SizeUtil.toString(item.length()) + " "
					+ DateUtil.toString(new Date(item.lastModified())));

			if (!item.isDirectory()) { // file
				DocumentFileType type = FileUtil.getDocumentType(item.getName());
				icon.setImageResource(type.getDocumentIcon());
			} else { // folder
				icon.setImageResource(R.drawable.ic_file_folder);
			}

			// Directory names are formatted through the `content_item_hint` string.
			if (item.isDirectory())
				name.setText(context.getString(R.string.content_item_hint, item.getName()));
			else
				name.setText(item.getName());

			action.setTag(item.getIdentify());
			// Detaching the listener first stops `setChecked` on a recycled row from adding or
			// removing the identity of whatever item the row showed before.
			action.setOnCheckedChangeListener(null);
			action.setChecked(checked.contains(item.getIdentify()));
			action.setOnCheckedChangeListener(checkedChangeListener);

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// After each refresh, checks whose items are gone are pruned.
			super.notifyDataSetChanged();

			updateCheckedState();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();

			updateCheckedState();
		}

		/**
		 * Changes the set and notifies only when membership actually changes, so repeated events
		 * cause no extra callbacks.
		 */
		private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final String identify = (String) buttonView.getTag();

				if (identify != null) {
					HashSet<String> set = checked;

					if (isChecked) {
						if (!set.contains(identify)) {
							checked.add(identify);

							dataCheckChangeListener.onDataCheckedChanged();
						}
					} else {
						if (set.contains(identify)) {
							checked.remove(identify);

							dataCheckChangeListener.onDataCheckedChanged();
						}
					}
				}
			}
		};

		public void uncheckAll() {
			// Does nothing if the set is already empty. Otherwise it redraws rows unchecked, then
			// lets the fragment hide the bar.
			if (checked.size() > 0) {
				checked.clear();

				notifyDataSetChanged();

				dataCheckChangeListener.onDataCheckedChanged();
			}
		}

		/**
		 * Linear scan by identity, returning null when no row matches.
		 */
		public T getItem(String identify) {
			for (int i = 0; i < getCount(); i++) {
				T item = getItem(i);

				if (item.getIdentify().equals(identify))
					return item;
			}
			return null;
		}

		/**
		 * Keeps only identities still present. For example, with `{a, b}` checked and `b` gone
		 * from the list, the set becomes `{a}` and the listener is told once. The copy avoids
		 * removing from the set while iterating it.
		 */
		private void updateCheckedState() {
			boolean hasChange = false;

			HashSet<String> copy = new HashSet<String>(checked.size());

			for (String c : checked) {
				T item = getItem(c);
				if (item == null) {
					hasChange = true;
				} else {
					copy.add(c);
				}
			}

			if (hasChange) {
				checked.clear();
				checked.addAll(copy);

				dataCheckChangeListener.onDataCheckedChanged();
			}
		}
	}
}
