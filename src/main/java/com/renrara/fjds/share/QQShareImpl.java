/*
 * Shares a title and URL to the QQ app through the Tencent SDK. One instance is created lazily; it
 * keeps the application context for the install check and the SDK handle built at construction for
 * sending each share.
 */
package com.renrara.fjds.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renrara.fjds.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareImpl extends AppShare {
	private static final String APP_ID = "YOUR_QQ_APP_ID";

	private static QQShareImpl INSTANCE = null;

	private Tencent api;

	private Context context;
	
	public static QQShareImpl getInstance(Context context) {
		if (INSTANCE == null) {
			// Passing the application context keeps the static instance from holding on to the
			// first caller's activity.
			INSTANCE = new QQShareImpl(context.getApplicationContext());
		}

		return INSTANCE;
	}

	private QQShareImpl(Context context) {
		api = Tencent.createInstance(APP_ID, context);
		this.context = context;
	}

	@Override
	public boolean isSupport() {
		// Reuses WeixinShareImpl's install check with the package name com.tencent.mobileqq.
		return WeixinShareImpl.isInstalled(context, "com.tencent.mobileqq");
	}

	@Override
	public void share(Activity context, String title, String url) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		// The summary is a fixed resource string, unlike the title and URL that the caller passes
		// in.
		params.putString("summary", context.getString(R.string.share_item_qq_text));
		params.putString("targetUrl", url);
		params.putString("imageUrl", "http://share-logo.example/logo.png");

		api.shareToQQ(context, params, new IUiListener() {

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onCancel() {
			}

		});
	}

}
