/*
 * Walks the app's screens under Robolectric with native graphics on a fixed 360x640 dp xhdpi
 * configuration, printing and capturing each one. start clears old PNGs and picks the first intent
 * from system properties; run then loops: build the activity, drain the looper, wait for a
 * document to load, destroy a finishing predecessor, show the screen, and take the next started
 * intent. If none comes, 3 s of looper time pass, and on the help screen enter taps through to the
 * last page. The field current carries the live controller from run to close and into the next
 * run.
 */
package com.renrara.fjds;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrara.fjds.office.BaseDocumentActivity;
import com.renrara.fjds.office.DocumentOpenActivity;
import com.renrara.sdk.DocumentViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as the host (not a test: the default surefire run does not
 * pick this name up). The host starts each activity the app asks for, lets timers run and
 * destroys finished activities; it prints each screen's visible text and saves it as a PNG under
 * target/screens/. The user's part is only the help screen's entry button.
 *
 *   -Dopen=/path/file          starts DocumentOpenActivity with that file
 *   -Dactivity=fully.Qualified starts that activity
 *   (neither)                  a first run from SplashActivity, then a later run
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * The screens system property overrides the output folder.
	 */
	private final File screens = new File(System.getProperty("screens", "target/screens"));
	/**
	 * Numbers screenshots in order across the whole start; never reset, so the later run does not
	 * overwrite the first run's files.
	 */
	private int shot;
	private ActivityController<? extends Activity> current;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		screens.mkdirs();
		// Only PNGs are removed; other files in the folder stay.
		for (File old : screens.listFiles()) {
			if (old.getName().endsWith(".png")) {
				old.delete();
			}
		}
		String open = System.getProperty("open");
		String activity = System.getProperty("activity");

		if (open != null) {
			run(new Intent(app, DocumentOpenActivity.class).putExtra(DocumentOpenActivity.EXTRA_FILE_KEY, open));
		} else if (activity != null) {
			// setClassName uses the app's package, so the package check in run accepts it.
			run(new Intent().setClassName(app, activity));
		} else {
			System.out.println("=== first run");
			run(new Intent(app, SplashActivity.class));
			// Destroys the last screen so the later run begins with no activity open.
			close();
			System.out.println("=== later run");
			run(new Intent(app, SplashActivity.class));
		}
	}

	/** Starts intent and every activity the app starts from there. */
	private void run(Intent intent) throws Exception {
		while (intent != null) {
			ComponentName component = intent.getComponent();
			// An intent without a component or for another package ends the walk, since it cannot
			// be built as one of the app's activities.
			if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				System.out.println("--- leaves the app: " + intent);
				return;
			}
			// The previous controller is destroyed only after the new activity is set up, and only
			// if it is finishing.
			ActivityController<? extends Activity> previous = current;
			current = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
					intent).setup();
			idle();
			if (current.get() instanceof BaseDocumentActivity) {
				awaitDocument((BaseDocumentActivity) current.get());
			}
			if (previous != null && previous.get().isFinishing()) {
				previous.pause().stop().destroy();
			}
			show(current.get());

			// Takes the next intent from the application's queue, which collects starts from any
			// activity.
			intent = next();
			if (intent == null) {
				// Time passes on the screen: the app's timers run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				intent = next();
				if (intent != null) {
					System.out.println("--- after 3 s");
				}
			}
			// Help advances only when the user taps, so it is driven here when no timer started
			// anything.
			if (intent == null && current.get() instanceof HelpActivity) {
				intent = enter((HelpActivity) current.get());
			}
		}
	}

	/** The user goes to the last help page and taps its entry button. */
	private Intent enter(HelpActivity help) {
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idle();
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
				page = pager.getChildAt(i);
			}
		}
		// Shown before the tap so the capture includes the entry button.
		show(help);
		System.out.println("--- taps the entry button");
		page.findViewById(R.id.help_entry_button).performClick();
		idle();
		return next();
	}

	private void close() {
		if (current != null) {
			current.pause().stop().destroy();
			current = null;
		}
		idle();
	}

	/** Real time passes, the main looper running, until the viewer has loaded or finished (at most 60 s). */
	private static void awaitDocument(BaseDocumentActivity viewer) throws Exception {
		// Reads the private docViewController field by reflection; it is re-read each round
		// because it may still be null early on.
		Field field = BaseDocumentActivity.class.getDeclaredField("docViewController");
		field.setAccessible(true);
		// 6000 rounds of 10 ms cap the wait at 60 s; a viewer that finishes ends the wait early.
		for (int i = 0; i < 6000 && !viewer.isFinishing(); i++) {
			DocumentViewController controller = (DocumentViewController) field.get(viewer);
			// Loaded means a controller with at least one page and an action bar without a
			// subtitle.
			if (controller != null && controller.getPrintPageCount() > 0 && viewer.getSupportActionBar().getSubtitle() == null) {
				return;
			}
			Thread.sleep(10);
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Prints the screen's visible text and saves it as a PNG. */
	private void show(Activity activity) {
		System.out.println("--- " + activity.getClass().getSimpleName());
		if (activity instanceof ActionBarActivity) {
			ActionBar bar = ((ActionBarActivity) activity).getSupportActionBar();
			if (bar != null && bar.isShowing()) {
				System.out.println("action bar: " + bar.getTitle());
				for (int i = 0; i < bar.getTabCount(); i++) {
					ActionBar.Tab tab = bar.getTabAt(i);
					System.out.println("tab: " + tab.getText() + (tab == bar.getSelectedTab() ? " (selected)" : ""));
				}
			}
		}
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			print(content);
		}

		View decor = activity.getWindow().getDecorView();
		// A zero-sized decor view is skipped, since Bitmap.createBitmap rejects zero dimensions.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// Names files like 01-SplashActivity.png, numbered in order.
			File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					// The PNG quality value is ignored by the encoder; PNG is lossless.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				System.out.println("saved " + file);
			} catch (java.io.IOException e) {
				System.out.println("not saved " + file + ": " + e);
			}
		}
	}

	/**
	 * Skips views that are not visible or lie off screen, with their subtrees; multi-line text is
	 * indented on each line.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().trim().replace("\n", "\n  "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
