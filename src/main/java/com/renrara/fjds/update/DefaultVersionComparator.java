/*
 * Reports an update only when the server's version code is strictly greater than the current one:
 * 12 against 11 gives true, and 11 against 11 gives false.
 */
package com.renrara.fjds.update;

public class DefaultVersionComparator implements VersionComparator {
	public static DefaultVersionComparator createInstance() {
		return new DefaultVersionComparator();
	}

	@Override
	public boolean hasUpdate(VersionInfomation serverVersion,
			VersionInfomation currentVersion) {
		return serverVersion.getVersionCode() > currentVersion.getVersionCode();
	}

}
