/*
 * Scrolls a single child that is measured at its full size in both directions. A drag moves the
 * child through scrollBy. On release, a fast enough finger starts an OverScroller fling, which
 * computeScroll advances frame by frame. Every position change goes through the clamped scrollTo
 * and is reported to the ScrollViewListener. The raw drag deltas, fling velocities and fling
 * aborts go to the other three listeners, so another view can mirror the movement. setTouchEnable
 * turns all touch handling on or off.
 */
package com.welsanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its child both ways (drag and fling) and reports every move, so other strips can follow it.
 */
public class CustomScrollView extends FrameLayout {
	public interface ScrollViewListener {
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public interface ScrollListener {
		void onScroll(int distanceX, int distanceY);
	}

	public interface FlingListener {
		void onFling(int velocityX, int velocityY);
	}

	public interface AbortAnimationListener {
		void onAbortAnimation();
	}

	private final OverScroller scroller;
	private final int minFling;
	private VelocityTracker tracker;
	private float lastX, lastY;
	private boolean touchEnable = true;
	private ScrollViewListener scrollViewListener;
	private ScrollListener scrollListener;
	private FlingListener flingListener;
	private AbortAnimationListener abortAnimationListener;

	public CustomScrollView(Context context) {
		this(context, null);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setTouchEnable(boolean touchEnable) {
		this.touchEnable = touchEnable;
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void setFlingListener(FlingListener listener) {
		flingListener = listener;
	}

	public void setAbortAnimationListner(AbortAnimationListener listener) {
		abortAnimationListener = listener;
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// Unspecified specs on both axes let the child be wider and taller than this view; that
		// excess is the scroll range.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	private int maxX() {
		// This is the scroll range. A child 1500 px wide in a view 1000 px wide gives 500; a
		// smaller child, or no child, gives 0.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredWidth() - getWidth());
	}

	private int maxY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		// Clamps to the range so drags and flings stop at the edges; scrollBy ends up here too.
		// With a range of 500, scrollTo(700, ...) lands at 500 and -20 lands at 0.
		super.scrollTo(Math.max(0, Math.min(x, maxX())), Math.max(0, Math.min(y, maxY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When touch is disabled, children get every event and this view never takes over.
		if (!touchEnable) return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
			// Records where the gesture starts and lets the child see the press, so taps still
			// reach it.
			return false;
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Takes over the gesture once the finger has moved past the touch slop on either axis.
		return ev.getAction() == MotionEvent.ACTION_MOVE && (Math.abs(ev.getX() - lastX) > slop || Math.abs(ev.getY() - lastY) > slop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchEnable) return false;
		// One tracker lives for one gesture and is released on up or cancel.
		if (tracker == null) tracker = VelocityTracker.obtain();
		tracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a fling stops the fling, and listeners that mirror it are told to
			// stop as well.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				if (abortAnimationListener != null) abortAnimationListener.onAbortAnimation();
			}
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each delta is the last position minus the current one: a finger moving from x 100 to
			// x 80 gives dx 20 and scrolls 20 px further right.
			int dx = (int) (lastX - ev.getX()), dy = (int) (lastY - ev.getY());
			lastX = ev.getX();
			lastY = ev.getY();
			scrollBy(dx, dy);
			// The listener gets the unclamped delta even when scrollTo has held the view at an
			// edge.
			if (scrollListener != null) scrollListener.onScroll(dx, dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A unit of 1000 gives velocities in pixels per second.
			tracker.computeCurrentVelocity(1000);
			// The velocities are negated because the scroll moves opposite to the finger.
			int vx = (int) -tracker.getXVelocity(), vy = (int) -tracker.getYVelocity();
			// A speed above the system minimum on either axis starts a fling on both axes, bounded
			// by the same range as scrollTo.
			if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
				scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, maxX(), 0, maxY());
				if (flingListener != null) flingListener.onFling(vx, vy);
				// Starts the frame loop that computeScroll continues.
				postInvalidateOnAnimation();
			}
			tracker.recycle();
			tracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// This returns false once the fling has ended, which stops the loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
