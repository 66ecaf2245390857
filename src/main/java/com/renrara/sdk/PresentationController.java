/*
 * Presentation controller combining the document, page and touch contracts. It adds three calls
 * that choose horizontal, vertical or automatic page-flip direction.
 */
package com.renrara.sdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface PresentationController extends DocumentViewController, PageViewController, TouchEventController {
	void setHorizontallyFlipPage();

	void setVerticallyFlipPage();

	void setAutoDirectionFlipPage();
}
