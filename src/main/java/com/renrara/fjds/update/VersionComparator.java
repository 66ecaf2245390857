/*
 * Decides whether a server version counts as an update to the current one.
 */
package com.renrara.fjds.update;

public interface VersionComparator {
	public boolean hasUpdate(VersionInfomation serverVersion,
			VersionInfomation currentVersion);
}
