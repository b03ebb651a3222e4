/*
 * A ViewPager that stops its parent from intercepting drags, reports on each lift which way the
 * finger moved, and treats a press that did not move as a tap. downPoint is recorded on
 * ACTION_DOWN in both the intercept and the touch path. currentPoint tracks the latest event, so
 * onTouchEvent can compare the two when the finger lifts.
 */
package com.talrolio.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TalroLioViewPager extends ViewPager {

	SingleTouchListener singleTouchListener;
	ScrollDirectionListener scrollDirectionListener;
	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();

	public interface SingleTouchListener {
		public abstract void onSingleTouch();
	}

	public interface ScrollDirectionListener {
		public abstract void onScrollDirection(boolean left);
	}

	public TalroLioViewPager(Context context) {
		super(context);
	}

	public TalroLioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
		}
		boolean ret = false;
		// If the base intercept throws either of these two exceptions, it is printed and
		// swallowed, and the event is not intercepted.
		try {
			ret = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e2) {
			e2.printStackTrace();
		}
		return ret;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			// This is requested on every down and move, so ancestor views do not take the gesture
			// away from the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (scrollDirectionListener != null) {
				// left is false when the finger ended to the left of where it started, and true
				// otherwise, including when it did not move. For example, down at x=300 and up at
				// x=120 reports false.
				if (downPoint.x > currentPoint.x) {
					scrollDirectionListener.onScrollDirection(false);
				} else {
					scrollDirectionListener.onScrollDirection(true);
				}
			}
			// Only a press with exactly unmoved coordinates counts as a tap. It is consumed, but
			// the superclass still gets this ACTION_UP so any drag state is ended.
			if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {
				notifySingleTouch();
				super.onTouchEvent(ev);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void notifySingleTouch() {
		if (singleTouchListener != null) {
			singleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(SingleTouchListener listener) {
		this.singleTouchListener = listener;
	}

	public void setOnScrollDirectionListener(ScrollDirectionListener l) {
		scrollDirectionListener = l;
	}
}
