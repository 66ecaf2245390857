/*
 * Fills one text view from the package info, finishes on the action bar's up arrow, and reports
 * each lifecycle step to Analytics.
 */
package com.renrara.fjds;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.utils.SystemUtil;

/**
 * Shows the app name and the installed version.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.about);

		PackageInfo info = SystemUtil.getPackageInfo(this);
		TextView text = (TextView) findViewById(R.id.about_text);
		// Two lines: the app name, then app_version formatted with versionName.
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.app_version, info.versionName));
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
		// Pause and stop report before calling super, while start and resume report after it, so
		// the pairs nest.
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
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
