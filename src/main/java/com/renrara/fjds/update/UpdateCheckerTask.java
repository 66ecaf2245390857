/*
 * Checks for an update on a background thread. It builds the local app description, posts a query
 * through UpdateQueryClient, and keeps the answer only when DefaultVersionComparator finds a
 * higher server version code. The result is the new UpdateInfomation or null, so a null result
 * means either no update or a failure.
 */
package com.renrara.fjds.update;

import android.content.Context;
import android.os.AsyncTask;

import com.renrara.fjds.Build;
import com.renrara.fjds.DebugConfig;
import com.renrara.fjds.update.platform.AndroidInfomation;

import java.net.URI;
import java.util.UUID;

public class UpdateCheckerTask extends AsyncTask<Context, Void, UpdateInfomation>{
	@Override
	protected UpdateInfomation doInBackground(Context... params) {
		// The first argument must be a Context, since both the package lookup and the error
		// reporting below need it.
		Context context = params[0];
		UpdateInfomation infomation;
		try {
			URI queryURI = new URI("http://update.example:8080/UpgradeSystem/UpdateQuery");
			UUID productId = Build.UPDATE_PRODUCT_UUID;
	
			ApplicationInfomation appInfo = AndroidInfomation.create(context);
			IQueryProvider queryProvider = new QueryProvider(queryURI,
					productId);
			UpdateQueryClient client = new UpdateQueryClient(appInfo);
			infomation = client.queryServerVersion(queryProvider);
			VersionComparator versionComparator = new DefaultVersionComparator();
			boolean hasUpdate = versionComparator.hasUpdate(infomation,
					appInfo);
			if (hasUpdate) {
				return infomation;
			}
		} catch (Exception e) {
			// Any failure, such as a network, status or parse error, is passed here and the task
			// yields null.
			DebugConfig.postAndLogError(context,e);
		}
		return null;
	}

}
