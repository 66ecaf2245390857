/*
 * Runs one update query. queryServerVersion posts a UTF-8 form, built by createParams and
 * addAppInfo, to the provider's address, and createProductInfomation turns the JSON body into an
 * UpdateInfomation. The ApplicationInfomation passed to the constructor supplies the app fields of
 * every request. Every failure reaches the caller as an UpdateQueryException.
 */
package com.renrara.fjds.update;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateQueryClient {
	public UpdateQueryClient(ApplicationInfomation appInfo) {
		this.appInfo = appInfo;
	}

	public UpdateInfomation queryServerVersion(IQueryProvider queryProvider)
			throws UpdateQueryException {
		// Each call creates a new client, and its connection manager is shut down in the finally
		// block, so nothing carries over between calls.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(queryProvider.getUpdateQueryURI());
			request.addHeader("Accept-Language", "zh-CN,zh;q=0.8");

			List<NameValuePair> params = createParams(queryProvider);
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is rejected before the body is read; the exception thrown
			// here is wrapped by the catch below.
			if (statusCode != HttpStatus.SC_OK) {
				throw new IllegalStateException("Illegal http status : "
						+ statusCode);
			}

			String result = EntityUtils.toString(response.getEntity());
			return createProductInfomation(result);
		} catch (Exception e) {
			// An UpdateQueryException passes through unchanged, so a server error code keeps its
			// message; anything else, such as an IO error or the status error above, is wrapped.
			if (UpdateQueryException.class.isInstance(e)) {
				throw (UpdateQueryException) e;
			} else {
				throw new UpdateQueryException(e);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Form fields are added in this order: productId, then format=json, then the app fields from
	 * addAppInfo.
	 */
	protected List<NameValuePair> createParams(IQueryProvider queryProvider) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("productId", queryProvider.getProductId().toString()));
		params.add(new BasicNameValuePair("format", "json"));
		addAppInfo(params);
		return params;
	}
	
	protected void addAppInfo(List<NameValuePair> params){
		params.add(new BasicNameValuePair("locale", appInfo.getLocale().toString()));
		params.add(new BasicNameValuePair("package", appInfo.getPackageName()));
		params.add(new BasicNameValuePair("os", appInfo.getPlatform().getPlatformName()));
		params.add(new BasicNameValuePair("osVersion", appInfo.getPlatformVersion()));
		// The version code is sent as decimal text, so 37 becomes "37".
		params.add(new BasicNameValuePair("appVersion", Integer.toString(appInfo.getVersionCode())));
	}

	/**
	 * Expects a JSON object whose resultCode is 0 and whose result object holds VersionName,
	 * VersionCode, ForceUpdate and UpdateURL. If one of these is missing or the URL is malformed,
	 * an UpdateQueryException is thrown.
	 */
	protected UpdateInfomation createProductInfomation(String httpResult)
			throws UpdateQueryException {
		try {
			JSONObject json = new JSONObject(httpResult);
			int resultCode = json.getInt("resultCode");

			if (resultCode != 0) {
				throw new UpdateQueryException("Server return error code : "
						+ resultCode);
			}
			JSONObject result = json.getJSONObject("result");
			// ProductPackage is read from the top-level object, not from result, and an empty
			// value is stored as null.
			String productPackage = json.optString("ProductPackage");
			if (productPackage == null || productPackage.length() == 0) {
				productPackage = null;
			}
			String versionName = result.getString("VersionName");
			int versionCode = result.getInt("VersionCode");
			boolean forceUpdate = result.getBoolean("ForceUpdate");
			URL updatePath = new URL(result.getString("UpdateURL"));
			String updateLog = result.optString("UpdateLog",null);
			return new UpdateInfomation(productPackage, versionName,
					versionCode, forceUpdate, updatePath,updateLog);
		} catch (JSONException e) {
			throw new UpdateQueryException(e);
		} catch (MalformedURLException e) {
			throw new UpdateQueryException(e);
		}
	}
	private ApplicationInfomation appInfo;
}
