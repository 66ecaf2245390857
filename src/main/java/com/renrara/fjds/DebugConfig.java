/*
 * Static logging helpers under one tag, plus one helper that also sends the error to Analytics.
 */
package com.renrara.fjds;

import android.content.Context;
import android.util.Log;

import com.renrara.fjds.analytics.Analytics;

/**
 * The app's log, all under one tag.
 */
public class DebugConfig {

	private static final String TAG = "fjds";

	public static void e(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * msg may be null, then the throwable alone is logged.
	 */
	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg == null ? String.valueOf(t) : msg, t);
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}

	/**
	 * Logs the exception and reports it through Analytics.
	 */
	public static void postAndLogError(Context context, Exception e) {
		// A null message makes e log the exception's own text.
		e(null, e);
		Analytics.trackException(context, e);
	}
}
