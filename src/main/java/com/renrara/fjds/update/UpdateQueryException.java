/*
 * Checked exception that carries every failure of an update query, from network errors to a
 * non-zero server result code; the constructors only pass their arguments on to Exception.
 */
package com.renrara.fjds.update;

public class UpdateQueryException extends Exception {

	public UpdateQueryException() {
		super();
	}

	public UpdateQueryException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UpdateQueryException(String detailMessage) {
		super(detailMessage);
	}

	public UpdateQueryException(Throwable throwable) {
		super(throwable);
	}

	private static final long serialVersionUID = -3961695594524232324L;

}
