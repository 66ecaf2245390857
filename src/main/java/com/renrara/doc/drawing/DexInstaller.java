/*
 * Copies a dex archive from the app's assets into the files directory, only when the copy is
 * absent or stale. Copy failures are logged and swallowed; only a failed package lookup is thrown.
 */
package com.renrara.doc.drawing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a dex archive shipped in the app's assets into the files directory, where a
 * DexClassLoader can load it.
 */
public class DexInstaller {
	private static final String TAG = "DexInstaller";

	/**
	 * The copy is made when it is missing or older than the installed app, and is left read-only
	 * because the class loader refuses writable dex files. An app without the asset copies nothing.
	 */
	public static void install(Context context, String assetName, String name)
			throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		File target = new File(context.getFilesDir(), assetName);
		// Compares the copy's modification time with the package's last update time, so updating
		// the app forces a fresh copy.
		if (target.exists() && target.lastModified() >= info.lastUpdateTime) {
			return;
		}
		InputStream in;
		try {
			in = context.getAssets().open(assetName);
		} catch (IOException e) {
			Log.i(TAG, name + ": no asset " + assetName);
			return;
		}
		try {
			// An earlier copy was left read-only, so it is removed before a new one is opened for
			// writing.
			target.delete();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
			target.setReadOnly();
		} catch (IOException e) {
			Log.e(TAG, name + ": copying " + assetName + " failed", e);
			// A partly written copy would be newer than the update time and would be skipped next
			// time, so it is removed.
			target.delete();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
