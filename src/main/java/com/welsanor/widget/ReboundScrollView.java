/*
 * Lets the user drag the child past the top or bottom of the scroll range. While at an end, touch
 * moves shift the child by translation at half the finger distance instead of scrolling, and
 * release animates the translation back to zero. offset holds the current shift; lastY holds the
 * previous finger y, with -1 meaning there is no previous point.
 */
package com.welsanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled past either end and springs back on release.
 */
public class ReboundScrollView extends ScrollView {
	private float lastY = -1;
	private int offset;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean atEnd(View content) {
		// True at the top, or when the visible area reaches the child's bottom; a child shorter
		// than the view counts as both.
		return getScrollY() == 0 || content.getMeasuredHeight() <= getHeight() + getScrollY();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		if (content != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// The first move only records y. Overscroll starts once a previous point exists
				// and the view is at an end or already shifted.
				if (lastY >= 0 && (offset != 0 || atEnd(content))) {
					// Half the finger movement gives resistance: a 60 px pull at the top moves the
					// child 30 px.
					int step = (int) ((y - lastY) / 2);
					boolean down = getScrollY() == 0 && offset + step >= 0;
					boolean up = content.getMeasuredHeight() <= getHeight() + getScrollY() && offset + step <= 0;
					// The event is consumed so the ScrollView does not also scroll.
					if (down || up) {
						offset += step;
						content.setTranslationY(offset);
						lastY = y;
						return true;
					}
					// Moving back past the rest position ends the overscroll and passes the event
					// to normal scrolling.
					offset = 0;
					content.setTranslationY(0);
				}
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (offset != 0) {
					TranslateAnimation back = new TranslateAnimation(0, 0, offset, 0);
					back.setDuration(200);
					// The translation is reset first, then the view animation draws the child
					// moving from offset back to 0 over 200 ms.
					content.setTranslationY(0);
					content.startAnimation(back);
					offset = 0;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
