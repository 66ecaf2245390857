/*
 * Lists every file of one document type, as collected by the doc-type manager, sorted by the
 * current order. updateFiles runs once in onCreate and again on each broadcast saying doc-type
 * sets changed. The receiver is tied to the host activity from onCreate to onDestroy. The list
 * layout, adapter and sorting come from the base class.
 */
package com.renrara.fjds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.office.DocumentFileType;

import java.util.Collections;

public class FolderTypeContentFragment extends FolderAbstractedContentFragment<FileWrapper> {
	
	private static final String ARGS_TYPE = "type";
	private static int CONTAINER_ID = R.id.folder_type_list_content_container;
	private DocumentFileType docType;
	
	/**
	 * Any doc-type change refreshes the list, whatever type changed. Broadcasts arriving while
	 * adapter is still null are dropped.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				updateFiles();
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * The type travels in the arguments so that it survives when the fragment is recreated.
	 */
	public static FolderTypeContentFragment create(DocumentFileType docType) {
		FolderTypeContentFragment f = new FolderTypeContentFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(ARGS_TYPE, docType);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null && args.containsKey(ARGS_TYPE)) {
			docType = (DocumentFileType)args.getSerializable(ARGS_TYPE);
		} else {
			// Without a type there is nothing to query, so creation fails immediately.
			throw new IllegalArgumentException();
		}
		
		updateFiles();
		getActivity().registerReceiver(receiver, 
				new IntentFilter("com.renrara.fjds.AppIntent.DOC_TYPE_SETS_CHANGED"));
	}

	@Override
	protected void updateFiles() {
		files.clear();
		// getAll fills the passed list in place, so it has to be cleared first to avoid
		// duplicates.
		DAOFactory.getDocTypeManager(getActivity()).getAll(docType, files);
		Collections.sort(files, probeOrder(order));
	}
	
	@Override
	public void onDestroy() {
		// Must match the activity the receiver was registered on in onCreate.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected int getContainerID() {
		return CONTAINER_ID;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.folder_type_menu, menu);
	}

	@Override
	protected int getSortGroupID() {
		return R.id.folder_type_sort_group;
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onFragmentStart(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onFragmentResume(this);
	}
	
	@Override
	public void onPause() {
		Analytics.onFragmentPause(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Analytics.onFragmentStop(this);
		super.onStop();
	}
}
