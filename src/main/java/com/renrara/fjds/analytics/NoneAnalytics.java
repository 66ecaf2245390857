/*
 * Backend whose every hook has an empty body, so the static Analytics entry points still look up a
 * backend and run normally but report nothing.
 */
package com.renrara.fjds.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Passing this as one side of ComposeAnalytics makes that side a no-op, since ComposeAnalytics
 * calls both sides with no null check.
 */
public class NoneAnalytics extends Analytics {

	@Override
	protected void onActivityStartImpl(Activity activity) {
		
	}
	
	@Override
	protected void onActivityResumeImpl(Activity activity) {
		
	}

	@Override
	protected void onFragmentStartImpl(Fragment fragment) {
		
	}
	
	@Override
	protected void onFragmentResumeImpl(Fragment fragment) {
		
	}

	@Override
	protected void onPageStartImpl(Context context, String pageName) {
		
	}

	@Override
	protected void trackEventImpl(Context context, Category category, Event event, String label, int value) {
		
	}

	@Override
	protected void trackExceptionImpl(Context context, Exception ex) {
		
	}

	@Override
	protected void onPageEndImpl(Context context, String pageName) {
		
	}

	@Override
	protected void onFragmentPauseImpl(Fragment fragment) {
		
	}

	@Override
	protected void onFragmentStopImpl(Fragment fragment) {
		
	}

	@Override
	protected void onActivityPauseImpl(Activity activity) {
		
	}

	@Override
	protected void onActivityStopImpl(Activity activity) {
		
	}
}
