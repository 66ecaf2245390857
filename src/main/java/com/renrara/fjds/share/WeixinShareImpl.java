/*
 * Shares a title and link as plain text with the app in WEIXIN_PACKAGE, through an ACTION_SEND
 * intent limited to that package. getInstance keeps one instance and replaces its context with the
 * application context on every call. isSupport uses that context to check the package is
 * installed, and WeixinTimelineShareImpl reuses the constant and isInstalled.
 */
package com.renrara.fjds.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renrara.fjds.R;

public class WeixinShareImpl extends AppShare {
	static final String WEIXIN_PACKAGE = "com.tencent.mm";

	private static WeixinShareImpl INSTANCE = null;

	private Context context;

	public static WeixinShareImpl getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new WeixinShareImpl();
		}
		// The current application context answers isSupport.
		INSTANCE.context = context.getApplicationContext();

		return INSTANCE;
	}

	private WeixinShareImpl() {
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * becomes false.
	 */
	static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean isSupport() {
		return isInstalled(context, WEIXIN_PACKAGE);
	}

	@Override
	public void share(Activity context, String title, String url) {
		// The WeChat app takes the text through its own ACTION_SEND handler.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The package itself picks which of its activities takes the intent. If none matches,
		// startActivity throws, the exception is only logged, and the share ends with nothing
		// shown.
		sendIntent.setPackage(WEIXIN_PACKAGE);
		// The text is share_item_sms_text filled with the title first and the url second.
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_item_sms_text, title, url));
		try {
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
