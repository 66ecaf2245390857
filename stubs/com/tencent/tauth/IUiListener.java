/*
 * Plain stand-in for the Tencent QQ share SDK (not served by any Maven repository). Sharing hands
 * the title, summary and link to the QQ app with an ACTION_SEND text intent when it is installed.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
