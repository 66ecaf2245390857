package com.renrara.sdk.beta;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Interface to retrieve the click events related to comments.
 */
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface WordCommentListener {

	/**
	 * Receives the clicked comments, each one given as a string array.
	 */
	public void onCommentClick(List<String[]> comments);
}
