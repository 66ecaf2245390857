/*
 * Looks up the running app's own PackageInfo through the context's PackageManager, using the
 * context's package name and no flags, and turns the checked name-not-found exception into an
 * unchecked IllegalStateException.
 */
package com.renrara.fjds.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SystemUtil {

	/**
	 * The app's own package info. The app is always installed, so a missing package is a bug and
	 * is thrown unchecked.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
