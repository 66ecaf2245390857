/*
 * Plain stand-in for the Baidu mobile statistics SDK (not served by any Maven repository).
 * It logs what it is given with android.util.Log and sends nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	private static String appKey;
	private static String appChannel;
	private static boolean debugOn;

	public static void setAppKey(String key) {
		appKey = key;
		log("setAppKey " + key);
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		appChannel = channel;
		// The saveChannel flag is only logged and the channel is kept just in memory, so nothing
		// is stored for later launches.
		log("setAppChannel " + channel + " save=" + saveChannel);
	}

	public static void setDebugOn(boolean on) {
		debugOn = on;
	}

	public static void onResume(Context context) {
		log("onResume " + name(context));
	}

	public static void onResume(Fragment fragment) {
		log("onResume " + name(fragment));
	}

	public static void onPause(Context context) {
		log("onPause " + name(context));
	}

	public static void onPause(Fragment fragment) {
		log("onPause " + name(fragment));
	}

	public static void onPageStart(Context context, String pageName) {
		log("onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		log("onPageEnd " + pageName);
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		log("onEvent " + eventId + " label=" + label + " acc=" + acc);
	}

	private static String name(Object o) {
		return o == null ? "null" : o.getClass().getName();
	}

	private static void log(String message) {
		if (debugOn) {
			Log.d(TAG, "[" + appKey + "/" + appChannel + "] " + message);
		} else {
			Log.v(TAG, message);
		}
	}
}
