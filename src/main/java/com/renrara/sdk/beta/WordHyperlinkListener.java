package com.renrara.sdk.beta;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Interface to retrieve the click events related to hyperlinks.
 */
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface WordHyperlinkListener {

	/**
	 * Called with the link text of the clicked hyperlink.
	 */
	public void onHyperlinkClick(String link);
}
