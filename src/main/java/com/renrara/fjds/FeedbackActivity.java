/*
 * Lets the user type a feedback message and a contact, then posts both as a form to a feedback
 * endpoint in the background. A click checks that the message is not blank, and send() starts an
 * AsyncTask that shows a non-cancelable progress dialog, posts the form off the main thread, and
 * removes the dialog when the request returns. A JSON reply whose "success" is true shows a toast
 * and closes the screen; anything else shows a failure dialog and leaves the typed text in place.
 * Analytics hear about each lifecycle step, and the home button finishes the activity.
 */
package com.renrara.fjds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrara.fjds.analytics.Analytics;

import java.io.IOException;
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

public class FeedbackActivity extends ActionBarActivity {
	
	/**
	 * These tags let onPostExecute find the progress dialog again through the fragment manager.
	 */
	private static final String TAG_SENDING = "feedback_sending";
	private static final String TAG_SEND_FAILED = "feedback_send_failed";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final EditText message = (EditText)findViewById(R.id.feedback_message);
		final EditText contact = (EditText)findViewById(R.id.feedback_contact);
		View send = findViewById(R.id.feedback_send);
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness test trims whitespace, but the text is sent untrimmed; the contact
				// field is not checked.
				if (message.getEditableText().toString().trim().isEmpty()) {
					Toast.makeText(FeedbackActivity.this, 
							R.string.feedback_message_empty_hint, 
							Toast.LENGTH_SHORT).show();
					message.requestFocus();
					return;
				}
				String msg = message.getEditableText().toString(); 
				String contactText = contact.getEditableText().toString();
				send(msg, contactText);
			}
		});
	}
	
	private void send(String message, String contact) {
		// onPreExecute and onPostExecute run on the main thread, doInBackground on a worker
		// thread.
		new FeedbackTask() {
			@Override
			protected void onPreExecute() {
				DialogFragment dialog = new DialogFragment() {
					@Override
					public Dialog onCreateDialog(Bundle savedInstanceState) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								FeedbackActivity.this);
						dialog.setTitle(R.string.setting_feedback);
						dialog.setMessage(R.string.feedback_sending);
						return dialog.create();
					}
				};
				// Not cancelable, so the dialog stays until onPostExecute removes it.
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), TAG_SENDING);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				FragmentManager fm = getSupportFragmentManager();
				Fragment preDialog = fm.findFragmentByTag(
						TAG_SENDING);
				// The request may end after the screen was left and its state saved.
				if (preDialog != null) {
					fm.beginTransaction().remove(preDialog).commitAllowingStateLoss();
				}
				// A missing or false "success" key counts as failure, as does a null result from
				// the task.
				if (result == null || !result.optBoolean("success", false)) {
					DialogFragment dialog = new DialogFragment() {
						@Override
						public Dialog onCreateDialog(Bundle savedInstanceState) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									FeedbackActivity.this);
							dialog.setTitle(R.string.setting_feedback);
							dialog.setMessage(R.string.feedback_send_fail);
							dialog.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							return dialog.create();
						}
					};
					// Added through a transaction that allows state loss, for the same reason as
					// the removal above.
					fm.beginTransaction().add(dialog, TAG_SEND_FAILED).commitAllowingStateLoss();
				} else {
					Toast.makeText(FeedbackActivity.this, 
							R.string.feedback_send_success, 
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute(message, contact);
	}
	
	private class FeedbackTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Parameters arrive in the order given to execute: message, then contact.
			String message = params[0];
			String contact = params[1];
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost request = new HttpPost(
						"http://feedback.example/feed");
				List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
				reqParams.add(new BasicNameValuePair("content", message));
				reqParams.add(new BasicNameValuePair("email", contact));
				// The fields go out as a URL-encoded form body named content and email, encoded as
				// UTF-8.
				request.setEntity(new UrlEncodedFormEntity(reqParams, "UTF-8"));
				HttpResponse response = client.execute(request);
				// Any status other than 200, an I/O error or a body that is not a JSON object
				// yields null, which onPostExecute shows as a failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					String ret;
					ret = EntityUtils.toString(response.getEntity());
					return new JSONObject(ret);
				} else {
					return null;
				}
			} catch (IOException|JSONException e) {
				return null;
			} finally {
				// A new client is made per request, so its connections are shut down on every
				// path.
				client.getConnectionManager().shutdown();
			}
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.onActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		Analytics.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Analytics.onActivityStop(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == android.R.id.home) {
    		finish();
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
	}
}
