/*
 * Builds the settings page, where rows open the help, feedback, terms and about screens and the
 * update row runs a manual update check. A check shows a blocking progress dialog and stores the
 * newest version code and the last-check time in the shared "preferences.xml" store. It then
 * broadcasts the update action and shows either a no-update notice or a dialog that downloads the
 * package and opens the installer. From creation to destruction the fragment listens for that same
 * broadcast and redraws its update hint, a dot plus text, by comparing the stored version code
 * with the installed one.
 */
package com.renrara.fjds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.update.UpdateCheckerTask;
import com.renrara.fjds.update.UpdateInfomation;
import com.renrara.fjds.utils.DownloadTask;
import com.renrara.fjds.utils.SystemUtil;

import java.io.File;

public class SettingFragment extends Fragment
{

	/**
	 * Refreshes the hint whenever the update broadcast arrives, whether it comes from this
	 * fragment's own check or from the splash screen's background check.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			updateUpdateHint();
		}

	};

	/**
	 * Manual update check that drives three dialogs, each added under its own tag. As an inner
	 * class it uses the fragment's fragment manager and activity, so it depends on the fragment
	 * still being attached when it reports back.
	 */
	private class SettingUpdateCheckerTask extends UpdateCheckerTask
	{
		private final static String TAG_UPDATE_CHECKER = "UpdateChecker";
		private final static String TAG_UPDATE_HAVE_UPDATE = "UpdateHaveUpdate";
		private final static String TAG_UPDATE_NO_UPDATE = "UpdateNoUpdate";

