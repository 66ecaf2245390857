/*
 * Shares a title and URL by email. The text is formatted from a string resource and handed to
 * whichever app answers a mailto: SENDTO intent, through one lazily created instance.
 */
package com.renrara.fjds.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrara.fjds.R;

public class MailShareImpl extends AppShare {
	private static MailShareImpl INSTANCE = null;

	public static MailShareImpl getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new MailShareImpl();
		}

		return INSTANCE;
	}

	private MailShareImpl() {
	}

	@Override
	public boolean isSupport() {
		// Reports support unconditionally; a missing mail app is caught in share instead.
		return true;
	}

	@Override
	public void share(Activity context, String title, String url) {
		Uri uri = Uri.parse("mailto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_item_mail_text, title, url));
		try {
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
