/*
 * Carries a checked failure through code that cannot declare it, keeping it as the cause.
 */
package com.renrara.doc.drawing;

/**
 * Unchecked wrapper for a failure inside the document SDK.
 */
public class SdkRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SdkRuntimeException(Throwable cause) {
		super(cause);
	}
}
