/*
 * Holds build constants and lazily creates the app-wide Analytics, which combines two reporters.
 */
package com.renrara.fjds;

import android.content.Context;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.analytics.BaiduAnalytics;
import com.renrara.fjds.analytics.ComposeAnalytics;
import com.renrara.fjds.analytics.GoogleAnalytics;
import com.renrara.fjds.analytics.NoneAnalytics;

import java.util.UUID;

/**
 * Settings of this build of the app (not android.os.Build).
 */
public class Build {

	/**
	 * The distribution channels the app is built for.
	 */
	public enum Market {
		/**
		 * The only market; BUILD_MARKET selects it.
		 */
		OFFICIAL("official");

		private final String name;

		Market(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Identifies this product to the update server.
	 */
	public static final UUID UPDATE_PRODUCT_UUID = UUID.fromString("6f1c2a8e-3b4d-4e5f-9a07-1c2d3e4f5a6b");

	public static final Market BUILD_MARKET = Market.OFFICIAL;

	/**
	 * Tracking id handed to GoogleAnalytics.newInstance.
	 */
	private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

	/**
	 * Created once by getAnalytics and shared afterwards.
	 */
	private static Analytics analytics;

	/**
	 * One analytics for the whole app, made on the first call with a context. Without a context
	 * (a detached fragment) and before that call, reporting goes nowhere.
	 */
	public static synchronized Analytics getAnalytics(Context context) {
		// Checked inside the synchronized method, so two threads cannot both create an instance.
		if (analytics == null) {
			if (context == null) {
				// Not cached, so a later call with a context still builds the combined instance.
				return new NoneAnalytics();
			}
			// Using the application context keeps the shared instance from holding on to an
			// activity.
			analytics = ComposeAnalytics.newInstance(new BaiduAnalytics(context.getApplicationContext()),
					GoogleAnalytics.newInstance(GA_TRACKING_ID));
		}
		return analytics;
	}
}
