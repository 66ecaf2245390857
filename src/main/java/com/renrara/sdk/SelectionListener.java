/*
 * No-argument callback for selection changes, installed through
 * WordViewController.setSelectionListener.
 */
package com.renrara.sdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface SelectionListener {
	public void onSelectionChanged();
}
