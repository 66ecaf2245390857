/*
 * Builds the list of places the user can browse: four fixed folders on external storage, then one
 * entry per configured email account, shown in a ListView through a small ArrayAdapter. Tapping an
 * entry either puts a content fragment into this screen (two-pane) or starts a separate activity,
 * choosing file or mail content by the entry's FolderType. The adapter is created in onAttach,
 * before onCreateView binds it to the list. updateItems refills it then and again whenever the
 * email-accounts broadcast arrives. That receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.renrara.fjds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends AbstractedFolderListFragment implements
		AdapterView.OnItemClickListener {
	
	private FolderItemAdapter adapter;
	private ListView folderListView;
	/**
	 * Handed to the base class through getContentLayoutID.
	 */
	private static int CONTAINER_ID = R.id.folder_list_content_container;
	
	/**
	 * Rebuilds the whole list whenever the set of email accounts changes, so added or removed
	 * accounts show up without leaving the screen.
	 */
	private BroadcastReceiver emailAccountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateItems();
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must exist before updateItems fills it here and before onCreateView sets it on the
		// ListView.
		adapter = new FolderItemAdapter(activity);
		updateItems();
	}
	
	/**
	 * Rebuilds every entry from scratch, in a fixed order: downloads, storage root, the two
	 * messaging-app download folders, then accounts in the order getAccounts returns them. The
	 * storage root sorts by name and the others by time. Paths are not checked for existence.
	 */
	private void updateItems() {
		final Context context = getActivity();
		final List<FolderItem> items = new ArrayList<FolderItem>();
		FolderItem downloads = new FolderItem(
				context.getString(R.string.folder_download), 
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
				R.drawable.ic_account_downloads, 
				FolderType.File, 
				FolderOrder.TIME);
		items.add(downloads);
		
		FolderItem sdcard = new FolderItem(
				context.getString(R.string.folder_local), 
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				R.drawable.ic_account_sdcard, 
				FolderType.File, 
				FolderOrder.NAME);
		items.add(sdcard);
		
		FolderItem weixin = new FolderItem(
				context.getString(R.string.folder_weixin),
				new File(Environment.getExternalStorageDirectory(), 
						"Tencent/MicroMsg/Download").getAbsolutePath(),
				R.drawable.ic_account_wechat,
				FolderType.File,
				FolderOrder.TIME);
		items.add(weixin);
		
		FolderItem qq = new FolderItem(
				context.getString(R.string.folder_qq),
				new File(Environment.getExternalStorageDirectory(),
						"Tencent/QQfile_recv").getAbsolutePath(),
				R.drawable.ic_account_qq,
				FolderType.File,
				FolderOrder.TIME);
		items.add(qq);
		
		// Mail entries keep the account's mail address where file entries keep a path. onItemClick
		// passes that address on as the key for the mail content screen.
		EmailAccountManager eam = DAOFactory.getEmailAccountManager(context);
		for (EmailAccount account : eam.getAccounts()) {
			int icon = EmailAccount.getAccountIcon(account);
			FolderItem item = new FolderItem(
					account.nickname, 
					account.mailAddress,
					icon,
					FolderType.Mail,
					FolderOrder.TIME);
			items.add(item);
		}
		
		// Clearing first makes repeated broadcasts replace the entries instead of appending
		// duplicates.
		adapter.clear();
		adapter.addAll(items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.folder_list, container, false);
		
		folderListView = (ListView)root.findViewById(R.id.folder_list_main);
		folderListView.setAdapter(adapter);
		folderListView.setOnItemClickListener(this);

		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FolderItem item = (FolderItem)parent.getItemAtPosition(position);
		
		// Two-pane shows content beside the list; otherwise a full-screen activity opens. File
		// entries hand over the whole FolderItem, while mail entries hand over only the address
		// string.
		if (isTwoPane) {
			if (item.getType() == FolderType.File) {
				FolderContentFragment fragment = 
						FolderContentFragment.create(
								FileWrapper.create(
										new File(item.getFolder())
										), 
								item.getDefaultOrder());
				setContentFragment(fragment);
			} else if (item.getType() == FolderType.Mail) {
				FolderMailContentFragment fragment = FolderMailContentFragment.create(item.getFolder());
				setContentFragment(fragment);
			}
		} else {
			if (item.getType() == FolderType.File) {
				Intent intent = new Intent(getActivity(), FolderContentActivity.class); 
				intent.putExtra(FolderContentActivity.EXTRA_FOLDER, item);
				startActivity(intent);
			} else if (item.getType() == FolderType.Mail) {
				Intent intent = new Intent(getActivity(), FolderMailContentActivity.class);
				intent.putExtra(FolderMailContentActivity.EXTRA_FOLDER_MAIL, item.getFolder());
				startActivity(intent);
			}
		}
	}

	@Override
	protected int getContentLayoutID() {
		return CONTAINER_ID;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered on the host activity, so onDestroy must unregister from that same activity.
		getActivity().registerReceiver(
				emailAccountReceiver, 
				new IntentFilter("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ACCOUNTS"));
		setHasOptionsMenu(true);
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
		// Analytics pause and stop are reported before super, mirroring start and resume, which
		// are reported after it.
		Analytics.onFragmentPause(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Analytics.onFragmentStop(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(emailAccountReceiver);
		super.onDestroy();
	}
	
	/**
	 * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout and never
	 * uses the default one.
	 */
	private static class FolderItemAdapter extends ArrayAdapter<FolderItem> {
		public FolderItemAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View reuse, ViewGroup parent) {
			Context context = parent.getContext();
			FolderItem fld = getItem(position);
			
			// Recycled rows keep their inflated layout; only the icon and name are rebound for the
			// new position.
			if (reuse == null) {
				reuse = LayoutInflater.from(context).inflate(R.layout.folder_item, parent, false);
			}
			ImageView icon = (ImageView)reuse.findViewById(R.id.folder_icon);
			TextView folderName = (TextView)reuse.findViewById(R.id.folder_name);
			
			icon.setImageResource(fld.getIcon());
			folderName.setText(fld.getName());
			return reuse;
		}
	}
}
