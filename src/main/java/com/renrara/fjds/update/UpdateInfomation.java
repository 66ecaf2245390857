/*
 * Immutable description of a version offered by the server, built by UpdateQueryClient from its
 * JSON answer. It implements VersionInfomation so that its version code can be compared with the
 * installed app's code. It is Serializable so the whole object can be written out with Java
 * serialization.
 */
package com.renrara.fjds.update;

import java.io.Serializable;
import java.net.URL;

public class UpdateInfomation implements VersionInfomation, Serializable{
	
	public String getVersionName() {
		return versionName;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public URL getUpdatePath() {
		return updatePath;
	}

	/**
	 * Null when the server sent no ProductPackage or sent an empty one.
	 */
	public String getProductPackage() {
		return productPackage;
	}
	
	/**
	 * Null when the server sent no UpdateLog.
	 */
	public String getUpdateLog(){
		return updateLog;
	}

	@Override
	public String toString() {
		return "UpdateInfomation [productPackage=" + productPackage
				+ ", versionName=" + versionName + ", versionCode="
				+ versionCode + ", forceUpdate=" + forceUpdate
				+ ", updatePath=" + updatePath + ", updateLog=" + updateLog
				+ "]";
	}

	public UpdateInfomation(String productPackage, String versionName, int versionCode,
			boolean forceUpdate, URL updatePath,String updateLog) {
		this.productPackage = productPackage;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.forceUpdate = forceUpdate;
		this.updatePath = updatePath;
		this.updateLog = updateLog;
	}

	private String productPackage;
	private String versionName;
	private int versionCode;
	private boolean forceUpdate;
	private URL updatePath;
	private String updateLog;
	private static final long serialVersionUID = 2330029133939597504L;
}
