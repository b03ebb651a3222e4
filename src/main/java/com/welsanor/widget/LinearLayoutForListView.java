/*
 * Adds every item of a BaseAdapter as a child row without scrolling or view recycling, with each
 * item view wrapped together with a 1 px divider under it. setAdapter stores the adapter and
 * rebuilds the children at once. A click on any item view is passed on, with its data and
 * position, to the current listener.
 */
package com.welsanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.welsanor.R;

public class LinearLayoutForListView extends LinearLayout {

	public interface ItemClickListener {
		public void onItemClick(View view, Object data, int position);
	}

	ItemClickListener onItemClickListener;
	Context context;

	public LinearLayoutForListView(Context context) {
		super(context);
		this.context = context;
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private BaseAdapter adapter;

	private class ItemClickHandler implements View.OnClickListener {
		private Object object;
		private int position;

		public ItemClickHandler(Object object, int position) {
			this.object = object;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(v, object, position);
			}
		}

	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

	/**
	 * 绑定布局
	 */
	public void bindLinearLayout() {
		// An adapter must already be set. The children are cleared and rebuilt from scratch, and
		// getView gets no convert view or parent, so no item view is reused.
		int count = adapter.getCount();
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			View v = adapter.getView(i, null, null);
			Object item = adapter.getItem(i);
			// Item and position are captured at bind time, while the listener is looked up at
			// click time, so it may be set before or after binding.
			v.setOnClickListener(new ItemClickHandler(item, i));

			// 分割线
			View line = new View(context);
			line.setBackgroundColor(context.getResources().getColor(R.color.color_cd));
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			layout.addView(v);
			layout.addView(line);

			addView(layout, i);
		}
	}

	public void setOnItemClickListener(ItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
