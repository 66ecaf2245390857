/*
 * Callback contract for clicks on footnotes or endnotes, with integer constants for the note
 * types.
 */
package com.renrara.sdk.beta;

import android.util.SparseArray;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Interface to retrieve the click events related to footnotes/endnotes.
 */
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface WordNoteListener {

	/**
	 * Interface fields are implicitly public static final, so this one is as visible as the two
	 * below despite lacking the modifier.
	 */
	static final int TYPE_INVALID_NOTE = 0;
	public static final int TYPE_FOOTNOTE = 1;
	public static final int TYPE_ENDNOTE = 2;

	public void onNoteClick(SparseArray<String> sparseArray);
}
