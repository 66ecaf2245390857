/*
 * Receives the outcome of DocumentViewController.loadFile: progress updates, completion, an error
 * with its message and cause, or a wrong-password notice.
 */
package com.renrara.sdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface LoadListener {
	void onDocumentLoaded();
	void onProgressChanged(int progress);
	void onError(String message, Throwable exception);
	void onWrongPassword();
}
