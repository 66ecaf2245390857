/*
 * An integer version code shared by server answers and the local app, so both can be compared the
 * same way.
 */
package com.renrara.fjds.update;

public interface VersionInfomation {
	public int getVersionCode();
}
