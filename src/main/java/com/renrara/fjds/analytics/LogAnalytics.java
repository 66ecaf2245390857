/*
 * Every hook calls the private log method, which gives one place to add output for all twelve
 * analytics calls. log has an empty body, so as written no hook produces output.
 */
package com.renrara.fjds.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class LogAnalytics extends Analytics {

	@Override
	protected void onActivityStartImpl(Activity activity) {
		log();
	}
	
	@Override
	protected void onActivityResumeImpl(Activity activity) {
		log();
	}

	@Override
	protected void onFragmentStartImpl(Fragment fragment) {
		log();
	}
	
	@Override
	protected void onFragmentResumeImpl(Fragment fragment) {
		log();
	}

	@Override
	protected void onPageStartImpl(Context context, String pageName) {
		log();
	}

	@Override
	protected void trackEventImpl(Context context, Category category, Event event, String label, int value) {
		log();
	}

	@Override
	protected void trackExceptionImpl(Context context, Exception ex) {
		log();
	}

	@Override
	protected void onPageEndImpl(Context context, String pageName) {
		log();
	}

	@Override
	protected void onFragmentPauseImpl(Fragment fragment) {
		log();
	}

	@Override
	protected void onFragmentStopImpl(Fragment fragment) {
		log();
	}

	@Override
	protected void onActivityPauseImpl(Activity activity) {
		log();
	}

	@Override
	protected void onActivityStopImpl(Activity activity) {
		log();
	}

	/**
	 * Shared sink for all hooks; whatever is added here runs for every call routed to this
	 * backend, including when it is one side of a ComposeAnalytics.
	 */
	private void log() {
	}
}
