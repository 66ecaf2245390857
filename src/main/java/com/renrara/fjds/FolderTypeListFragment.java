/*
 * Shows a grid of six document types, each with the number of matching files, and opens that
 * type's file list when one is tapped. The grid's backing data is the fixed TYPES array, while
 * each count is read from DocTypeManager every time a cell is bound. A receiver registered in
 * onCreate and removed in onDestroy listens for the DOC_TYPE_SETS_CHANGED broadcast and only asks
 * the grid to redraw, so new scan results appear without rebuilding the adapter. A tap either
 * swaps a content fragment into this screen or starts FolderTypeContentActivity, depending on the
 * base class's isTwoPane flag.
 */
package com.renrara.fjds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.DocTypeManager;
import com.renrara.fjds.office.DocumentFileType;

public class FolderTypeListFragment extends AbstractedFolderListFragment {

	/**
	 * Array order is grid order. ArrayAdapter wraps the array in a fixed-size list, so the adapter
	 * cannot add or remove types at run time.
	 */
	private static DocumentFileType[] TYPES = new DocumentFileType[] {
					DocumentFileType.Word,
					DocumentFileType.Spreadsheet,
					DocumentFileType.Presentation,
					DocumentFileType.PDF,
					DocumentFileType.Txt,
					DocumentFileType.Archive,
					};
	
	/**
	 * Handed to the base class through getContentLayoutID.
	 */
	private static int CONTAINER_ID = R.id.folder_type_list_content_container;

	private FolderTypeListAdapter adapter;
	
	/**
	 * The null check covers a broadcast that arrives after onCreate has registered the receiver
	 * but before onCreateView has built the adapter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must stay paired with the unregisterReceiver call in onDestroy. Unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		getActivity().registerReceiver(receiver,
				new IntentFilter("com.renrara.fjds.AppIntent.DOC_TYPE_SETS_CHANGED"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.folder_type_list, null);

		GridView gv = (GridView) root.findViewById(R.id.folder_type_list_main);

		// Rebuilt whenever the view is recreated, and the receiver always refreshes whichever
		// adapter was created last.
		adapter = new FolderTypeListAdapter(inflater.getContext());
		gv.setAdapter(adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast holds because the adapter's items are the DocumentFileType values from
				// TYPES.
				DocumentFileType docType = (DocumentFileType) parent
						.getItemAtPosition(position);

				if (isTwoPane) {
					FolderTypeContentFragment fragment = FolderTypeContentFragment.create(docType);
					setContentFragment(fragment);

				} else {
					Intent intent = new Intent(getActivity(), FolderTypeContentActivity.class);
					// DocumentFileType is an enum, so it travels in the Intent as a Serializable
					// extra.
					intent.putExtra(FolderTypeContentActivity.EXTRA_TYPE, docType);

					getActivity().startActivity(intent);
				}
			}

		});

		return root;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		
		super.onDestroy();
	}


	@Override
	protected int getContentLayoutID() {
		return CONTAINER_ID;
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
		// Analytics runs after super when the fragment starts or resumes, and before super when it
		// pauses or stops.
		Analytics.onFragmentPause(this);
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Analytics.onFragmentStop(this);
		
		super.onStop();
	}
	
	/**
	 * Static, so it holds no reference to the fragment and only needs a Context.
	 */
	private static class FolderTypeListAdapter extends
			ArrayAdapter<DocumentFileType> {

		private DocTypeManager dtm;
		
		public FolderTypeListAdapter(Context context) {
			// The resource id is 0 because getView inflates folder_type_item itself.
			super(context, 0, TYPES);
			
			dtm = DAOFactory.getDocTypeManager(context);
		}

		@Override
		public View getView(int position, View reuse, ViewGroup parent) {
			
			// Recycled cells are reused and only newly created cells are inflated.
			if (reuse == null) {
				reuse = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.folder_type_item, null);
			}

			DocumentFileType docType = getItem(position);

			ImageView icon = (ImageView) reuse
					.findViewById(R.id.folder_type_icon);
			icon.setImageResource(docType.getTypeIcon());

			TextView title = (TextView) reuse
					.findViewById(R.id.folder_type_name);
			title.setText(docType.getDocumentTypeName());

			TextView count = (TextView) reuse
					.findViewById(R.id.folder_type_count);
			// The count is queried on every bind, so a redraw after a scan batch shows fresh
			// numbers, for example "(12)" for 12 stored entries of that type.
			count.setText("(" + dtm.getCount(docType) + ")");
			
			return reuse;
		}

	}

}
