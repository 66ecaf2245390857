/*
 * Drives ZoomGallery inside a Robolectric activity, using an adapter whose views carry their
 * position as a tag. It checks which neighbours are laid out, how next, previous and direct jumps
 * move the displayed page, how the scale is clamped, and where alignDisplayedBack leaves a zoomed
 * page. Every move is followed by idle, so posted scrolls and layout run before the assertions. A
 * last test covers the unsupported-call text and the default resource provider's strings and
 * views.
 */
package com.renrara.doc.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The zoom gallery paging through an adapter, and the library's strings and views. */
@RunWith(RobolectricTestRunner.class)
public class ZoomGalleryTest {

	private static void idle() {
		// Advances the main looper by one second of fake time, so that animated scrolls finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int page(View view) {
		// Returns the adapter position that getView stored in the tag.
		return (Integer) view.getTag();
	}

	private static ZoomGallery gallery(final int pages) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZoomGallery gallery = new ZoomGallery(activity);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return pages;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView when one is given. Every view asks for at least 100 by 200
				// pixels and carries its position as its tag.
				View view = convertView != null ? convertView : new View(parent.getContext());
				view.setMinimumWidth(100);
				view.setMinimumHeight(200);
				view.setTag(position);
				return view;
			}
		});
		// The gallery is attached before idle runs, so it gets measured and laid out.
		activity.setContentView(gallery);
		idle();
		return gallery;
	}

	@Test
	public void pagesMoveAndZoom() {
		ZoomGallery gallery = gallery(4);
		// the page and its right neighbour, side by side
		assertEquals(2, gallery.getChildCount());
		View shown = gallery.getDisplayedView();
		assertEquals(0, page(shown));
		// The shown page is fitted to the gallery's height, within one pixel.
		assertEquals(gallery.getHeight(), shown.getHeight(), 1);
		View next = gallery.views.get(1);
		// The neighbour lies to the right of the shown page, with a gap between them.
		assertTrue(next.getLeft() > shown.getRight());
		// Page 0 has no previous page to move to.
		assertFalse(gallery.showPrevious());

		assertTrue(gallery.showNext());
		idle();
		assertEquals(1, gallery.getDisplayedViewIndex());
		// In the middle both neighbours are laid out, giving three children; on the first or last
		// page only two.
		assertEquals(3, gallery.getChildCount());
		// The displayed page is centred horizontally: its left edge is half of the gallery width
		// left over beside the page.
		assertEquals(0, gallery.getDisplayedView().getLeft() - (gallery.getWidth() - next.getWidth()) / 2);

		assertTrue(gallery.showPrevious());
		idle();
		assertEquals(0, gallery.getDisplayedViewIndex());

		// 3 is the last of four pages. 4 is out of range and is refused without moving.
		assertTrue(gallery.setDisplayedIndex(3));
		assertFalse(gallery.setDisplayedIndex(4));
		idle();
		assertEquals(3, page(gallery.getDisplayedView()));
		assertEquals(2, gallery.getChildCount());
		assertFalse(gallery.showNext());

		int width = gallery.getDisplayedView().getWidth();
		gallery.setScale(2f);
		idle();
		// Doubling the scale doubles the shown page's width, within a pixel.
		assertEquals(2 * width, gallery.getDisplayedView().getWidth(), 1);
		gallery.setScale(9f);
		// The scale is clamped to the range 1 to 5, so 9 becomes 5 and 0.5 becomes 1.
		assertEquals(5f, gallery.getScale(), 0f);
		gallery.setScale(0.5f);
		assertEquals(1f, gallery.getScale(), 0f);
	}

	@Test
	public void alignBackLandsOnTargetDuringScroll() {
		ZoomGallery gallery = gallery(3);
		// At scale 3 the page is larger than the gallery, so aligning has a choice of position
		// within the page.
		gallery.setScale(3f);
		gallery.setDisplayedIndex(1);
		idle();
		// a scroll toward the left page is still running when the gallery aligns back to it
		assertTrue(gallery.showPrevious());
		// This runs before idle, so the scroll started by showPrevious has not finished yet.
		gallery.alignDisplayedBack();
		idle();
		View shown = gallery.getDisplayedView();
		assertEquals(0, page(shown));
		// its bottom and last screen-wide column
		assertEquals(gallery.getHeight() - shown.getHeight(), shown.getTop());
		assertEquals(-gallery.getWidth(), shown.getLeft());
	}

	@Test
	public void stringsAndViews() {
		// an accessibility event asks for the selected view, and the gallery has none
		assertFalse(gallery(1).dispatchPopulateAccessibilityEvent(AccessibilityEvent.obtain()));
		// the gallery's unsupported calls take their text from ResourceFactory.instance
		try {
			gallery(1).setSelection(0);
			fail();
		} catch (UnsupportedOperationException e) {
			assertEquals("Not supported", e.getMessage());
		}
		// Even with a null context, lookupString returns the library's text for id 1.
		assertEquals("Cannot open file: %1$s", ResourceProvider.lookupString(null, 1));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// View id 0 from the default provider is a multi-line EditText of at least three lines. Id
		// 1 has no view and throws Resources.NotFoundException.
		EditText text = (EditText) new DefaultResourceProvider().createView(activity, 0);
		assertEquals(3, text.getMinLines());
		assertTrue((text.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
		try {
			new DefaultResourceProvider().createView(activity, 1);
			fail();
		} catch (Resources.NotFoundException expected) {
		}
	}
}
