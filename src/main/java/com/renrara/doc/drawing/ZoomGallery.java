/*
 * Shows adapter items as pages laid side by side, keeping only the current page and its two
 * neighbours as child views, and lets the user pan, fling and pinch-zoom them. Touch events go to
 * a scale detector and a gesture detector. Their callbacks only add pixel deltas to
 * offsetX/offsetY or start a Scroller. onLayout then uses up those deltas: it decides whether the
 * page index moves, recycles far views, positions the current page and lays its neighbours beside
 * it. The class is also the Runnable that steps the Scroller each frame and reposts itself until
 * the animation ends, and it tells subclasses about paging, recycling, scaling and focus through
 * empty protected hooks.
 */
package com.renrara.doc.drawing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A view that displays items in a two-dimensional scrolling list. The items in
 * the list are managed by a {@link android.widget.Adapter}.
 */
public class ZoomGallery extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, Runnable {
	/**
	 * Must be set before the first layout, because onLayout, obtainView and setDisplayedIndex call
	 * into it without a null check.
	 */
	private Adapter adapter;

	/**
	 * Adapter position of the current page. onLayout changes it when a page edge crosses the
	 * screen centre, and setDisplayedIndex sets it directly.
	 */
	private int displayedIndex;

	/**
	 * Views for this object.
	 */
	final SparseArray<View> views = new SparseArray<View>(3);

	/**
	 * Recycled children waiting to be handed back to the adapter as convertView. Views are added
	 * when they fall outside the current page and its neighbours or on an index jump, and
	 * getCached takes them from the front.
	 */
	private final LinkedList<View> scrapViews = new LinkedList<View>();

	/**
	 * User zoom factor; measureToFit multiplies it into every child's fitted size, so 1 means the
	 * page just fits the viewport.
	 */
	private float scale = 1f;

	/**
	 * Horizontal movement in pixels gathered by scrolling, flinging and zooming since the last
	 * layout; onLayout applies it to the current page and then resets it to zero.
	 */
	private int offsetX;

	/**
	 * Vertical counterpart of offsetX, filled and consumed the same way.
	 */
	private int offsetY;

	/**
	 * When true, children keep their natural measured size, pinch limits become 0.5 to 2.5, and
	 * scale changes go to onViewScaled instead of resizing through layout.
	 */
	private boolean fixedScale;

	/**
	 * Detects various gestures and events using the supplied MotionEvents.
	 */
	private final GestureDetector gestureDetector;

	private final ScaleGestureDetector scaleDetector;

	/**
	 * Runs fling and snap animations in its own coordinates, which always start at (0,0); run()
	 * turns its position into offset deltas.
	 */
	private final Scroller scroller;

	/**
	 * Scroller position already added to the offsets. It is reset to 0 whenever a new scroll or
	 * fling starts at the origin, so run() adds only the new difference.
	 */
	private int lastScrollX;

	private int lastScrollY;

	/**
	 * True between onScaleBegin and onScaleEnd. While it is set, touch events skip the gesture
	 * detector so that a pinch is not also read as a scroll.
	 */
	private boolean scaling;

	/**
	 * Set when a pinch begins and cleared when the finger lifts, so scroll and fling ignore the
	 * rest of that touch sequence.
	 */
	private boolean scrollLocked;

	/**
	 * Set by setDisplayedIndex. It makes the next onLayout recycle every child and centre the new
	 * current page instead of running the page-switch check.
	 */
	private boolean relayoutPending;

	/**
	 * True from ACTION_DOWN until ACTION_UP. It limits clamping during layout and keeps run() from
	 * posting focus during a gesture.
	 */
	private boolean touching;

	/**
	 * Constructor
	 */
	public ZoomGallery(Context context) {
		this(context, null, 0);
	}

