/*
 * Shares a title and URL by text message. The text is formatted from a string resource and handed
 * to whichever app answers a smsto: SENDTO intent, through one lazily created instance.
 */
package com.renrara.fjds.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrara.fjds.R;

public class SMSShareImpl extends AppShare {
	private static SMSShareImpl INSTANCE = null;

	public static SMSShareImpl getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SMSShareImpl();
		}

		return INSTANCE;
	}

	private SMSShareImpl() {
	}

	@Override
	public boolean isSupport() {
		return true;
	}

	@Override
	public void share(Activity context, String title, String url) {
		Uri uri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		// The sms_body extra carries the formatted text into the messaging app.
		sendIntent.putExtra("sms_body", context.getString(R.string.share_item_sms_text, title, url)); 
		try {
			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
