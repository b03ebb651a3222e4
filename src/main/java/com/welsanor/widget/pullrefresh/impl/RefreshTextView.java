/*
 * Refreshable layout whose content is a single clickable TextView. It reports itself as always at
 * the top and never at the bottom, whatever the text's scroll state.
 */
package com.welsanor.widget.pullrefresh.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welsanor.widget.pullrefresh.RefreshLayoutBase;

public class RefreshTextView extends RefreshLayoutBase<TextView> {

	public RefreshTextView(final Context context) {
		this(context, null);
	}

	public RefreshTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setupContentView(Context context) {
		mContentView = new TextView(context);
		// Making it clickable lets the text view handle touch events itself.
		mContentView.setClickable(true);

	}

	@Override
	protected boolean isTop() {

		return true;
	}

	@Override
	protected boolean isBottom() {

		return false;
	}

}
