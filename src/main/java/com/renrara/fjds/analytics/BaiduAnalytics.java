/*
 * Reports lifecycle, page and event calls to Baidu's StatService. The app key is set in a static
 * initializer when the class loads, before any instance exists. The constructor then sets the
 * channel from Build.BUILD_MARKET and turns on StatService debug mode. Resume/pause and page
 * start/end map straight onto StatService calls, while the start, stop and exception hooks do
 * nothing.
 */
package com.renrara.fjds.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;
import com.renrara.fjds.Build;

public class BaiduAnalytics extends Analytics {

	static {
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
	}

	public BaiduAnalytics(Context context) {
		StatService.setAppChannel(context, Build.BUILD_MARKET.getName(), true);
		StatService.setDebugOn(true);
	}

	@Override
	protected void onActivityStartImpl(Activity activity) {
		
	}
	
	@Override
	protected void onActivityResumeImpl(Activity activity) {
		StatService.onResume(activity);
	}

	@Override
	protected void onFragmentStartImpl(Fragment fragment) {
		
	}
	
	@Override
	protected void onFragmentResumeImpl(Fragment fragment) {
		StatService.onResume(fragment);
	}

	@Override
	protected void onPageStartImpl(Context context, String pageName) {
		StatService.onPageStart(context, pageName);
	}

	@Override
	protected void trackEventImpl(Context context, Category category, Event event, String label, int value) {
		// StatService takes a single event id, so the category and event strings are joined with
		// '_': category "home" and event "click" give "home_click", with label and value passed
		// through.
		StatService.onEvent(context, category + "_" + event, label, value);
	}

	@Override
	protected void trackExceptionImpl(Context context, Exception e) {
	}

	@Override
	protected void onPageEndImpl(Context context, String pageName) {
		StatService.onPageEnd(context, pageName);
	}

	@Override
	protected void onFragmentPauseImpl(Fragment fragment) {
		StatService.onPause(fragment);
	}

	@Override
	protected void onFragmentStopImpl(Fragment fragment) {
		
	}

	@Override
	protected void onActivityPauseImpl(Activity activity) {
		StatService.onPause(activity);
	}

	@Override
	protected void onActivityStopImpl(Activity activity) {
		
	}
}
