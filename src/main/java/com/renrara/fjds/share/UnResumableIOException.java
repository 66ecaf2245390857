/*
 * Marks an IOException after which resuming cannot help; ResumableUpload reports it with retryable
 * false and no resume context, while plain IOExceptions stay retryable.
 */
package com.renrara.fjds.share;

import java.io.IOException;

public class UnResumableIOException extends IOException {

	private static final long serialVersionUID = 1572565895932398013L;

	public UnResumableIOException() {
		super();
	}

	public UnResumableIOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnResumableIOException(String detailMessage) {
		super(detailMessage);
	}

	public UnResumableIOException(Throwable throwable) {
		super(throwable);
	}

}
