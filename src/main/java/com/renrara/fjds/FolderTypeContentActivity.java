/*
 * Hosts the file list for one document type on its own screen. The DocumentFileType comes from the
 * intent as a Serializable extra, and the fragment is added only on first creation. After that the
 * fragment manager restores it. The up arrow finishes the activity.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.office.DocumentFileType;

public class FolderTypeContentActivity extends ActionBarActivity {
	public static final String EXTRA_TYPE = "type";
	/**
	 * Tag of the hosted fragment, which the fragment manager uses to find it again after
	 * recreation.
	 */
	private static final String TAG_FOLDER_CONTENT = "APP_CONTENT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_type_content_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Serializable extras come back as Object and need this cast. The value is forwarded
		// unchanged to the fragment's arguments.
		DocumentFileType docType = (DocumentFileType)getIntent().getSerializableExtra(EXTRA_TYPE);
		
		// On recreation the restored fragment is already in place, so adding another would
		// duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment = FolderTypeContentFragment.create(docType);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.folder_type_list_content_container, fragment, TAG_FOLDER_CONTENT);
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
			// finish closes this screen directly instead of running back-key handling.
			finish();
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
