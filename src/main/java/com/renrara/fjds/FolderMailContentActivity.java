/*
 * Hosts the attachment list of one email account on a single-pane screen. It reads the mail
 * address from the launching intent and places a FolderMailContentFragment in the container on
 * first creation only. The up arrow behaves like the back key.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.renrara.fjds.analytics.Analytics;

public class FolderMailContentActivity extends ActionBarActivity {
	
	/**
	 * FolderListFragment stores the account's mail address under this key.
	 */
	public static final String EXTRA_FOLDER_MAIL = "mailAddress";
	
	private static final String TAG_FOLDER_CONTENT = "FOLDER_CONTENT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_content_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		String mailAddress = getIntent().getStringExtra(EXTRA_FOLDER_MAIL);
		
		// After recreation the fragment manager restores the tagged fragment itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = FolderMailContentFragment.create(mailAddress);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.folder_list_content_container, fragment, TAG_FOLDER_CONTENT);
			ft.commit();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Going through onBackPressed keeps normal back handling, unlike
			// FolderTypeContentActivity, which calls finish.
			onBackPressed();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
