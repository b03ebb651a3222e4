/*
 * A SlidingDrawer that measures itself to fit its handle and content instead of filling the space
 * offered. Each constructor reads the orientation and topOffset from the android attributes.
 * onMeasure measures the handle first, gives the content what remains along the sliding axis, and
 * sums the pieces.
 */
package com.welsanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrapSlidingDrawer extends SlidingDrawer {

	private boolean mVertical;
	/**
	 * Read as a plain integer from the attribute and counted as extra length along the sliding
	 * axis.
	 */
	private int mTopOffset;
	public WrapSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// When the attribute is absent the default 1 makes the drawer vertical.
		final int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","orientation", 1);
		mTopOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		// 1 is the vertical orientation
		mVertical = (orientation == 1);

	}

	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		final int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
		mTopOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		mVertical = (orientation == 1);
	}

	/**
	 * Measures the handle with the full specs first, because its size is subtracted from the room
	 * given to the content.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = 0;
		int height = 0;

		final View handle = getHandle();
		final View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (mVertical) {
			// E.g. an 800 offer with a 60 handle and a 40 offset leaves the content 700, keeping
			// the parent's mode.
			int contentWidthSpec = MeasureSpec.makeMeasureSpec(heightSpecSize - handle.getMeasuredHeight() - mTopOffset, heightSpecMode);
			content.measure(widthMeasureSpec, contentWidthSpec);
			height = handle.getMeasuredHeight() + mTopOffset + content.getMeasuredHeight();
			width = content.getMeasuredWidth();

			if (handle.getMeasuredWidth() > width) {
				width = handle.getMeasuredWidth();
			}
		} else {
			// The horizontal case mirrors the vertical one along the width.
			int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize - handle.getMeasuredWidth() - mTopOffset, widthSpecMode);

			getContent().measure(contentWidthSpec, heightMeasureSpec);
			width = handle.getMeasuredWidth() + mTopOffset + content.getMeasuredWidth();
			height = content.getMeasuredHeight();

			if (handle.getMeasuredHeight() > height) {
				height = handle.getMeasuredHeight();
			}
		}

		// The summed size is set directly, without clamping it to the incoming specs.
		setMeasuredDimension(width,height);
	}
}
