/*
 * Shows the app version on a splash screen and may start a background update check that is not
 * awaited. It then sends the user to the help screen when the stored help version differs, and
 * otherwise to MainActivity after an optional wait. An update check runs at most once per 24 hours
 * and is skipped when a newer version is already known. The 3-second wait is applied only when
 * more than 3 days have passed since the last timed showing.
 */
package com.renrara.fjds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.update.UpdateCheckerTask;
import com.renrara.fjds.update.UpdateInfomation;
import com.renrara.fjds.utils.SystemUtil;

public class SplashActivity extends Activity
{

	private final Handler handler = new Handler();
	/**
	 * Opens MainActivity and finishes the splash so back does not return to it; it is run through
	 * the handler so the start can be delayed.
	 */
	private final Runnable callback = new Runnable() {
		@Override
		public void run()
		{
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		PackageInfo info = SystemUtil.getPackageInfo(this);
		String versionName = info.versionName;
		String versionText = getString(R.string.app_version, versionName);
		TextView versionView = (TextView) findViewById(R.id.splash_version_name);
		versionView.setText(versionText);

		checkUpdateIfNeeded();

		startMain();
	}

	private void checkUpdateIfNeeded()
	{
		final SharedPreferences prefs = getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
		PackageInfo info = SystemUtil.getPackageInfo(this);
		int versionCode = info.versionCode;

		// A missing value reads as 0, so on a fresh install the time check always runs next.
		boolean gotNew = prefs.getInt("update.have.version", 0) > versionCode;
		if (!gotNew)
		{
			final long lastCheckTime = prefs.getLong("update.last.check", 0);
			final long now = System.currentTimeMillis();
			// A last-check time of 0 makes the difference the whole current time, so the first
			// launch always checks.
			if ((now - lastCheckTime) > 86400000L) // interval bigger than 24 hours, then check for update.
			{
				new UpdateCheckerTask() {

					@Override
					protected void onPostExecute(UpdateInfomation result)
					{
						if (result != null)
						{
							prefs.edit().putInt("update.have.version", result.getVersionCode()).commit();
							Intent intent = new Intent("com.renrara.fjds.AppIntent.BOARDCAST_UPDATE");
							sendBroadcast(intent);
						}
						// Stored even when no update was found, which throttles the next automatic
						// check for 24 hours.
						prefs.edit().putLong("update.last.check", now).commit();
					}
				}.execute(this);
			}
		}
	}

	private void startMain()
	{
		SharedPreferences prefs = getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
		int lastHelpVersion = prefs.getInt("help.last.version", 0);
		if (lastHelpVersion != HelpActivity.VERSION)
		{
			// Saved before launching the help screen, so it appears once per HelpActivity.VERSION
			// and later launches take the other branch.
			prefs.edit().putInt("help.last.version", HelpActivity.VERSION).commit();
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra(HelpActivity.ENABLE_ENTRY_BUTTON, true);
			startActivity(intent);
			finish();
		}
		else
		{
			final long lastShowTime = prefs.getLong("splash.last.show", 0);
			final long now = System.currentTimeMillis();
			int delay = 0;
			// Example: last shown 2 days ago gives a delay of 0 and the timestamp is left alone; 4
			// days ago gives a 3000 ms wait and resets the timestamp.
			if ((now - lastShowTime) > 259200000L) // more than 3 days. show it and wait a moment.
			{
				delay = 3000;
				prefs.edit().putLong("splash.last.show", now).commit();
			}
			handler.postDelayed(callback, delay);
		}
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
	protected void onDestroy()
	{
		// Drops a pending callback, so leaving during the wait does not start MainActivity
		// afterwards.
		handler.removeCallbacks(callback);
		super.onDestroy();
	}
}
