/*
 * Describes the running Android app from its own PackageInfo, which is read once in the
 * constructor. The version code and package name come from that snapshot. The platform version is
 * the SDK level as text, for example "19".
 */
package com.renrara.fjds.update.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renrara.fjds.update.ApplicationInfomation;

public class AndroidInfomation extends AndroidInfomationBase {
	public static ApplicationInfomation create(Context context) {
		return new AndroidInfomation(context);
	}

	protected AndroidInfomation(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flags 0 requests no extra data. If the app's own package is not found, the error is
			// rethrown unchecked, and the update task's catch handles it.
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getVersionCode() {
		return packInfo.versionCode;
	}

	@Override
	public String getPackageName() {
		return packInfo.packageName;
	}

	@Override
	public String getPlatformVersion() {
		return Integer.toString(Build.VERSION.SDK_INT);
	}
	
	protected PackageInfo packInfo;
}
