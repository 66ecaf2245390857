/*
 * Tests the app's entry path: SplashActivity goes to HelpActivity on a first run and to
 * MainActivity on later runs, deciding by keys in preferences.xml. prefs stamps the update check
 * time before every launch, and idle advances the main looper in 20 ms steps so short delays run.
 * HelpActivity's pager and dot indicator are checked page by page, and the entry button shown on
 * the last page starts MainActivity.
 */
package com.renrara.fjds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash and Help: the app's entry path up to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * File name and keys must match those the activities read and write.
	 */
	private static SharedPreferences prefs() {
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("preferences.xml",
				Context.MODE_PRIVATE);
		// a fresh update check keeps the splash off the network
		p.edit().putLong("update.last.check", System.currentTimeMillis()).commit();
		return p;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void firstRunShowsVersionThenHelpWhoseLastPageEntersMain() {
		SharedPreferences p = prefs();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		TextView version = (TextView) splash.findViewById(R.id.splash_version_name);
		assertEquals(splash.getString(R.string.app_version, "1.0"), version.getText().toString());
		Intent help = shadowOf(splash).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("enable_entry_button", false));
		assertTrue(splash.isFinishing());
		assertEquals(1, p.getInt("help.last.version", 0));

		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.help_indicator_container);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertDots(dots, 0);
		// On the first page no held page shows the entry button.
		assertNull(visibleEntry(pager));

		// Jumps to the last page (index 2) without animation so one idle settles it.
		pager.setCurrentItem(2, false);
		idle();
		assertDots(dots, 2);
		visibleEntry(pager).performClick();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterRunOpensMainAfterThreeSecondsOnlyWhenSplashIsStale() {
		SharedPreferences p = prefs();
		p.edit().putInt("help.last.version", 1).putLong("splash.last.show", 0).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(p.getLong("splash.last.show", 0) > 0);

		// shown moments ago: no wait
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Compares the resource id each dot's drawable was created from: blue for current, grey for
	 * the rest.
	 */
	private static void assertDots(ViewGroup dots, int current) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals("dot " + i, i == current ? R.drawable.indicator_blue : R.drawable.indicator_grey, res);
		}
	}

	/** The entry button shown by one of the pages the pager holds, if any. */
	private static View visibleEntry(ViewPager pager) {
		assertTrue(pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.help_entry_button);
			if (button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		return null;
	}
}
