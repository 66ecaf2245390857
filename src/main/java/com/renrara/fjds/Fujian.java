/*
 * Application setup: publishes the single instance in a static field and computes an "fjds" folder
 * under external storage. It applies PRNGFixes, points LocalKeyStore at a private app directory,
 * and then starts a minimum-priority ScanerThread. The scanner's callback is posted through a
 * main-thread Handler and broadcasts DOC_TYPE_SETS_CHANGED after each batch it stores.
 */
package com.renrara.fjds;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.security.LocalKeyStore;
import com.renrara.fjds.utils.PRNGFixes;

import java.io.File;

public class Fujian extends Application {

	public static Fujian app;
	
	/**
	 * Created in the constructor, which runs on the main thread, so the scanner's posted Runnable
	 * also runs there.
	 */
	private final Handler handler = new Handler();
	
	public final File mailAttachmentsFolder;
	
	public Fujian() {

		File sd = Environment.getExternalStorageDirectory();
		
		if (sd == null) {
			// Null when external storage is unavailable, so readers of this field must check for
			// null.
			mailAttachmentsFolder = null;

		} else {
			mailAttachmentsFolder = new File(sd, "fjds");
		}
	}
	
	@Override
	public void onCreate() {
		
		Fujian.app = this;
		
		PRNGFixes.apply();

		super.onCreate();

		LocalKeyStore.setKeyStoreLocation(getDir("KeyStore",
				MODE_PRIVATE).toString());

		startScanerThread();
	}
	
	private void startScanerThread() {

		ScanerThread thread = new ScanerThread(
				handler,
				new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(
								"com.renrara.fjds.AppIntent.DOC_TYPE_SETS_CHANGED");
						sendBroadcast(intent);
					}
				}, DAOFactory.getDocTypeManager(this));

		// Minimum priority keeps the whole-storage walk from competing with UI work.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

	}
}
