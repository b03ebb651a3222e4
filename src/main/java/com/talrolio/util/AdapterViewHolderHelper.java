/*
 * Implements the ViewHolder pattern for adapter rows. When the adapter has no view to recycle, get
 * inflates a new row and tags it with a fresh holder; otherwise it returns the holder stored in
 * the recycled row's tag. getView looks a child up once, then serves it from a SparseArray cache.
 */
package com.talrolio.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表行的 ViewHolder：按 id 缓存子 View，行 View 复用
 */
public class AdapterViewHolderHelper {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private AdapterViewHolderHelper(Context context, ViewGroup parent, int layoutId) {
		// parent only supplies layout params; the AdapterView attaches the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static AdapterViewHolderHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		return convertView == null ? new AdapterViewHolderHelper(context, parent, layoutId)
				: (AdapterViewHolderHelper) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}
}
