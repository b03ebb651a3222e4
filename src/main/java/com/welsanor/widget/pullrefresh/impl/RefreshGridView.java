/*
 * Pull-to-refresh layout that builds its content as a two-column GridView, with 10dp gaps and
 * padding and image loading tied to scrolling. It also reports whether the grid is scrolled to its
 * first or last item. Both edge checks read the children the grid has currently laid out, so they
 * say nothing useful before the adapter has filled the grid.
 */
package com.welsanor.widget.pullrefresh.impl;

import common.Logger;
import common.ScreenUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.welsanor.R;
import com.welsanor.widget.pullrefresh.RefreshAdaterView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class RefreshGridView extends RefreshAdaterView<GridView> {

	public RefreshGridView(final Context context) {
		this(context, null);
	}

	public RefreshGridView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshGridView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setupContentView(Context context) {
		mContentView = new GridView(context);
		// This is converted once to pixels, then reused for both spacings and all four paddings,
		// so cells, gaps and outer margin stay equal.
		final int smallPadding = ScreenUtil.dpToPx(10.0F);
		((GridView) mContentView).setNumColumns(2);

		mContentView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
		mContentView.setCacheColorHint(getResources().getColor(R.color.transparent));
		// Without this, the 10dp padding would clip items as they scroll past the edges instead of
		// letting them draw under it.
		mContentView.setClipToPadding(false);
		
		((GridView)mContentView).setHorizontalSpacing(smallPadding);
		((GridView)mContentView).setVerticalSpacing(smallPadding);
		mContentView.setSelector(getResources().getDrawable(R.drawable.transparent_bg));
		mContentView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

		mContentView.setScrollingCacheEnabled(true);
		mContentView.setScrollContainer(false);
		mContentView.setVerticalScrollBarEnabled(false);

		// Universal Image Loader pauses loading while the finger drags the grid (true) but keeps
		// loading during flings (false), and forwards every scroll event on to this layout.
		final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, false, this);

		mContentView.setOnScrollListener(listener);

	}

	@Override
	protected boolean isTop() {
		// An empty grid has no child at index 0, so it is never treated as being at the top.
		View topView = mContentView.getChildAt(0);
		if (topView == null) {
			return false;
		}
		if (mContentView.getFirstVisiblePosition() == 0 && topView.getTop() == 0) {
			return true;
		} else {
			int top = topView.getTop();
			int mComtentpaddingTop = mContentView.getPaddingTop();

			// With the first row visible, the top is accepted within 17px of the padding: padding
			// 30 and top 40 gives 10, so true; top 50 gives 20, so false.
			if (mContentView.getFirstVisiblePosition() == 0) {
				Logger.debug(getClass().getSimpleName(), "child top " + top + " || mComtentpaddingTop " + mComtentpaddingTop);
				// tolerate a small offset between the first child and the top padding
				if (Math.abs(top - mComtentpaddingTop) <= 17 ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	@Override
	protected boolean isBottom() {
		// Only the last child currently laid out is checked, not the adapter's last item, hence
		// the second test below.
		final View bottomView = mContentView.getChildAt(mContentView.getChildCount() - 1);
		if (bottomView == null) {
			return false;
		}
		// The last child's bottom edge plus the bottom padding must fit within the grid's height,
		// so no content is hidden below.
		if (bottomView.getBottom()+mContentView.getPaddingBottom() <= mContentView.getHeight()) {
			// The visible edge also has to be the adapter's final item: with 20 items, the last
			// visible position must be 19.
			if (mContentView.getLastVisiblePosition() == (mContentView.getAdapter().getCount() - 1)) {
				return true;
			}
		}
		return false;
	}

}
