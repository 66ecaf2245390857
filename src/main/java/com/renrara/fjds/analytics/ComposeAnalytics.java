/*
 * Fans every analytics hook out to two backends, so the app can report to both through one
 * Analytics instance. Each Impl method calls first and then second with the same arguments.
 * Nothing is caught between the two calls, so an exception from first skips second and lands in
 * the catch block of the static wrapper in Analytics.
 */
package com.renrara.fjds.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import javax.annotation.Nonnull;

/**
 * Calls the protected Impl methods of other Analytics instances, which Java permits only because
 * this class is in the same package as Analytics; moved to another package, these calls would not
 * compile.
 */
public class ComposeAnalytics extends Analytics {

	private Analytics first;
	private Analytics second;

	/**
	 * The constructor is private, so this factory is the way to build one; nesting combines more
	 * backends, e.g. newInstance(a, newInstance(b, c)) calls a, b, then c.
	 */
	public static ComposeAnalytics newInstance(@Nonnull Analytics first, @Nonnull Analytics second) {
		return new ComposeAnalytics(first, second);
	}

	private ComposeAnalytics(@Nonnull Analytics first, @Nonnull Analytics second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	protected void onActivityStartImpl(Activity activity) {
		first.onActivityStartImpl(activity);
		second.onActivityStartImpl(activity);
	}
	
	@Override
	protected void onActivityResumeImpl(Activity activity) {
		first.onActivityResumeImpl(activity);
		second.onActivityResumeImpl(activity);
	}

	@Override
	protected void onFragmentStartImpl(Fragment fragment) {
		first.onFragmentStartImpl(fragment);
		second.onFragmentStartImpl(fragment);
	}
	
	@Override
	protected void onFragmentResumeImpl(Fragment fragment) {
		first.onFragmentResumeImpl(fragment);
		second.onFragmentResumeImpl(fragment);
	}

	@Override
	protected void onPageStartImpl(Context context, String pageName) {
		first.onPageStartImpl(context, pageName);
		second.onPageStartImpl(context, pageName);
	}

	@Override
	protected void trackEventImpl(Context context, Category category, Event event, String label, int value) {
		first.trackEventImpl(context, category, event, label, value);
		second.trackEventImpl(context, category, event, label, value);
	}

	@Override
	protected void trackExceptionImpl(Context context, Exception ex) {
		first.trackExceptionImpl(context, ex);
		second.trackExceptionImpl(context, ex);
	}

	@Override
	protected void onPageEndImpl(Context context, String pageName) {
		first.onPageEndImpl(context, pageName);
		second.onPageEndImpl(context, pageName);
	}

	@Override
	protected void onFragmentPauseImpl(Fragment fragment) {
		first.onFragmentPauseImpl(fragment);
		second.onFragmentPauseImpl(fragment);
	}

	@Override
	protected void onFragmentStopImpl(Fragment fragment) {
		first.onFragmentStopImpl(fragment);
		second.onFragmentStopImpl(fragment);
	}

	@Override
	protected void onActivityPauseImpl(Activity activity) {
		first.onActivityPauseImpl(activity);
		second.onActivityPauseImpl(activity);
	}

	@Override
	protected void onActivityStopImpl(Activity activity) {
		first.onActivityStopImpl(activity);
		second.onActivityStopImpl(activity);
	}
}
