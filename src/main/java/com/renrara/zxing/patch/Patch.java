package com.renrara.zxing.patch;

/**
 * clean/fix some code in zxing core.jar.
 *
 */
public class Patch {

	/**
	 * Fixed line separator, independent of the platform.
	 */
	public static String lineSeparator() {
		// Always a line feed, whatever platform this runs on.
		return "\n";
	}
	
	/**
	 * @see java.lang.String#isEmpty()
	 */
	public static boolean isEmpty(String str) {
		// Like String.isEmpty, this throws on null.
		return str.length() == 0;
	}
}
