/*
 * Combines the general, page-navigation and touch contracts for PDF documents and adds no methods
 * of its own.
 */
package com.renrara.sdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface PDFController extends DocumentViewController, PageViewController, TouchEventController {

}
