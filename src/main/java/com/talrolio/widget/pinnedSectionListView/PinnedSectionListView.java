/*
 * Draws a copy of the nearest header row at or above the first visible row on top of the list. On
 * each scroll it finds that header, and rebuilds and lays out the copy only when the header's
 * position changes. When the next header scrolls into the area the copy covers, it computes a
 * negative offset. dispatchDraw then paints the copy after the children, shifted by that offset.
 * Any outside scroll listener is kept as a delegate and called before this work.
 */
package com.talrolio.widget.pinnedSectionListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the section at the top drawn over the list; the next header
 * pushes it up as it arrives.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {
	/** An adapter whose rows of some view types are section headers. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private OnScrollListener delegate;
	private View pinnedView;
	private int pinnedPosition = -1, pinnedOffset;

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers the list as its own scroll listener through super, because the overridden
		// setter below only stores a delegate.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		delegate = listener;
	}

	/**
	 * A null adapter, or a plain ListAdapter, has no pinned rows.
	 */
	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (delegate != null) delegate.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (delegate != null) delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		ListAdapter adapter = getAdapter();
		// Walks back from the first visible row to the nearest header, stopping at -1 if there is
		// none.
		int section = firstVisibleItem;
		while (section >= 0 && section < totalItemCount && !isPinned(adapter, section)) section--;
		// Nothing is pinned and the copy is dropped when there is no adapter, no header above, or
		// an empty list (first row 0, total 0).
		if (adapter == null || section < 0 || section >= totalItemCount) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition) {
			// The previous copy is passed in as the recycled view so the adapter can reuse it.
			pinnedView = adapter.getView(section, pinnedView, this);
			// The width is fixed to the list's inner width; the height is whatever the row asks
			// for.
			pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		pinnedOffset = 0;
		for (int i = 1; i < visibleItemCount; i++) {
			if (isPinned(adapter, firstVisibleItem + i)) {
				// Only the first header below the top row counts. If the copy is 40 px high and
				// that header's top is at 25 px, the offset is -15 and the copy slides up by 15
				// px; a top of 50 px gives 0.
				pinnedOffset = Math.min(0, getChildAt(i).getTop() - pinnedView.getMeasuredHeight());
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			// The copy is drawn after the children so it covers them, shifted by the padding and
			// the push-up offset.
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
