package com.renrara.fjds;

/**
 * A page of MainActivity that handles Back itself.
 */
public interface BackPressedSupport {

	/**
	 * @return true when the key was used
	 */
	boolean onBackPressed();
}
