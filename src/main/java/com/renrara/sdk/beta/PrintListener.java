package com.renrara.sdk.beta;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Callback method for print tasks.
 * @see com.renrara.sdk.DocumentViewController#printPageAsImages(java.util.List, int, int, int, boolean, int, java.io.File, String, PrintListener)
 */
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface PrintListener {

	/**
	 * Callback method of print tasks, called when the progress changed.
	 * @param pagesDone number of pages printed so far
	 */
	public void onProgressChanged(int pagesDone);
}
