package com.renrara.sdk.beta;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMemberNames;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Interface which provides the statistics of a Word document, such as the number of characters, words
 *
 */
@Keep
@KeepPublicClassMemberNames
@KeepPublicClassMembers
public interface WordDocumentStatistics {

	/**
	 * Get number of section of this document.
	 */
	public int getNumSections();

	/**
	 * Get number of paragraphs of this document.
	 */
	public int getNumParagraphs();

	/**
	 * Get number of words of this document.
	 */
	public int getNumWords();

	/**
	 * Get number of characters of this document including spaces.
	 */
	public int getNumCharsWithSpaces();

	/**
	 * Get number of characters of this document excluding spaces.
	 */
	public int getNumCharsNoSpaces();
}
