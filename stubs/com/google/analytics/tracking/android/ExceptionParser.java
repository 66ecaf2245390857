/*
 * Plain stand-in for the Google Analytics SDK v3 for Android (not served by any Maven repository).
 * Hits are built and logged with android.util.Log; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {

	String getDescription(String threadName, Throwable t);
}