	/**
	 * Constructor
	 */
	@SuppressWarnings("deprecation")
	private ZoomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, null, 0);

		// This object listens to both detectors, so the gesture and scale callbacks below receive
		// its touch events.
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
		scroller = new Scroller(context);
	}

	/**
	 * Returns the adapter of this ZoomGallery.
	 */
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Changes the adapter of this ZoomGallery.
	 * 
	 * @param adapter
	 *            The adapter to assign to this object.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;

		// Existing children are dropped, so the next layout obtains fresh pages from the new
		// adapter.
		views.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * ZoomGallery objects have no selection.
	 * 
	 * @return null, as for an empty selection.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * This method is not supported by ZoomGallery objects.
	 * 
	 * @throws UnsupportedOperationException
	 *             if you call this method.
	 */
	@Override
	public void setSelection(int position) {
		// The exception message is looked up under key 4 through the shared resource provider.
		throw new UnsupportedOperationException(ResourceProvider.lookupString(getContext(), 4));
	}

	/**
	 * Figure out the size of this view.
	 * 
	 * @param widthMeasureSpec
	 *            A measureSpec packed into an int with
	 *            View.MeasureSpec.measure.
	 * @param heightMeasureSpec
	 *            A measureSpec packed into an int with
	 *            View.MeasureSpec.measure.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Children are re-measured with the fit-and-zoom rule instead of the parent's specs, so
		// their size follows the viewport and the current scale.
		for (int i = 0, n = getChildCount(); i < n; i++)
			measureToFit(getChildAt(i));
	}

	/**
	 * Called from layout when this view should assign a size and position to
	 * each of its children.
	 * 
	 * @param changed
	 *            This is a new size or position for this view.
	 * @param left
	 *            Left position, relative to parent.
	 * @param top
	 *            Top position, relative to parent.
	 * @param right
	 *            Right position, relative to parent.
	 * @param bottom
	 *            Bottom position, relative to parent.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// After an index jump, every child goes to the scrap list and pending offsets are dropped,
		// so the new page is obtained fresh and centred below.
		if (relayoutPending) {
			relayoutPending = false;

			offsetY = offsetX = 0;

			for (int i = 0, n = views.size(); i < n; i++) {
				View child = views.valueAt(i);
				onViewRecycled(child);
				scrapViews.add(child);
				removeViewInLayout(child);
			}
			views.clear();

			// layout children later
			post(this);
		} else {
			// Check if we need to switch next or previous
			View child = views.get(displayedIndex);
			if (child != null) {
				Point margin = centerOffset(child);
				final int leftMarginNewPage = 10;
				// The page advances when the current page's right edge, plus its centring margin,
				// a 10 px allowance and the pending offset, lies left of the screen centre.
				// Example: width 1000, a 600 px page at left 200 with margin 200, and offsetX -511
				// give 200+600+200+10-511 = 499 < 500, so the next page becomes current. Loss of
				// focus is posted and the runnable is queued before the index changes.
				if (child.getLeft() + child.getMeasuredWidth() + margin.x + leftMarginNewPage + offsetX < getWidth() / 2)
					if (displayedIndex + 1 < adapter.getCount()) {
						postViewUnfocused(child);
						post(this);
						onPageHidden(displayedIndex);
						++displayedIndex;
						onPageShown(displayedIndex);
					}

				// Mirror rule: the page goes back when its left edge, minus the margin and
				// allowance and plus the pending offset, reaches the screen centre or passes it.
				if (child.getLeft() - margin.x - leftMarginNewPage + offsetX >= getWidth() / 2)
					if (displayedIndex > 0) {
						postViewUnfocused(child);
						post(this);
						onPageHidden(displayedIndex);
						--displayedIndex;
						onPageShown(displayedIndex);
					}
			}
			// Cleanup unused
			int n = views.size();
			// Keys are copied first because removing entries from the SparseArray while walking it
			// by position would skip some of them.
			int[] keys = new int[n];
			for (int i = 0; i < n; ++i)
				keys[i] = views.keyAt(i);

			for (int i = 0; i < keys.length; ++i) {
				int key = keys[i];
				// Only the current page and its immediate neighbours stay attached; anything
				// further away gets the recycle hook and goes to the scrap list.
				if (key < displayedIndex - 1 || key > displayedIndex + 1) {
					View recycled = views.get(key);
					onViewRecycled(recycled);
					scrapViews.add(recycled);
					removeViewInLayout(recycled);
					views.remove(key);
				}
			}
		}

		// True when the current page has no child yet, for example on the first layout or after an
		// index jump; such a page is centred instead of moved.
		boolean positionIsChanged = views.get(displayedIndex) == null;

		// Firstly check if we need to correct and position the view
		View childToDraw = obtainView(displayedIndex);
		Point margin = centerOffset(childToDraw);

		// Local copies hold the target position, and the fields are zeroed below so the same delta
		// is never applied twice.
		int offsetX = this.offsetX, offsetY = this.offsetY;

		// If we should reposition the new view - we place it to the center
		if (positionIsChanged) {
			offsetX = margin.x;
			offsetY = margin.y;
		} else {
			// An existing page keeps its place and moves by the pending delta.
			offsetX += childToDraw.getLeft();
			offsetY += childToDraw.getTop();
		}

		// Reset offsets
		this.offsetX = this.offsetY = 0;

		{
			// Position the displayed child
			int childLeft = offsetX;
			int childTop = offsetY;
			int childRight = childLeft + childToDraw.getMeasuredWidth();
			int childBottom = childTop + childToDraw.getMeasuredHeight();

			// While a finger is down or an animation runs, only a page that fits vertically is
			// clamped, and only vertically, so a horizontal drag can carry the page past its edge
			// toward the next one. Once idle, both axes are clamped.
			if (touching || !scroller.isFinished()) {
				if (childToDraw.getMeasuredHeight() <= getHeight()) {
					Rect bounds = clampRect(childLeft, childTop // 
							, childRight, childBottom);
					Point pos = clampOffset(bounds);
					childTop += pos.y;
					childBottom += pos.y;
				}
			} else {
				Rect bounds = clampRect(childLeft, childTop // 
						, childRight, childBottom);
				Point pos = clampOffset(bounds);
				childTop += pos.y;
				childBottom += pos.y;
				childLeft += pos.x;
				childRight += pos.x;
			}

			childToDraw.layout(childLeft, childTop, childRight, childBottom);

			// Check surrounding views
			if (displayedIndex > 0) {
				// Neighbours sit beside the current page, separated by both pages' centring
				// margins plus a 20 px gap, and are centred vertically on the current page.
				// Example: margins 200 and 150 put the left neighbour's right edge 370 px left of
				// the current page's left edge.
				View leftChild = obtainView(displayedIndex - 1);
				final int COMPRESS_DELTA = 20;
				Point d = centerOffset(leftChild);
				leftChild.layout(childLeft - leftChild.getMeasuredWidth() - (d.x + COMPRESS_DELTA + margin.x) // 
						, (childTop + childBottom - leftChild.getMeasuredHeight()) / 2 //
						, childLeft - (d.x + COMPRESS_DELTA + margin.x) //
						, (childTop + childBottom + leftChild.getMeasuredHeight()) / 2);
			}

			// The right neighbour uses the same spacing mirrored, and exists only when the adapter
			// has a further item.
			if (displayedIndex + 1 < adapter.getCount()) {
				View rightChild = obtainView(displayedIndex + 1);
				final int COMPRESS_DELTA = 20;
				Point d = centerOffset(rightChild);
				rightChild.layout(childRight + (margin.x + COMPRESS_DELTA + d.x) //
						, (childTop + childBottom - rightChild.getMeasuredHeight()) / 2 //
						, childRight + (margin.x + COMPRESS_DELTA + d.x) + rightChild.getMeasuredWidth() //
						, (childTop + childBottom + rightChild.getMeasuredHeight()) / 2);
			}
		}

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event reaches the scale detector first, so it can set scaling before the gesture
		// detector is consulted.
		scaleDetector.onTouchEvent(ev);
		if (!scaling)
			gestureDetector.onTouchEvent(ev);

		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			touching = true;

		// Check if we have to reposition the view
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// Lifting the finger ends the pinch lock, so the next touch can scroll again.
			scrollLocked = false;
			touching = false;

			// A page outside its allowed range is animated back. Focus is posted at once only when
			// no such animation started; otherwise run() posts it when the scroller finishes.
			View view = views.get(displayedIndex);
			if (view != null) {
				// Final reposition
				if (scroller.isFinished())
					scrollViewIntoPlace(view);
				// Notify view focused
				if (scroller.isFinished())
					postViewFocused(view);
			}
		}

		// A layout is requested for every event so that offsets gathered by the callbacks get
		// applied; returning true keeps the whole gesture for this view.
		requestLayout();

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scaling = true;

		// Pending pan movement is discarded so it does not mix with the zoom's own offset
		// correction, and scrolling stays locked until the finger lifts.
		offsetX = offsetY = 0;
		scrollLocked = true;

		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float prevScale = scale;

		final float LOWEST_ZOOM_FIXED = 0.5f, LOWEST_ZOOM_NONFIXED = 1f;
		final float LOWEST_ZOOM = (fixedScale ? LOWEST_ZOOM_FIXED : LOWEST_ZOOM_NONFIXED);
		// Limits are 1 to 5 normally and 0.5 to 2.5 with fixedScale. Example: scale 4.8 times
		// factor 1.1 gives 5.28, which is clamped to 5.
		final float HIGHEST_ZOOM = 5f;

		// The upper bound scales together with the lower one
		scale = Math.min(Math.max(scale * detector.getScaleFactor(), LOWEST_ZOOM * 1), LOWEST_ZOOM * HIGHEST_ZOOM);

		// In fixed mode children keep their measured size and only the hook learns the new factor;
		// no layout is requested here.
		if (fixedScale) {
			forEachView(new ViewVisitor() {
				@Override
				void visit(View view) {
					onViewScaled(view, scale);
				}
			});
		} else {
			// Otherwise the offset is shifted so the pinch focus stays over the same content. A
			// point x px into the page moves to x*rel, so x - x*rel is added back. Example: focus
			// 300 px in and rel 1.2 give an offset change of -60. The new size is applied by
			// measureToFit at the next layout.
			float rel = scale / prevScale;
			View view = views.get(displayedIndex);

			if (view != null) {
				int x = (int) detector.getFocusX() - (view.getLeft() + offsetX);
				int y = (int) detector.getFocusY() - (view.getTop() + offsetY);

				offsetX = (int) (x - x * rel + offsetX);
				offsetY = (int) (y - y * rel + offsetY);

				requestLayout();
			}
		}

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		scaling = false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops any running fling or snap, so the page stays under the finger.
		scroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Ignored while the pinch lock is active.
		if (!scrollLocked) {
			View view = views.get(displayedIndex);
			if (view != null) {
				// The range of offset changes that keep the page covering the screen, or a single
				// centring value on any axis where the page is smaller than the screen.
				Rect bounds = getViewBounds(view);

				// A mostly horizontal fling whose far edge is already on screen scrolls the
				// neighbour into place instead. A leftward fling (1) needs the page's right edge
				// visible; a rightward fling (2) needs its left edge visible.
				switch (dominantDirection(velocityX, velocityY)) {
				case 1:
					if (bounds.left >= 0) {
						View rightView = views.get(displayedIndex + 1);
						if (rightView != null) {
							scrollViewIntoPlace(rightView);
							return true;
						}
					}
					break;
				case 2:
					if (bounds.right <= 0) {
						View leftView = views.get(displayedIndex - 1);
						if (leftView != null) {
							scrollViewIntoPlace(leftView);
							return true;
						}
					}
					break;
				}

				// The scroller starts from the origin, so the trackers of the applied position
				// restart at zero.
				lastScrollY = lastScrollX = 0;

				// An enlarged box, 100 px larger on each side, limits flings to pages that are not
				// already far past their range.
				Rect overscrollBounds = new Rect(bounds);
				final int OVERSCROLL = 100;
				overscrollBounds.inset(-OVERSCROLL, -OVERSCROLL);

				// edgeHit checks, for the dominant direction, whether the page's range allows
				// movement that way. The fling starts only if that check passes and the current
				// position is within 100 px of the allowed range.
				boolean edgeHit = false;
				switch (dominantDirection(velocityX, velocityY)) {
				case DOMINANT_NONE:
					edgeHit = bounds.contains(0, 0);
					break;
				case DOMINANT_LEFT:
					edgeHit = bounds.left <= 0;
					break;
				case DOMINANT_RIGHT:
					edgeHit = bounds.right >= 0;
					break;
				case DOMINANT_TOP:
					edgeHit = bounds.top <= 0;
					break;
				case DOMINANT_BOTTOM:
					edgeHit = bounds.bottom >= 0;
					break;
				default:
					// dominantDirection returns only the five constants, so this branch is not
					// reached.
					throw new NoSuchElementException();
				}

				if (edgeHit && overscrollBounds.contains(0, 0)) {
					// The scroller's limits are the page's allowed offset range, so the fling
					// stops where an edge would reach the screen edge.
					scroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top, bounds.bottom);
					post(this);
				}

			}
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!scrollLocked) {
			// The distances are how far the finger moved since the previous event, opposite in
			// sign to the content's movement, hence the subtraction. The compound assignment
			// truncates to int, so fractions of a pixel are dropped on each event.
			offsetX -= distanceX;
			offsetY -= distanceY;

			requestLayout();
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void run() {
		// When the animation has ended and no finger is down, the current page is reported as
		// focused. Otherwise the scroller is advanced, its movement since the last frame is added
		// to the offsets, and the runnable queues itself again.
		if (scroller.isFinished()) {
			if (!touching) {
				View view = views.get(displayedIndex);
				if (view != null)
					postViewFocused(view);
			}
		} else {
			scroller.computeScrollOffset();

			int x = scroller.getCurrX(), y = scroller.getCurrY();

			// Only the difference since the previous frame is added, because onLayout clears the
			// offsets after each pass.
			offsetX += x - lastScrollX;
			offsetY += y - lastScrollY;

			lastScrollX = x;
			lastScrollY = y;

			requestLayout();
			post(this);
		}
	}

	public int getDisplayedViewIndex() {
		return displayedIndex;
	}

	public final boolean setDisplayedIndex(int index) {
		// An index outside the adapter's range returns false and changes nothing. A valid index,
		// even the current one, fires hidden and then shown, and forces a full relayout.
		if (index >= 0 && index < adapter.getCount()) {
			onPageHidden(displayedIndex);
			displayedIndex = index;
			onPageShown(index);

			relayoutPending = true;
			requestLayout();

			return true;
		}
		return false;
	}

	public final boolean showNext() {
		// Works only when the next page already has a child, which layout provides for the page
		// after the current one. It animates that page into view; the index itself moves in a
		// later onLayout, once the current page crosses the centre.
		View view = views.get(displayedIndex + 1);
		if (view != null) {
			scrollViewIntoPlace(view);
			return true;
		}
		return false;
	}

	public final boolean moveTo(int index) {
		return setDisplayedIndex(index);
	}

	public final boolean showPrevious() {
		// Mirror of showNext for the page before the current one.
		View view = views.get(displayedIndex - 1);
		if (view != null) {
			scrollViewIntoPlace(view);
			return true;
		}
		return false;
	}

	private static int snapValue(int screenSize, int val) {
		// The step starts at 90% of the screen, rounded; val is how far can still be scrolled.
		int snap = (int) (screenSize * 0.9 + 0.5);

		// d counts whole steps in val. When val is smaller than one step, d is 0 and the float
		// divisions below give infinity, so neither branch fires.
		int r = val % snap;
		int d = val / snap;

		// The remainder is spread over the d steps. The step is stretched when each share is at
		// most 5% of the screen; otherwise it is shrunk when the missing part per step is at most
		// 10%. Example: screen 1000 and val 1850 give snap 900, r 50, d 2; 25 ≤ 50, so snap
		// becomes 925 and two steps end exactly at 1850.
		if (r != 0) {
			if (1f * r / d <= screenSize * 0.05)
				snap += 1f * r / d + 0.5;
			else if (1f * (snap - r) / d <= screenSize * 0.1)
				snap -= 1f * (snap - r) / d + 0.5;
		}

		// The step never goes past what remains; val 500 with a 1000 px screen returns 500.
		if (snap > val)
			snap = val;

		return snap;
	}

	public final void alignDisplayed() {
		View view = views.get(displayedIndex);
		if (view == null)
			return;

		int width = getWidth(), height = getHeight();

		// Distance still left in the running animation. Including it makes the new target relative
		// to where the page would have stopped, and startScroll below replaces that animation.
		final int feedbackX = scroller.getFinalX() - scroller.getCurrX();
		final int feedbackY = scroller.getFinalY() - scroller.getCurrY();

		// topDelta is the page's y at the screen top and leftDelta its x at the screen's right
		// edge, both after pending offsets and the running animation.
		int topDelta = -(view.getTop() + offsetY + feedbackY);
		int leftDelta = width - (view.getLeft() + offsetX + feedbackX);

		// When the screen already shows the page's bottom, the step goes sideways. It goes to the
		// next page if another screen width would pass this page's right edge; otherwise it moves
		// one screen right and back to the top of the page.
		if (height + topDelta >= view.getMeasuredHeight()) {
			if (leftDelta + width > view.getMeasuredWidth()) {
				// We got to right child
				view = views.get(displayedIndex + 1);
				if (view == null)
					return;
				int childTop = -(view.getTop() + offsetY + feedbackY);
				int childLeft = -(view.getLeft() + offsetX + feedbackX);
				// Simply place the top of the child there
				topDelta = (view.getMeasuredHeight() < height ? view.getMeasuredHeight() - height >> 1 : 0) - childTop;
				// Horizontal target in the next page. A page narrower than the screen gets (width
				// difference) >> 1, which is negative and centres it. Otherwise the target is
				// leftDelta modulo the width, limited so the last screen ends at the page's right
				// edge. The vertical target just above uses the same halving rule, since
				// subtraction binds tighter than the shift.
				int targetLeft;
				if (view.getMeasuredWidth() < width) {
					targetLeft = view.getMeasuredWidth() - width >> 1;
				} else {
					targetLeft = leftDelta % width;
					if (targetLeft + width > view.getMeasuredWidth())
						targetLeft = view.getMeasuredWidth() - width;
				}
				// Turns the target into a scroll distance from the page's current x at the
				// screen's left edge.
				leftDelta = targetLeft - childLeft;
			} else {
				// Equals -topDelta, which together with leftDelta = width moves the page one
				// screen left and brings its top to the screen top.
				topDelta = height - (height + topDelta);
				leftDelta = width;
			}
		} else {
			// Just reduce delta if we do not jump between children
			topDelta = snapValue(height, view.getMeasuredHeight() - (height + topDelta));
			// There is no horizontal move here; the vertical step above is at most the distance
			// left below the screen bottom.
			leftDelta = 0;
		}

		lastScrollX = lastScrollY = 0;
		// The scroller moves by the remaining animation distance minus the target delta over 400
		// ms, so the total travel ends exactly at the new target.
		scroller.startScroll(0, 0, feedbackX - leftDelta, feedbackY - topDelta, 400);
		post(this);
	}

	public final void alignDisplayedBack() {
		View view = views.get(displayedIndex);
		if (view == null)
			return;

		int width = getWidth(), height = getHeight();

		final int feedbackX = scroller.getFinalX() - scroller.getCurrX();
		final int feedbackY = scroller.getFinalY() - scroller.getCurrY();

		// Here leftDelta is the page's x at the screen's left edge and topDelta its y at the
		// screen top.
		int leftDelta = -(view.getLeft() + offsetX + feedbackX);
		int topDelta = -(view.getTop() + offsetY + feedbackY);

		// At the page top, the step goes back: to the previous page when already in the first
		// screen column, otherwise one screen to the left.
		if (topDelta <= 0) {
			if (leftDelta < width) {
				// We got to left child
				view = views.get(displayedIndex - 1);
				if (view == null)
					return;
				int childLeft = -(view.getLeft() + offsetX + feedbackX);
				int childTop = -(view.getTop() + offsetY + feedbackY);
				int targetLeft;
				// Target column in the previous page: centred if the page is narrower than the
				// screen. Otherwise it starts from leftDelta modulo the width and is pushed right
				// one width at a time while two more screens still fit. Example: width 1000, a
				// page 2500 wide and a start of 0: 2000 < 2500 gives 1000, then 3000 is not below
				// 2500, so the target is 1000.
				if (view.getMeasuredWidth() < width) {
					targetLeft = view.getMeasuredWidth() - width >> 1;
				} else {
					targetLeft = leftDelta > 0 ? leftDelta % width : 0;
					if (targetLeft + width > view.getMeasuredWidth())
						targetLeft = view.getMeasuredWidth() - width;
					// Move on to the last screen-wide column of the child
					while (width * 2 + targetLeft < view.getMeasuredWidth())
						targetLeft += width;
				}
				// Simply place the bottom of the child there
				topDelta = (view.getMeasuredHeight() < height ? view.getMeasuredHeight() - height >> 1 : 0)
						- (childTop - view.getMeasuredHeight() + height);
				leftDelta = targetLeft - childLeft;
			} else {
				// With the top aligned (topDelta 0), this puts the page's bottom at the screen
				// bottom, while leftDelta moves the page one screen right to show the column to
				// its left.
				topDelta = topDelta + (view.getMeasuredHeight() - height);
				leftDelta = -width;
			}
		} else {
			// Just reduce delta if we do not jump between children
			topDelta = -snapValue(height, topDelta);
			// Still below the page top: the view scrolls up by a snapped step no larger than the
			// distance to the top.
			leftDelta = 0;
		}

		lastScrollX = lastScrollY = 0;
		scroller.startScroll(0, 0, feedbackX - leftDelta, feedbackY - topDelta, 400);
		post(this);
	}

	/**
	 * Used to broadcast changes to the ZoomGallery display.
	 */
	public final void dispatchViewLayout() {
		// Replays onViewAdded for every held page in ascending key order, so a subclass can
		// refresh its per-page state.
		for (int i = 0; i < views.size(); ++i)
			onViewAdded(views.keyAt(i), views.valueAt(i));
	}

	public final void forEachView(ViewVisitor visitor) {
		// Visits only the held pages; after a layout these are at most the current page and its
		// neighbours.
		for (int i = 0; i < views.size(); ++i)
			visitor.visit(views.valueAt(i));
	}

	/**
	 * Subclass hooks; the base class does nothing in any of them. onViewAdded runs when a page
	 * child is created.
	 */
	protected void onViewAdded(int key, View view) {
	}

	/**
	 * Fired together with onPageShown around each change of the current index.
	 */
	protected void onPageHidden(int key) {
	}

	protected void onPageShown(int key) {
	}

	/**
	 * The focus callbacks arrive through post, after the current event or layout pass has
	 * finished.
	 */
	protected void onViewFocused(View view) {
	}

	protected void onViewUnfocused(View view) {
	}

	/**
	 * Called before a child is removed or moved to the scrap list.
	 */
	protected void onViewRecycled(View view) {
	}

	/**
	 * Receives the factor when a child is created and on each pinch step in fixed mode.
	 */
	protected void onViewScaled(View view, Float scale) {
	}

	public View getDisplayedView() {
		return views.get(displayedIndex);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		// The scale is clamped to 1 to 5 whatever fixedScale is; any running animation stops, and
		// the next layout remeasures children with the new factor.
		final float HIGHEST_ZOOM = 5f, LOWEST_ZOOM = 1f;
		if (scale > HIGHEST_ZOOM)
			scale = HIGHEST_ZOOM;
		else if (scale < LOWEST_ZOOM)
			scale = LOWEST_ZOOM;

		if (!scroller.isFinished())
			scroller.forceFinished(true);

		this.scale = scale;

		requestLayout();

		View view = views.get(displayedIndex);
		if (view != null)
			postViewFocused(view);
	}

	private View getCached() {
		// Takes the oldest scrap view first; null tells the adapter to create a new one.
		return (scrapViews.size() == 0 ? null : scrapViews.removeFirst());
	}

	private View obtainView(int index) {
		View child = views.get(index);
		if (child == null) {
			// The adapter may reuse the scrap view; a view that has no layout params gets
			// WRAP_CONTENT in both directions.
			child = adapter.getView(index, getCached(), this);

			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The child is added in layout at index 0, so no extra layout pass is requested. It is
			// measured and announced right away, so onLayout can position it in the same pass.
			addViewInLayout(child, 0, params, true);

			views.append(index, child);

			measureToFit(child);
			onViewAdded(index, child);

			onViewScaled(child, scale);
		}
		return child;
	}

	private void measureToFit(View child) {
		// Unspecified specs (0) give the natural size first. In non-fixed mode that size is then
		// scaled to fit the viewport and multiplied by the zoom. Example: a 1080x1920 view and a
		// 540x1200 child give ratios 2.0 and 1.6, so at scale 1 the child becomes 864x1920.
		child.measure(0, 0);

		if (!fixedScale) {
			float scaleHint = Math.min(1f * getWidth() / child.getMeasuredWidth(), 1f * getHeight() / child.getMeasuredHeight());
			// OR-ing EXACTLY onto a non-negative size builds an exact measure spec.
			child.measure((int) (child.getMeasuredWidth() * scaleHint * scale) | MeasureSpec.EXACTLY, (int) (child.getMeasuredHeight() * scaleHint * scale) | MeasureSpec.EXACTLY);
		} else {
			child.measure(child.getMeasuredWidth() | MeasureSpec.EXACTLY, child.getMeasuredHeight() | MeasureSpec.EXACTLY);
		}
	}

	private Rect clampRect(int left, int top, int right, int bottom) {
		// For a page rectangle, returns the range of offset changes that keep it covering the
		// screen, with x in [width - right, -left]. When the page is narrower than the screen the
		// range is inverted and collapses to its midpoint, which centres the page. Example: width
		// 1000 and page 100..500 give 500 and -100, which become 200, moving the page to 300..700.
		int minX = getWidth() - right;
		int maxX = -left;
		int minY = getHeight() - bottom;
		int maxY = -top;

		// Centralize children with low width
		if (minX > maxX)
			minX = maxX = (minX + maxX) / 2;

		// Centralize children with low height
		if (minY > maxY)
			minY = maxY = (minY + maxY) / 2;

		return new Rect(minX, minY, maxX, maxY);
	}

	private Rect getViewBounds(View view) {
		// Same range for a page, with the pending offsets applied.
		int left = view.getLeft(), top = view.getTop();
		int width = view.getMeasuredWidth(), height = view.getMeasuredHeight();

		int childLeft = offsetX + left;
		int childTop = offsetY + top;
		int childRight = left + width + offsetX;
		int childBottom = top + height + offsetY;

		return clampRect(childLeft, childTop // 
				, childRight, childBottom);
	}

	private static Point clampOffset(Rect bounds) {
		// Clamps 0 into each axis range, giving the smallest move that brings the page into range;
		// a page already in range yields (0,0).
		return new Point(Math.min(Math.max(0, bounds.left), bounds.right) // 
				, Math.min(Math.max(0, bounds.top), bounds.bottom));
	}

	private void postViewFocused(final View view) {
		// Posting delays the hook until the current event or layout has finished.
		post(new Runnable() {
			@Override
			public void run() {
				onViewFocused(view);
			}
		});
	}

	private void postViewUnfocused(final View view) {
		post(new Runnable() {
			@Override
			public void run() {
				onViewUnfocused(view);
			}
		});
	}

	private void scrollViewIntoPlace(View view) {
		// Animates by the clamped correction over 400 ms; nothing starts if the page is already in
		// range.
		Point offset = clampOffset(getViewBounds(view));
		if (offset.x != 0 || offset.y != 0) {
			lastScrollX = lastScrollY = 0;
			scroller.startScroll(0, 0, offset.x, offset.y, 400);
			post(this);
		}
	}

	private Point centerOffset(View child) {
		// Half of the spare space on each axis, never negative. Example: width 1000 and a 600 px
		// page give 200; a page wider than the screen gives 0.
		return new Point(Math.max((getWidth() - child.getMeasuredWidth()) / 2, 0) // 
				, Math.max((getHeight() - child.getMeasuredHeight()) / 2, 0));
	}

	private static int dominantDirection(float velocityX, float velocityY) {
		// One axis wins only when its speed is more than twice the other's. Example: vx -3000 and
		// vy 1000 give 3000 > 2000, so the result is DOMINANT_LEFT.
		if (Math.abs(velocityX) > Math.abs(velocityY) * 2)
			return velocityX > 0 ? DOMINANT_RIGHT : DOMINANT_LEFT;
		else if (Math.abs(velocityY) > Math.abs(velocityX) * 2)
			return velocityY > 0 ? DOMINANT_BOTTOM : DOMINANT_TOP;
		else
			return DOMINANT_NONE;
	}

	/**
	 * Not-Dominant direction.
	 */
	private static final int DOMINANT_NONE = 0;
	/**
	 * Left-Dominant direction.
	 */
	private static final int DOMINANT_LEFT = 1;
	/**
	 * Right-Dominant direction.
	 */
	private static final int DOMINANT_RIGHT = 2;
	/**
	 * Top-Dominant direction.
	 */
	private static final int DOMINANT_TOP = 3;
	/**
	 * Bottom-Dominant direction.
	 */
	private static final int DOMINANT_BOTTOM = 4;

	/**
	 * Update size and position of views.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Zoom, pending offsets and fixed mode are reset, and all pages and scrap views are
		// discarded, so everything is rebuilt and remeasured for the new screen size.
		scale = 1f;
		offsetX = offsetY = 0;
		fixedScale = false;

		// Cleanup views from adapter
		for (int i = 0, n = views.size(); i < n; ++i) {
			View view = views.valueAt(i);
			onViewRecycled(view);
			removeViewInLayout(view);
		}
		views.clear();
		scrapViews.clear();

		requestLayout();
	}

	/**
	 * Inner classes
	 */
	abstract static class ViewVisitor {
		/**
		 * Callback for forEachView, called once for each held page.
		 */
		abstract void visit(View view);
	}
}
