/*
 * True only when the active network is Wi-Fi and connected; a missing connectivity service or no
 * active network both give false.
 */
package com.renrara.fjds.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * True when the active network is Wi-Fi and connected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}
}
