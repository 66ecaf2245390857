/*
 * Plain stand-in for the Tencent QQ share SDK (not served by any Maven repository). Sharing hands
 * the title, summary and link to the QQ app with an ACTION_SEND text intent when it is installed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * Ignores appId, which the real SDK registers with QQ.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", QQ_PACKAGE));
			return;
		}

		StringBuilder text = new StringBuilder();
		append(text, params.getString("title"));
		append(text, params.getString("summary"));
		append(text, params.getString("targetUrl"));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-2, "QQ cannot share text", QQ_PACKAGE));
			return;
		}
		// Reports completion once QQ starts, with null; the real SDK reports after QQ returns its
		// result.
		listener.onComplete(null);
	}

	private static void append(StringBuilder text, String part) {
		if (part != null) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(part);
		}
	}
}
