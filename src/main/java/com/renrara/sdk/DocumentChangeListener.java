/*
 * Single no-argument callback for document changes, installed through
 * WordViewController.setDocumentChangeListener.
 */
package com.renrara.sdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface DocumentChangeListener {
	public void onDocumentChanged();
}
