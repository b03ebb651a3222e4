/*
 * Base for refreshable layouts whose content is an AbsListView subclass. Adapter calls pass
 * straight through to the inherited mContentView, which the concrete subclasses create.
 */
package com.welsanor.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * 支持适配器的View
 * 
 */
public abstract class RefreshAdaterView<T extends AbsListView> extends RefreshLayoutBase<T> {

	

	

	public RefreshAdaterView(final Context context) {
		this(context, null);
	}

	public RefreshAdaterView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshAdaterView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

	}

	

	public void setAdapter(ListAdapter adapter) {
		mContentView.setAdapter(adapter);
	}
	
	/**
	 * The adapter lives on the inner list view, not on this layout, so this reads it back from
	 * there.
	 */
	public ListAdapter getAdapter(){
		return mContentView.getAdapter();
	}

}
