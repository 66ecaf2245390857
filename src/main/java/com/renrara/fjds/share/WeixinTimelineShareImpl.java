/*
 * Sends a title and link to one named activity in the WEIXIN_PACKAGE app, instead of letting the
 * package pick its handler. Like WeixinShareImpl it is a single lazily made instance whose context
 * is replaced with the application context on every getInstance call.
 */
package com.renrara.fjds.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renrara.fjds.R;

public class WeixinTimelineShareImpl extends AppShare {
	private static WeixinTimelineShareImpl INSTANCE = null;

	private Context context;

	public static WeixinTimelineShareImpl getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new WeixinTimelineShareImpl();
		}
		// The current application context answers isSupport.
		INSTANCE.context = context.getApplicationContext();

		return INSTANCE;
	}

	private WeixinTimelineShareImpl() {
	}

	@Override
	public boolean isSupport() {
		// Only the package is checked, not whether the named activity exists in it.
		return WeixinShareImpl.isInstalled(context, WeixinShareImpl.WEIXIN_PACKAGE);
	}

	@Override
	public void share(Activity context, String title, String url) {
		// The timeline screen of the WeChat app takes the text as an ACTION_SEND.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// An explicit component: if no activity of that class exists, startActivity throws
		// ActivityNotFoundException, which is only logged.
		sendIntent.setComponent(new ComponentName(WeixinShareImpl.WEIXIN_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_item_sms_text, title, url));
		try {
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
