/*
 * Full-screen help carousel with three pages and a row of dot indicators that follows the selected
 * page. HelpFragmentAdapter builds each page from three parallel arrays of drawable ids, passing
 * the ids into HelpFragment through its arguments Bundle. The ENABLE_ENTRY_BUTTON extra, which
 * defaults to true, decides whether the last page shows a button. That button opens MainActivity
 * and closes this screen.
 */
package com.renrara.fjds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HelpActivity extends FragmentActivity {

	/**
	 * When false, no page shows the entry button. A missing extra or a null intent leaves it
	 * enabled.
	 */
	public static final String ENABLE_ENTRY_BUTTON = "enable_entry_button";
	public static final int VERSION = 1;

	private LinearLayout indicator;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.help);

		boolean en = true;

		Intent intent = getIntent();
		if (intent != null) {
			en = intent.getBooleanExtra(ENABLE_ENTRY_BUTTON, true);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (LinearLayout) findViewById(R.id.help_indicator_container);

		pager.setAdapter(new HelpFragmentAdapter(getSupportFragmentManager(), en));

		int count = pager.getAdapter().getCount();

		// Converts 14dp to pixels, for example 28px at density 2.0.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
						.getDisplayMetrics());

		// Adds one ImageView per page, so child i of the indicator matches page i. setIndicator
		// depends on this.
		for (int i = 0; i < count; i++) {
			ImageView view = new ImageView(this);
			view.setPadding(padding, padding, padding, padding);
			indicator.addView(view);
		}

		// Highlights page 0 at startup, because onPageSelected only fires on later changes.
		setIndicator(0, count);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				setIndicator(page, pager.getAdapter().getCount());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Marks the dot at index page blue and every other dot grey.
	 */
	private void setIndicator(int page, int count) {
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			ImageView view = (ImageView) indicator.getChildAt(i);
			if (page == i) {
				view.setImageResource(R.drawable.indicator_blue);
			} else {
				view.setImageResource(R.drawable.indicator_grey);
			}
		}
	}

	/**
	 * IMAGES, TEXTS and TEXTS_SUB are parallel arrays and must keep the same length. getCount uses
	 * IMAGES.length, so a shorter array would throw ArrayIndexOutOfBoundsException in getItem.
	 */
	private static class HelpFragmentAdapter extends FragmentPagerAdapter {

		private static int[] IMAGES = new int[] { R.drawable.helpimg_1,
				R.drawable.helpimg_2, R.drawable.helpimg_3, };

		private static int[] TEXTS = new int[] { R.drawable.helptext_1,
				R.drawable.helptext_2, R.drawable.helptext_3, };

		private static int[] TEXTS_SUB = new int[] {
				R.drawable.helpsmalltexts_1, R.drawable.helpsmalltexts_2,
				R.drawable.helpsmalltexts_3 };

		private boolean enableEntry;

		public HelpFragmentAdapter(FragmentManager fm, boolean enEn) {
			super(fm);

			this.enableEntry = enEn;
		}

		@Override
		public Fragment getItem(int position) {
			// Only the last page gets the entry flag. With 3 pages, position 2 gives 2 + 1 == 3,
			// which is true, while positions 0 and 1 give false. The flag is also false whenever
			// enableEntry is false.
			return HelpFragment.create(IMAGES[position], TEXTS[position],
					TEXTS_SUB[position], enableEntry && position + 1 == getCount());
		}

		@Override
		public int getCount() {
			return IMAGES.length;
		}
	}

	/**
	 * Public and static with its data kept in the arguments Bundle, so the framework can recreate
	 * it through the no-argument constructor and the page survives recreation.
	 */
	public static class HelpFragment extends Fragment {
		private static final String HELP_IMAGE = "image";
		private static final String HELP_TEXT = "text";
		private static final String HELP_SUB_TEXT = "text.sub";
		private static final String HELP_ENTRY_BUTTON = "entry";

		public static HelpFragment create(int imageId, int textId,
				int subTextId, boolean enableEntry) {
			HelpFragment hf = new HelpFragment();

			Bundle bundle = new Bundle();
			bundle.putInt(HELP_IMAGE, imageId);
			bundle.putInt(HELP_TEXT, textId);
			bundle.putInt(HELP_SUB_TEXT, subTextId);
			bundle.putBoolean(HELP_ENTRY_BUTTON, enableEntry);

			hf.setArguments(bundle);

			return hf;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// attachToRoot is false because the ViewPager adds the page view itself.
			View root = inflater.inflate(R.layout.help_item, container, false);

			ImageView image = (ImageView) root.findViewById(R.id.help_image);
			ImageView text = (ImageView) root.findViewById(R.id.help_text);
			ImageView subText = (ImageView) root.findViewById(R.id.help_text_sub);
			View button = root.findViewById(R.id.help_entry_button);

			Bundle b = getArguments();
			int imageId = b.getInt(HELP_IMAGE, 0);
			int textId = b.getInt(HELP_TEXT, 0);
			int subTextId = b.getInt(HELP_SUB_TEXT, 0);
			// A missing key defaults to showing the button.
			boolean enButton = b.getBoolean(HELP_ENTRY_BUTTON, true);

			image.setImageResource(imageId);
			text.setImageResource(textId);
			// The null check lets a help_item layout without help_text_sub still work.
			if (subText != null) {
				subText.setImageResource(subTextId);
			}

			if (enButton) {
				button.setEnabled(true);
				button.setVisibility(View.VISIBLE);
				
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Activity activity = getActivity();
						
						final Intent intent = new Intent(activity,
								MainActivity.class);
						
						activity.startActivity(intent);
						// Finishing the activity keeps Back in MainActivity from returning to the
						// help pages.
						activity.finish();

					}

				});
				
			} else {
				button.setEnabled(false);
				// INVISIBLE keeps the button's space, so every page has the same layout.
				button.setVisibility(View.INVISIBLE);
			}
			

			return root;
		}
	}

}
