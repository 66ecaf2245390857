/*
 * Plain stand-in for the Google Analytics SDK v3 for Android (not served by any Maven repository).
 * Hits are built and logged with android.util.Log; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

/** Describes an exception as its class and message, with the thread it was thrown on. */
public class StandardExceptionParser implements ExceptionParser {

	/**
	 * Both arguments are ignored; the real parser uses them to choose the reported stack frame.
	 */
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	@Override
	public String getDescription(String threadName, Throwable t) {
		StringBuilder sb = new StringBuilder(t.getClass().getSimpleName());
		if (t.getMessage() != null) {
			sb.append(" (").append(t.getMessage()).append(')');
		}
		if (threadName != null) {
			sb.append("; Thread: ").append(threadName);
		}
		return sb.toString();
	}
}
