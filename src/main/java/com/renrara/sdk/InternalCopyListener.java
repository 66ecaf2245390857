/*
 * Callback that receives copied text, declared non-null. Word and workbook controllers accept it
 * through setInternalCopyListener.
 */
package com.renrara.sdk;

import javax.annotation.Nonnull;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface InternalCopyListener {
	void onCopy(@Nonnull String text);
}
