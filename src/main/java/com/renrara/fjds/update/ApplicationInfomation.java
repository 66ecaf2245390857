/*
 * Describes the local app for an update query: its package, locale, platform and platform version,
 * plus the version code it inherits.
 */
package com.renrara.fjds.update;

import java.util.Locale;

public interface ApplicationInfomation extends VersionInfomation{
	public String getPackageName();
	public Locale getLocale();
	public Platform getPlatform();
	public String getPlatformVersion();
}
