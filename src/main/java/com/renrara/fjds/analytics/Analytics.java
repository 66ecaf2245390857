/*
 * Gives the app one static entry point per lifecycle or tracking call and forwards each to an
 * analytics backend. Every static method first checks ENABLE_ANALYTICS. It then asks
 * Build.getAnalytics for the instance tied to the given context, using a Fragment's host Activity
 * for fragment calls, and calls the matching protected abstract Impl method on that instance. Any
 * Exception from the lookup or the reporting is caught and passed to DebugConfig.e, so it does not
 * reach the calling lifecycle code. Subclasses supply the Impl methods, and ComposeAnalytics
 * chains two of them.
 */
package com.renrara.fjds.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.renrara.fjds.Build;
import com.renrara.fjds.DebugConfig;

import javax.annotation.Nonnull;

public abstract class Analytics {

	/**
	 * Event categories; toString returns the string passed to the constructor, not the constant
	 * name, and that string is what BaiduAnalytics and GoogleAnalytics send.
	 */
	public enum Category {
		;

		private String name;

		Category(String category) {
			this.name = category;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Event actions; like Category, the reported text is the constructor string returned by
	 * toString.
	 */
	public enum Event {
		;

		private String name;

		Event(String event) {
			this.name = event;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Each static entry point tests this compile-time constant before doing anything; setting it
	 * false turns every entry point into a no-op without touching any backend.
	 */
	private static final boolean ENABLE_ANALYTICS = true;

	/**
	 * Meant to be paired with onActivityStop for the same activity, since GoogleAnalytics starts
	 * and stops EasyTracker activity tracking in these two hooks.
	 */
	public static void onActivityStart(Activity activity) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(activity).onActivityStartImpl(activity);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Activity统计入口
	 * 
	 * @param activity
	 */
	public static void onActivityResume(Activity activity) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(activity).onActivityResumeImpl(activity);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}


	/**
	 * The backend is chosen from the fragment's host Activity; a null fragment throws inside the
	 * try and ends in the catch block instead of crashing the caller.
	 */
	public static void onFragmentStart(Fragment fragment) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(fragment.getActivity()).onFragmentStartImpl(fragment);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Fragment统计入口
	 * 
	 * @param fragment
	 */
	public static void onFragmentResume(Fragment fragment) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(fragment.getActivity()).onFragmentResumeImpl(fragment);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * View统计入口
	 * 
	 * @param context
	 * @param pageName
	 */
	public static void onPageStart(Context context, String pageName) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(context).onPageStartImpl(context, pageName);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * 事件统计入口
	 * 
	 * @param context
	 * @param category
	 * @param event
	 * @param label
	 * @param value
	 */
	public static void trackEvent(Context context, @Nonnull Category category, @Nonnull Event event,
			@Nonnull String label, int value) {
		if (ENABLE_ANALYTICS) {
			try {
				// Backends format this differently: GoogleAnalytics widens value to long and sends
				// category and event separately, while BaiduAnalytics joins them into one id.
				Build.getAnalytics(context).trackEventImpl(context, category, event, label, value);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}


	/**
	 * Reports an exception the caller already caught; if reporting it throws, that new exception
	 * goes to DebugConfig.e and ex is not reported again.
	 */
	public static void trackException(Context context, Exception ex) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(context).trackExceptionImpl(context, ex);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * View结束统计入口
	 * 
	 * @param context
	 * @param pageName
	 */
	public static void onPageEnd(Context context, String pageName) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(context).onPageEndImpl(context, pageName);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Fragment暂停统计入口
	 * 
	 * @param fragment
	 */
	public static void onFragmentPause(Fragment fragment) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(fragment.getActivity()).onFragmentPauseImpl(fragment);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Fragment结束统计入口
	 * 
	 * @param fragment
	 */
	public static void onFragmentStop(Fragment fragment) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(fragment.getActivity()).onFragmentStopImpl(fragment);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Activity暂停统计入口
	 * 
	 * @param activity
	 */
	public static void onActivityPause(Activity activity) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(activity).onActivityPauseImpl(activity);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Activity结束统计入口
	 * 
	 * @param activity
	 */
	public static void onActivityStop(Activity activity) {
		if (ENABLE_ANALYTICS) {
			try {
				Build.getAnalytics(activity).onActivityStopImpl(activity);
			} catch (Exception e) {
				DebugConfig.e(null, e);
			}
		}
	}

	/**
	 * Backend hooks, one per static entry point; the static wrappers call them inside their try
	 * block, so an exception an implementation throws is caught there rather than by the app.
	 */
	protected abstract void onActivityStartImpl(Activity activity);
	
	protected abstract void onActivityResumeImpl(Activity activity);

	protected abstract void onFragmentStartImpl(Fragment fragment);

	protected abstract void onFragmentResumeImpl(Fragment fragment);

	protected abstract void onPageStartImpl(Context context, String pageName);

	protected abstract void trackEventImpl(Context context, @Nonnull Category category, @Nonnull Event event,
			@Nonnull String label, int value);

	protected abstract void trackExceptionImpl(Context context, Exception ex);

	protected abstract void onPageEndImpl(Context context, String pageName);

	protected abstract void onFragmentPauseImpl(Fragment fragment);

	protected abstract void onFragmentStopImpl(Fragment fragment);

	protected abstract void onActivityPauseImpl(Activity activity);

	protected abstract void onActivityStopImpl(Activity activity);
}
