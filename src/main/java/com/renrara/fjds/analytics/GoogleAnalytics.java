/*
 * Reports to Google Analytics through its Android tracking library. Activity start and stop go to
 * EasyTracker. Fragments and named pages are sent as app-view hits on a Tracker looked up by the
 * stored tracking id on each call. The '&cd' field is set on that tracker before each app-view hit
 * and set to null on page end or fragment stop, so later hits don't carry the old value. The
 * resume and pause hooks do nothing.
 */
package com.renrara.fjds.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

import javax.annotation.Nonnull;

public class GoogleAnalytics extends Analytics {

	private String trackingId;

	@Nonnull
	public static GoogleAnalytics newInstance(@Nonnull String trackingId) {
		return new GoogleAnalytics(trackingId);
	}

	/**
	 * Looks the tracker up on every call instead of caching it, so this object holds only the
	 * tracking id and no Context or Tracker.
	 */
	private static Tracker getTracker(Context context, String trackingId) {
		com.google.analytics.tracking.android.GoogleAnalytics GA = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(context);
		return GA.getTracker(trackingId);
	}

	private GoogleAnalytics(String trackingId) {
		this.trackingId = trackingId;
	}

	@Override
	protected void onActivityStartImpl(Activity activity) {
		// ActivityPage 依赖 EasyTracker
		EasyTracker.getInstance(activity).activityStart(activity);
	}

	@Override
	protected void onActivityResumeImpl(Activity activity) {
		
	}

	@Override
	protected void onFragmentStartImpl(Fragment fragment) {
		// The fragment's class name identifies the view, so two instances of the same fragment
		// class report the same value.
		Tracker tracker = getTracker(fragment.getActivity(), trackingId);
		tracker.set("&cd", fragment.getClass().getName());
		tracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onFragmentResumeImpl(Fragment fragment) {
		
	}

	@Override
	protected void onPageStartImpl(Context context, String pageName) {
		Tracker tracker = getTracker(context, trackingId);
		tracker.set("&cd", pageName);
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void trackEventImpl(Context context, @Nonnull Category category, @Nonnull Event event,
			@Nonnull String label, int value) {
		Tracker tracker = getTracker(context, trackingId);
		// The int value is widened to long for MapBuilder.createEvent; category and event are sent
		// as their toString strings.
		tracker.send(MapBuilder.createEvent(category.toString(), event.toString(), label, (long)value).build());
	}

	@Override
	protected void trackExceptionImpl(Context context, Exception ex) {
		// Exceptions go through EasyTracker, not the trackingId tracker; the description comes
		// from the current thread's name and ex, and false marks the hit as non-fatal.
		EasyTracker tracker = EasyTracker.getInstance(context);
		ExceptionParser exParser = new StandardExceptionParser(context, null);
		tracker.send(MapBuilder.createException(exParser.getDescription(Thread.currentThread().getName(), ex),
				false).build());
	}

	@Override
	protected void onPageEndImpl(Context context, String pageName) {
		Tracker tracker = getTracker(context, trackingId);
		tracker.set("&cd", null);
	}

	@Override
	protected void onFragmentPauseImpl(Fragment fragment) {
		
	}

	@Override
	protected void onFragmentStopImpl(Fragment fragment) {
		Tracker tracker = getTracker(fragment.getActivity(), trackingId);
		tracker.set("&cd", null);
	}

	@Override
	protected void onActivityPauseImpl(Activity activity) {
		
	}

	@Override
	protected void onActivityStopImpl(Activity activity) {
		// ActivityPage 依赖 EasyTracker
		EasyTracker.getInstance(activity).activityStop(activity);
	}
}
