/*
 * Android parts shared by the app descriptions: the locale is the JVM default at the time of each
 * call, and the platform is always ANDROID.
 */
package com.renrara.fjds.update.platform;

import com.renrara.fjds.update.ApplicationInfomation;
import com.renrara.fjds.update.Platform;

import java.util.Locale;

public abstract class AndroidInfomationBase implements ApplicationInfomation {

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public Platform getPlatform() {
		return Platform.ANDROID;
	}

}
