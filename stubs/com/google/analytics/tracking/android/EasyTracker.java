/*
 * Plain stand-in for the Google Analytics SDK v3 for Android (not served by any Maven repository).
 * Hits are built and logged with android.util.Log; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** Tracks activity screens: activityStart sends an app view named after the activity. */
public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
		// The tracking id is fixed to "EasyTracker"; the real EasyTracker reads it from the
		// analytics.xml resource.
		super("EasyTracker");
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		set("&cd", activity.getClass().getName());
		send(MapBuilder.createAppView().build());
	}

	public void activityStop(Activity activity) {
		set("&cd", null);
	}
}
