/*
 * Main screen with three pages in a ViewPager, each mirrored by an action bar tab. Page changes
 * select the matching tab and rebuild the options menu, and tab selection moves the pager. On
 * creation the activity binds SyncService and EmailSyncService with one shared connection. It also
 * listens for the BOARDCAST_UPDATE broadcast to switch the settings icon when a stored update
 * version is newer than the installed versionCode. Back goes first to the current page's own
 * handler, then to that page's child back stack, and otherwise needs a second press within
 * CONFIRM_EXIT_TIME to exit.
 */
package com.renrara.fjds;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.utils.SystemUtil;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * Window in milliseconds. A press at t=0 shows the toast, a second press at t=1500 exits, and
	 * a second press at t=2500 shows the toast again and restarts the window.
	 */
	private static final int CONFIRM_EXIT_TIME = 2000;

	private ViewPager pager;
	/**
	 * Read by onPrepareOptionsMenu to pick the settings icon.
	 */
	private boolean settingGotNew;

	/**
	 * Both callbacks are empty. Binding with BIND_AUTO_CREATE creates the two services and keeps
	 * them bound until unbindService in onDestroy.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	/**
	 * Re-reads the update preference with notify set to true, so the menu is rebuilt if the flag
	 * changed.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSettingNotify(true);
		}
	};

	/**
	 * Starting at 0 makes the first Back press always show the toast, because now - 0 is far above
	 * 2000.
	 */
	private long lastExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// notify is false because the menu does not exist yet. The field set here is read when the
		// menu is first prepared.
		updateSettingNotify(false);
		
		// Setup action bar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if (getResources().getBoolean(R.bool.is_large)) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		} else {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		FolderListPagerAdapter adapter = new FolderListPagerAdapter(this,
				getSupportFragmentManager());

		// With three pages the limit set below is 2, so from any page the other two stay attached.
		pager = (ViewPager) findViewById(R.id.fragment_folder_list_container);
		// Keep every page alive off screen
		pager.setOffscreenPageLimit(adapter.getCount() - 1);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
				
				// Notify dynamic item
				invalidateOptionsMenu();
			}
		});

		// Tabs are added after the pager is set up because adding the first tab selects it and
		// calls onTabSelected, which uses pager.
		for (int i = 0; i < adapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i))
					.setTabListener(this));
		}
		
		Intent syncService = new Intent(this, SyncService.class);
		Intent emailService = new Intent(this, EmailSyncService.class);
		// Both bindings share serviceConnection, which is passed to unbindService in onDestroy.
		bindService(syncService, serviceConnection, BIND_AUTO_CREATE);
		bindService(emailService, serviceConnection, BIND_AUTO_CREATE);

		registerReceiver(updateReceiver, new IntentFilter(
				"com.renrara.fjds.AppIntent.BOARDCAST_UPDATE"));
	}

	private void updateSettingNotify(boolean notify) {
		// A missing "update.have.version" key reads as 0, which is never newer. A stored 12 with
		// versionCode 11 sets the flag.
		SharedPreferences pref = getSharedPreferences(
				"preferences.xml", Context.MODE_PRIVATE);
		
		PackageInfo pi = SystemUtil.getPackageInfo(this);
		int versionCode = pi.versionCode;
		
		boolean gn = pref.getInt("update.have.version", 0) > versionCode;
		
		// The menu is only invalidated when the flag actually changes.
		if (settingGotNew != gn) {
			settingGotNew = gn;
			
			if (notify) {
				invalidateOptionsMenu();
			}
		}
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
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		unbindService(serviceConnection);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem setting = menu.findItem(R.id.action_settings);
		if (setting != null) {
			if (settingGotNew) {
				setting.setIcon(R.drawable.ic_home_settings_new);
			} else {
				setting.setIcon(R.drawable.ic_home_settings);
			}
		}
		
		if (pager != null) {
			MenuItem fileSort = menu.findItem(R.id.action_sort);
			MenuItem mailSort = menu.findItem(R.id.action_mail_sort);
			MenuItem typeSort = menu.findItem(R.id.action_type_sort);
			
			// Page indices follow getPageTitle: 0 browser, 1 folder, 2 type. Page 1 shows the file
			// and mail sort items, page 2 shows only type sort, and page 0 hides all three. Each
			// lookup is null-checked in case the inflated menu lacks that item.
			int position = pager.getCurrentItem();
			
			if (position == 1) {
				if (fileSort != null) {
					fileSort.setVisible(true);	
				}
				if (mailSort != null) {
					mailSort.setVisible(true);
				}
				if (typeSort != null) {
					typeSort.setVisible(false);
				}
				
			} else if (position == 2) {
				if (fileSort != null) {
					fileSort.setVisible(false);	
				}
				if (mailSort != null) {
					mailSort.setVisible(false);
				}
				if (typeSort != null) {
					typeSort.setVisible(true);
				}
				
			} else {
				if (fileSort != null) {
					fileSort.setVisible(false);	
				}
				if (mailSort != null) {
					mailSort.setVisible(false);
				}
				if (typeSort != null) {
					typeSort.setVisible(false);
				}
				
			}
			
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
		// Returns true for the two handled items and leaves any other item to the superclass.
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			
		} else if (id == R.id.action_email_account) {
			Intent intent = new Intent(this, EmailAccountActivity.class);
			startActivity(intent);
			
		} else {
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab-to-pager direction of the sync. onPageSelected covers pager-to-tab.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onBackPressed() {
		
		// Detect if we must handle Back button by the backstack
		if (pager != null) {
			// getItem returns the fragments array entries, which instantiateItem has replaced with
			// the attached instances, so this is the page on screen and not a fresh object.
			Fragment current = ((FolderListPagerAdapter) pager.getAdapter())
					.getItem(pager.getCurrentItem());
			if (current != null) {
				
				boolean bpHandle = false;
				if (BackPressedSupport.class.isInstance(current)) {
					BackPressedSupport bp = (BackPressedSupport) current;
					// true means the page consumed Back and nothing else happens.
					bpHandle = bp.onBackPressed();
				}
				
				if (bpHandle) {
					return;
				}

				// Pops one entry from the page's nested back stack before falling through to the
				// exit check.
				FragmentManager fm = current.getChildFragmentManager();
				if (fm.getBackStackEntryCount() > 0) {
					fm.popBackStack();
					return;
				}
			}
		}

		// A second press within 2000 ms of the last recorded press exits. Otherwise the press time
		// is recorded and the toast shown.
		long now = System.currentTimeMillis();
		if (now - lastExitTime < CONFIRM_EXIT_TIME) {
			// Completely exit
			super.onBackPressed();
		} else {
			lastExitTime = now;
			Toast.makeText(this, R.string.main_comform_exit,
					Toast.LENGTH_SHORT).show();
		}
	}

	private static class FolderListPagerAdapter extends FragmentPagerAdapter {

		private Context context;

		/**
		 * Built once per adapter. instantiateItem puts in their place the pages the fragment
		 * manager restored, so getItem returns the pages shown.
		 */
		private Fragment[] fragments = new Fragment[] {
				new TabBrowserFragment(), new FolderListFragment(),
				new FolderTypeListFragment() };

		public FolderListPagerAdapter(Context context, FragmentManager fm) {
			super(fm);

			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			fragments[position] = (Fragment) super.instantiateItem(container, position);
			return fragments[position];
		}

		@Override
		public int getCount() {
			// The length of 3 drives the tab count and the offscreen page limit.
			return fragments.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			
			String title; 
			if (position == 0) {
				title = context.getString(R.string.main_tab_browser);
			} else if (position == 1) {
				title = context.getString(R.string.main_tab_folder);
			} else if (position == 2) {
				title = context.getString(R.string.main_tab_type);
			} else {
				// Only positions 0 to 2 have titles. Adding a page needs a matching branch here or
				// tab setup throws.
				throw new IllegalArgumentException();
			}
			
			return title;
		}

	}
}
