/*
 * Hosts the folder browser. On first creation it reads a `FolderItem` extra and installs a root
 * `FolderContentFragment` for that folder and its default order. It reports each lifecycle step to
 * `Analytics` and makes Up behave like Back.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.renrara.fjds.analytics.Analytics;

import java.io.File;

public class FolderContentActivity extends ActionBarActivity {
	public static final String EXTRA_FOLDER = "folder";
	private static final String TAG_FOLDER_CONTENT = "FOLDER_CONTENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_content_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FolderItem item = getIntent().getParcelableExtra(EXTRA_FOLDER);

		// On recreation the fragment manager restores the existing fragment, so adding another
		// would duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment = FolderContentFragment.create(FileWrapper.create(new File(item.getFolder())), item
					.getDefaultOrder());

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
		// `Analytics` runs after `super` on start and resume, but before `super` on pause and
		// stop.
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
			// Back first pops subfolder fragments from the back stack, so Up climbs one level at a
			// time.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
