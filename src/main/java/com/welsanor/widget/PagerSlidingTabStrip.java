/*
 * Shows a row of text tabs for a ViewPager inside a horizontal scroll view. It draws a thin
 * underline and an indicator bar under the current tab. setViewPager builds one tab per adapter
 * page, and clicking a tab switches the pager to that page. The owner must forward the pager's
 * scroll callbacks; these move the indicator between tabs in step with the swipe and scroll the
 * strip to keep the tab in view. Selecting a page recolours the titles. setShouldExpand only
 * affects tabs when they are built, so it must be called before setViewPager.
 */
package com.welsanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per pager page (the adapter's page titles) with an indicator under the current tab. The
 * owner forwards the pager's page callbacks to it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666, underlineColor = 0x1A000000, checkedTextColor = 0xFF666666, textColor = 0xFF666666;
	private int currentPosition;
	private float currentOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's width when the tabs are narrower; the equal weights
		// used by shouldExpand depend on this.
		setFillViewport(true);
		// A scroll view is a ViewGroup and skips onDraw by default, but the indicator is drawn
		// there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setIndicatorColorResource(int resId) {
		// getColor resolves the id to an ARGB value, which the next draw uses.
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setCheckedTextColorResource(int resId) {
		checkedTextColor = getResources().getColor(resId);
		// Applied to the existing tabs at once.
		updateTabStyles();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// The pager must already have its adapter. Titles are read only here, so a changed adapter
		// needs another setViewPager call.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Expanded tabs share the width equally; otherwise each tab is as wide as its text
			// plus 12 dp on each side.
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		// With no pager set yet, tab 0 is treated as selected.
		int selected = pager == null ? 0 : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? checkedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) return;
		int height = getHeight();
		float density = getResources().getDisplayMetrics().density;
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft(), right = tab.getRight();
		// During a swipe the bar moves between the current and next tab by the swipe fraction.
		// With the current tab at 0–100 px, the next at 100–220 px and offset 0.25, left is 25 and
		// right is 130.
		if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		paint.setColor(underlineColor);
		// A 1 dp line runs across the whole row, and the 3 dp bar is drawn over it.
		canvas.drawRect(0, height - density, tabsContainer.getWidth(), height, paint);
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - 3 * density, right, height, paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPosition = position;
		currentOffset = positionOffset;
		if (position < tabsContainer.getChildCount()) {
			// Smooth-scrolls so the tab's left edge sits a third of the strip's width in from the
			// left; the scroll view clamps this at the ends.
			smoothScrollTo(tabsContainer.getChildAt(position).getLeft() - getWidth() / 3, 0);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		updateTabStyles();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// At rest the indicator snaps to the pager's current page with no fraction; this needs
			// setViewPager to have been called.
			currentPosition = pager.getCurrentItem();
			currentOffset = 0f;
			invalidate();
		}
	}
}