		@Override
		protected void onPreExecute()
		{
			DialogFragment dialog = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState)
				{
					AlertDialog.Builder result = new AlertDialog.Builder(SettingFragment.this.getActivity());
					result.setTitle(R.string.update_checking);
					result.setMessage(R.string.wait);
					result.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Resolves to the enclosing checker task's cancel, and the dialog is
							// dismissed here because it cannot be closed by back or an outside
							// touch.
							cancel(true);
							dialog.dismiss();
						}
					});
					return result.create();
				}
			};
			// Only the Cancel button can close this dialog, so the user cannot leave it while the
			// check keeps running unseen.
			dialog.setCancelable(false);
			// The tag is how onPostExecute finds this dialog again to remove it.
			dialog.show(getFragmentManager(), TAG_UPDATE_CHECKER);
		}

		@Override
		protected void onPostExecute(final UpdateInfomation result)
		{
			// The check may end after the screen was closed (no fragment manager) or its state saved.
			FragmentManager fm = getFragmentManager();
			Fragment dialog = fm == null ? null : fm.findFragmentByTag(TAG_UPDATE_CHECKER);
			if (dialog != null)
			{
				// Allowing state loss keeps the removal from throwing when the activity's state
				// was already saved.
				fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
			}

			Context context = getActivity();
			if (context != null)
			{
				// Same store and keys as the splash screen's automatic check, so a manual check
				// also resets its 24-hour throttle.
				SharedPreferences prefs = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
				long now = System.currentTimeMillis();
				if (result != null)
				{
					// The version code is stored before the broadcast, so receivers that read it
					// in updateUpdateHint see the new value.
					prefs.edit().putInt("update.have.version", result.getVersionCode()).commit();
					Intent intent = new Intent("com.renrara.fjds.AppIntent.BOARDCAST_UPDATE");
					getActivity().sendBroadcast(intent);
					showUpdate(context, result);
				}
				else
					alertNoUpdate(context);
				// Recorded whether or not an update was found, so a null result also counts as a
				// completed check.
				prefs.edit().putLong("update.last.check", now).commit();
			}
		}

		/**
		 * Plain notice dialog in which both buttons only dismiss it.
		 */
		private void alertNoUpdate(final Context context)
		{
			DialogFragment dialog = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.update_title);
					builder.setMessage(R.string.update_no_update);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					return builder.show();
				}
			};
			// Added through a tagged transaction with state loss allowed, so it can still be shown
			// after the activity saved its state.
			getFragmentManager().beginTransaction().add(dialog, TAG_UPDATE_NO_UPDATE).commitAllowingStateLoss();
		}

		/**
		 * Custom dialog that lists the new version name and an optional change log; its yes button
		 * starts the download.
		 */
		private void showUpdate(final Context context, final UpdateInfomation update)
		{
			DialogFragment dialog = new DialogFragment() {
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState)
				{
					final Dialog dialog = new Dialog(context, R.style.Share_Dialog_NoTitle_BlueWindonw);
					View root = LayoutInflater.from(context).inflate(R.layout.update_view, null);
					TextView hints = (TextView) root.findViewById(R.id.update_hints);
					// Makes links inside the HTML change log clickable.
					hints.setMovementMethod(LinkMovementMethod.getInstance());
					hints.append(context.getString(R.string.update_hints_version, update.getVersionName()));

					String log = update.getUpdateLog();
					// With no change log, only the version line is shown.
					if (log != null)
					{
						hints.append("\n\n");
						hints.append(context.getString(R.string.update_hints_featrue));
						hints.append("\n");
						hints.append(Html.fromHtml(log));
					}
					root.findViewById(R.id.update_yes).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							updateDirect(context, update);
							dialog.dismiss();
						}
					});
					root.findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.setContentView(root);
					return dialog;
				}
			};
			getFragmentManager().beginTransaction().add(dialog, TAG_UPDATE_HAVE_UPDATE).commitAllowingStateLoss();
		}

		/**
		 * Downloads the package into the external cache directory, shows progress in a
		 * notification, and opens the installer on success.
		 */
		private void updateDirect(final Context context, UpdateInfomation update)
		{
			String url = update.getUpdatePath().toExternalForm();

			// Keeps only the last path segment of the URL as the file name: a path of
			// "/dl/app-2.apk" is saved as "app-2.apk" in the cache directory.
			final File saveFile = new File(context.getExternalCacheDir(), new File(update.getUpdatePath().getFile()).getName());

			// The task receives the URL first and the destination path second, and it reports
			// progress as a percentage.
			new DownloadTask() {

				private Notification.Builder builder;
				private NotificationManager manager;

				@Override
				protected void onPreExecute()
				{
					this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					builder = new Notification.Builder(context);
					builder.setSmallIcon(R.drawable.ic_launcher);
					builder.setTicker(context.getText(R.string.update_downloading));
					builder.setContentTitle(context.getText(R.string.update_downloading));
					builder.setWhen(System.currentTimeMillis());
					// A maximum of 0 in determinate mode shows no bar until the first progress
					// value arrives.
					builder.setProgress(0, 0, false);
					builder.setContentTitle(context.getText(R.string.update_downloading));
					builder.setContentText(context.getString(R.string.update_progress, String.valueOf(0)));
					// Every update reuses one notification id, so the same notification is
					// replaced instead of new ones piling up.
					manager.notify(R.id.update_notification_id, builder.getNotification());
				}

				@Override
				protected void onProgressUpdate(Integer... values)
				{
					builder.setWhen(System.currentTimeMillis());
					// values[0] is read as a percentage against a fixed maximum of 100; for
					// example, 40 shows the bar at 40 and the text "40".
					builder.setProgress(100, values[0], false);
					builder.setContentText(context.getString(R.string.update_progress, String.valueOf(values[0])));
					manager.notify(R.id.update_notification_id, builder.getNotification());
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					// The notification is removed whether or not the download worked, and a
					// failure ends here with no further message.
					manager.cancel(R.id.update_notification_id);
					if (!result)
						return;
					Intent intent = new Intent();
					// Starts the installer in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// The package archive MIME type lets the system installer handle the
					// downloaded file.
					intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			}.execute(url, saveFile.getAbsolutePath());
		}
	}

	public static SettingFragment create()
	{
		return new SettingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the root's layout parameters from XML are not applied.
		View root = inflater.inflate(R.layout.setting_content, null);

		root.findViewById(R.id.setting_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Context context = getActivity();
				Intent intent = new Intent(context, HelpActivity.class);
				// Opened from settings with the entry button off; the splash screen's first-run
				// path turns it on.
				intent.putExtra(HelpActivity.ENABLE_ENTRY_BUTTON, false);
				context.startActivity(intent);
			}
		});

		root.findViewById(R.id.setting_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Context context = getActivity();
				Intent intent = new Intent(context, FeedbackActivity.class);
				context.startActivity(intent);
			}
		});

		root.findViewById(R.id.setting_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each tap starts a new check task, passing the activity as its argument.
				new SettingUpdateCheckerTask().execute(getActivity());
			}
		});

		View terms = root.findViewById(R.id.setting_terms);
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Context context = getActivity();
				Intent intent = new Intent(context, TermsActivity.class);
				context.startActivity(intent);
			}
		});

		View about = root.findViewById(R.id.setting_about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Context context = getActivity();
				Intent intent = new Intent(context, AboutActivity.class);
				context.startActivity(intent);
			}
		});

		return root;
	}

	/**
	 * Called at startup and from the receiver, so the view or activity may already be gone; in
	 * that case it does nothing.
	 */
	private void updateUpdateHint()
	{
		Context context = getActivity();
		View root = getView();
		if (root != null)
		{

			TextView updateView = (TextView) root.findViewById(R.id.setting_update_hints);
			View dotView = root.findViewById(R.id.setting_update_hints_dot);

			if (context != null && updateView != null && dotView != null)
			{
				SharedPreferences prefs = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
				PackageInfo info = SystemUtil.getPackageInfo(context);
				int versionCode = info.versionCode;
				// A missing value defaults to 0, which never beats an installed version. Example:
				// stored 12 and installed 10 gives 12 > 10, so the dot and "12" are shown; stored
				// 10 and installed 10 gives the no-version text.
				boolean gotNew = prefs.getInt("update.have.version", 0) > versionCode;
				if (gotNew)
				{
					dotView.setVisibility(View.VISIBLE);
					// The hint shows the stored version code, not a version name.
					updateView.setText(context.getString(R.string.update_hints_version, prefs.getInt("update.have.version", 0)));
				}
				else
				{
					dotView.setVisibility(View.GONE);
					updateView.setText(R.string.update_hints_no_version);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered in onCreate and unregistered in onDestroy, so broadcasts are received even
		// while the fragment is stopped.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("com.renrara.fjds.AppIntent.BOARDCAST_UPDATE"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The view exists by this point because onCreateView runs before onActivityCreated.
		updateUpdateHint();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Analytics.onFragmentStart(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Analytics.onFragmentResume(this);
	}

	@Override
	public void onPause()
	{
		Analytics.onFragmentPause(this);
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Analytics.onFragmentStop(this);
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
}
