/*
 * Hosts the settings layout, turning on up navigation and using the layout's toolbar as the action
 * bar when one exists. Each lifecycle step is reported to Analytics: after the superclass call on
 * start and resume, before it on pause and stop.
 */
package com.renrara.fjds;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.renrara.fjds.analytics.Analytics;

public class SettingActivity extends ActionBarActivity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.setting);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Analytics.onActivityStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Analytics.onActivityResume(this);
	}

	@Override
	protected void onPause()
	{
		Analytics.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		Analytics.onActivityStop(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		int itemId = item.getItemId();
		// The action bar's up arrow just finishes this activity, so the user returns to whatever
		// screen launched it.
		if (itemId == android.R.id.home)
		{
			finish();
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
