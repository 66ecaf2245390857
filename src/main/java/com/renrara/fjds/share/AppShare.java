/*
 * Maps a share tag to the single sharer instance for that channel by comparing the tag with tag
 * strings held in app resources. Each sharer reports through isSupport whether it can run, and
 * share sends a title and URL from an activity.
 */
package com.renrara.fjds.share;

import android.app.Activity;
import android.content.Context;

import com.renrara.fjds.R;

public abstract class AppShare {

	public static AppShare getInstance(Context context, String tag) {
		if (context.getString(R.string.share_tag_sms).equals(tag)) {
			return SMSShareImpl.getInstance(context);
		} else if (context.getString(R.string.share_tag_weixin).equals(tag)) {
			return WeixinShareImpl.getInstance(context);
		} else if (context.getString(R.string.share_tag_qq).equals(tag)) {
			return QQShareImpl.getInstance(context);
		} else if(context.getString(R.string.share_tag_mail).equals(tag)){
			return MailShareImpl.getInstance(context);
		} else if (context.getString(R.string.share_tag_weixin_timeline).equals(tag)) {
			return WeixinTimelineShareImpl.getInstance(context);
		}

		// A tag that matches none of the five resource strings, null included, yields null.
		return null;
	}

	public abstract boolean isSupport();
	public abstract void share(Activity context, String title, String url);
}
