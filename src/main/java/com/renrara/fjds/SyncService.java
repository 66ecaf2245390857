/*
 * Runs a background upload loop for shared attachments. A worker thread asks the attachment store
 * for the next pending upload, sends it with a resumable upload that starts from a stored JSON
 * resume context, and reports progress in a notification. Listener callbacks update the store on
 * the calling thread and post notification changes to a Handler made when the service is created.
 * Between tasks the worker waits up to 5 seconds on a shared lock, which a receiver for new-share
 * and connectivity broadcasts notifies to wake it early, and destroying the service interrupts the
 * loop.
 */
package com.renrara.fjds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.renrara.fjds.dao.AttachmentManager;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.share.ResumableUpload;
import com.renrara.fjds.utils.NetworkUtil;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service
{
	/**
	 * Made when the service is constructed, so posted notification updates run on that thread, not
	 * on the worker.
	 */
	private final Handler handler = new Handler();

	/**
	 * Shared by the worker's timed wait and the broadcast receiver's notify.
	 */
	private final Object waitLock = new Object();

	private Thread workThread;

	private static class WorkThread extends Thread
	{

		private AttachmentManager am;
		private Handler handler;
		private Context context;
		private Object waitLock;

		public WorkThread(Context context, Handler handler, final Object lock)
		{
			super("SyncWorkThread");
			this.am = DAOFactory.getAttachmentManager(context);
			this.context = context;
			this.handler = handler;
			this.waitLock = lock;
		}

		@Override
		public void run()
		{
			HttpClient client = new DefaultHttpClient();

			while (!isInterrupted())
			{
				// The task query is given whether Wi-Fi is connected, and a null task means
				// nothing is handed out now, so the loop just waits.
				boolean isOnline = NetworkUtil.isWifiConnected(context);
				AttachmentManager.UploadTask task = am.getUploadTask(isOnline);
				if (task != null)
				{
					File file = task.file;
					String hash = task.hash;
					String resume = task.resume;
					ResumableUploadListner listener = new ResumableUploadListner(context, handler, file, hash);
					postFileToService(client, file, hash, resume, listener);
				}

				// woken early by a new share or a connectivity change
				synchronized (waitLock)
				{
					try
					{
						// Returns after a notify or after 5 seconds, so the store is polled at
						// least every 5 seconds.
						waitLock.wait(5000);
					}
					catch (InterruptedException e)
					{
						// Catching the exception clears the interrupt flag, so it is set again to
						// end the while loop.
						interrupt();
					}
				}
			}
			// Runs only once the loop has ended, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}

		private void postFileToService(HttpClient client, File file, String hash, String resume, ResumableUpload.ResumableUploadListener listener)
		{
			try
			{
				JSONObject resumeContext = new JSONObject(resume);
				ResumableUpload r = new ResumableUpload();
				r.setResumableUploadListener(listener);
				r.executeWithResume(client, file, resumeContext);
			}
			catch (JSONException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * One listener per upload; it keeps the file and hash so it can record the result in the
	 * store. Every upload uses the same notification id, so each one replaces the last.
	 */
	static class ResumableUploadListner implements ResumableUpload.ResumableUploadListener
	{

		private Handler handler;
		Context context;
		NotificationManager manager;
		Notification.Builder builder;

		private AttachmentManager am;
		private File file;
		private String hash;

		public ResumableUploadListner(final Context context, Handler handler, File file, String hash)
		{
			this.handler = handler;
			this.context = context;
			this.am = DAOFactory.getAttachmentManager(context);

			this.file = file;
			this.hash = hash;

			this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			this.builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setTicker(context.getString(R.string.share_notification_ticker, file.getName()));
			builder.setContentTitle(context.getString(R.string.share_notification_ticker, file.getName()));
			// The starting notification is posted rather than shown here, so all notification
			// changes run on the handler's thread.
			this.handler.post(new Runnable() {
				@Override
				public void run()
				{
					builder.setWhen(System.currentTimeMillis());
					builder.setProgress(0, 0, false);
					builder.setContentText(context.getString(R.string.share_notification_start_text));
					manager.notify(R.id.share_notification_id, builder.getNotification());
				}
			});
		}

		@Override
		public void onProgress(final long progress, final long maxProgress)
		{
			//notify progress.
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					// Example: 512 of 2048 bytes gives 25; a maximum of 0 gives 0 instead of
					// dividing by zero.
					long percent = maxProgress == 0 ? 0 : (progress * 100) / maxProgress;
					builder.setWhen(System.currentTimeMillis());
					// In percent, since byte counts past 2 GB do not fit an int.
					builder.setProgress(100, (int) percent, false);
					builder.setContentText(context.getString(R.string.share_notification_progress_text, Long.toString(percent)));
					manager.notify(R.id.share_notification_id, builder.getNotification());
				}
			});
		}

		@Override
		public void onError(final boolean resumable, JSONObject resumeContext, Exception e)
		{
			//notify error.
			e.printStackTrace();
			// A resumable error stores the resume context for this file; any other error marks it
			// as rejected by the server. A resumable error needs a non-null context, since its
			// text is stored.
			if (resumable)
			{
				am.setResumed(file, hash, resumeContext.toString());
			}
			else
			{
				am.setServerRejected(file, hash);
			}

			handler.post(new Runnable() {

				@Override
				public void run()
				{
					builder.setWhen(System.currentTimeMillis());
					if (resumable)
					{
						builder.setProgress(0, 0, false);
						builder.setContentText(context.getString(R.string.share_notification_error_retry));
					}
					else
					{
						builder.setProgress(0, 0, false);
						builder.setContentText(context.getString(R.string.share_notification_error_fail));
					}
					manager.notify(R.id.share_notification_id, builder.getNotification());
				}
			});
		}

		@Override
		public void onSucceed()
		{
			//notify finish.
			am.setFileUploaded(file, hash);
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					builder.setProgress(100, 100, false);
					builder.setContentText(context.getString(R.string.share_notification_succeed));
					// Lets a tap on the finished notification dismiss it.
					builder.setAutoCancel(true);
					manager.notify(R.id.share_notification_id, builder.getNotification());
				}
			});
		}

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private BroadcastReceiver networkBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			synchronized (waitLock)
			{
				// Wakes the worker from its timed wait, so a new share or network change is
				// handled without waiting out the 5 seconds.
				waitLock.notify();
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Given the application context rather than the service, and started before the receiver
		// is registered, so an early notify has a thread to wake.
		workThread = new WorkThread(getApplicationContext(), handler, waitLock);
		workThread.start();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renrara.fjds.AppIntent.BOARDCAST_NEW_SHARE");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkBroadcast, intentFilter);
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(networkBroadcast);
		// Ends the loop at its next check or interrupts its wait; an upload already running is not
		// waited for.
		workThread.interrupt();
		super.onDestroy();
	}

}
