/*
 * Shared compile-time constants: the remote service's endpoint URLs, share host and logo URL, plus
 * a boolean flag named WARN_CELLULAR.
 */
package com.renrara.fjds;

public interface IService {
	public static final String SERVICE_AQUIRE_URL = "http://api.service.example/up";
	public static final String SERVICE_UPLOAD = "http://api.service.example/upload";
	public static final String SERVICE_SHARE_HOST = "service.example";
	public static final String SERVICE_SHARE_LOGO = "http://service.example/logo.png";
	public static final String SERVICE_FEEDBACK = "http://service.example/feed";
	
	public static final boolean WARN_CELLULAR = true;
}
