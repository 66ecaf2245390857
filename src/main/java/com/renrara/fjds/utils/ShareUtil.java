/*
 * Runs the share flow in steps across dialogs and a background task. share lists only targets
 * whose AppShare reports support, and a tap passes the chosen tag to shareTo. shareTo shares the
 * link at once when the attachment manager already holds a url id for the file. Otherwise
 * AcquireTask asks the service for a slot over HTTP, records the file with the cellular choice and
 * broadcasts. Its onPostExecute then shares the link or shows a toast.
 */
package com.renrara.fjds.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renrara.fjds.IService;
import com.renrara.fjds.R;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.share.AppShare;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a file as a link: the user picks a target, the file gets an upload slot (or reuses the one
 * it has while unchanged), SyncService uploads it, and the target is handed the link.
 */
public final class ShareUtil {
	private static final String TAG_SHARE_TARGET = "ShareTarget";
	private static final String TAG_SHARE_CELLULAR = "ShareCellular";

	/**
	 * TAGS and NAMES are parallel: one index gives a target's tag and its display name, so both
	 * must keep the same order and length.
	 */
	private static final int[] TAGS = { R.string.share_tag_sms, R.string.share_tag_mail, R.string.share_tag_qq,
			R.string.share_tag_weixin, R.string.share_tag_weixin_timeline };
	private static final int[] NAMES = { R.string.share_name_sms, R.string.share_name_mail, R.string.share_name_qq,
			R.string.share_name_weixin, R.string.share_name_weixin_timeline };

	private ShareUtil() {

	}

	public static void share(final FragmentActivity activity, final FragmentManager fm, final File file, final String title) {
		final List<String> tags = new ArrayList<String>();
		final List<String> names = new ArrayList<String>();
		// A target without support is left out of both lists together, so each list position still
		// matches its tag.
		for (int i = 0; i < TAGS.length; i++) {
			String tag = activity.getString(TAGS[i]);
			if (AppShare.getInstance(activity, tag).isSupport()) {
				tags.add(tag);
				names.add(activity.getString(NAMES[i]));
			}
		}

		DialogFragment df = new DialogFragment() {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				final Dialog dialog = new Dialog(activity, R.style.Share_Dialog_NoTitle_BlueWindonw);
				View v = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
				ListView list = (ListView) v.findViewById(R.id.share_dialog_list);
				list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						// tags.get(position) is correct because names and tags were filled in
						// step, and the adapter shows names in that order.
						shareTo(activity, fm, file, title, tags.get(position));
					}
				});
				dialog.setContentView(v);
				return dialog;
			}
		};
		df.show(fm, TAG_SHARE_TARGET);
	}

	private static void shareTo(final FragmentActivity activity, FragmentManager fm, final File file, final String title, final String tag) {
		String urlId = null;
		try {
			// A non-null result is taken as a url id already valid for this file and is shared at
			// once. Null, or an IOException (which is logged), leads to a new slot.
			urlId = DAOFactory.getAttachmentManager(activity).calculateNeedUpload(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (urlId != null) {
			shareLink(activity, title, tag, urlId);
		} else if (IService.WARN_CELLULAR && !NetworkUtil.isWifiConnected(activity)) {
			// Off Wi-Fi the user decides whether the upload may use the mobile network; either way the
			// link is shared, a declined upload waits for Wi-Fi.
			DialogFragment df = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.share_cellular_confirm);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AcquireTask(activity, file, title, tag, true).execute();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AcquireTask(activity, file, title, tag, false).execute();
						}
					});
					return builder.create();
				}
			};
			df.show(fm, TAG_SHARE_CELLULAR);
		} else {
			// With the warning off, cellular use is allowed outright. With it on, this branch is
			// reached only on Wi-Fi, so allowCellular is false here.
			new AcquireTask(activity, file, title, tag, !IService.WARN_CELLULAR).execute();
		}
	}

	private static void shareLink(FragmentActivity activity, String title, String tag, String urlId) {
		// The url id is the whole path on SERVICE_SHARE_HOST, over plain http.
		String link = "http://" + IService.SERVICE_SHARE_HOST + "/" + urlId;
		AppShare.getInstance(activity, tag).share(activity, title, link);
	}

	/**
	 * Asks the service for an upload slot, registers the file for SyncService and wakes it. Returns
	 * the url id, or null when the slot could not be had.
	 */
	private static class AcquireTask extends AsyncTask<Void, Void, String> {
		private final FragmentActivity activity;
		private final Context context;
		private final File file;
		private final String title;
		private final String tag;
		private final boolean allowCellular;

		AcquireTask(FragmentActivity activity, File file, String title, String tag, boolean allowCellular) {
			this.activity = activity;
			// The DAO, broadcast and toast use the application context; the activity is kept for
			// shareLink, which needs it to start the target.
			this.context = activity.getApplicationContext();
			this.file = file;
			this.title = title;
			this.tag = tag;
			this.allowCellular = allowCellular;
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			try {
				// SHA1 over the whole file in 8192-byte reads; the same hash is sent to the
				// service and stored with the file.
				String hash = FileUtil.hash(MessageDigest.getInstance("SHA1"), file, new byte[8192]);

				HttpPost request = new HttpPost(IService.SERVICE_AQUIRE_URL);
				List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
				reqParams.add(new BasicNameValuePair("name", file.getName()));
				reqParams.add(new BasicNameValuePair("size", Long.toString(file.length())));
				reqParams.add(new BasicNameValuePair("hash", hash));
				request.setEntity(new UrlEncodedFormEntity(reqParams, "UTF-8"));
				HttpResponse response = client.execute(request);
				// Any status other than 200 ends the task with null, which onPostExecute turns
				// into the share_acquire_failed toast.
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
				// The reply must hold urlId, token, host and key; a missing field throws
				// JSONException and also yields null. A null from addUserFile skips the broadcast
				// and ends in the same toast.
				String urlId = DAOFactory.getAttachmentManager(context).addUserFile(file, json.getString("urlId"),
						json.getString("token"), hash, json.getString("host"), json.getString("key"), allowCellular);
				if (urlId != null) {
					context.sendBroadcast(new Intent("com.renrara.fjds.AppIntent.BOARDCAST_NEW_SHARE"));
				}
				return urlId;
			} catch (IOException | JSONException | NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every path, early returns and exceptions included, so the client's
				// connections are always released.
				client.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(String urlId) {
			// Runs on the UI thread after doInBackground, so showing a toast or starting the
			// target is allowed here.
			if (urlId == null) {
				Toast.makeText(context, R.string.share_acquire_failed, Toast.LENGTH_SHORT).show();
			} else {
				shareLink(activity, title, tag, urlId);
			}
		}
	}
}
