/*
 * Platforms an app can report; each carries the lower-case name that is sent to the update server
 * as the os form field.
 */
package com.renrara.fjds.update;

public enum Platform {
	ANDROID("android"), IOS("ios"), WEBOS("webos");

	public String getPlatformName() {
		return platformName;
	}

	private Platform(String platformName) {
		this.platformName = platformName;
	}

	private String platformName;
}
