/*
 * Plain stand-in for the Tencent QQ share SDK (not served by any Maven repository). Sharing hands
 * the title, summary and link to the QQ app with an ACTION_SEND text intent when it is installed.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
