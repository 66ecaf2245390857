/*
 * Plain stand-in for the Google Analytics SDK v3 for Android (not served by any Maven repository).
 * Hits are built and logged with android.util.Log; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GAV3";

	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Keeps a field for every later hit; a null value clears it. */
	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	/** Logs the hit: the tracker's fields overlaid with the given ones. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		Log.d(TAG, "send " + trackingId + " " + hit);
	}
}
