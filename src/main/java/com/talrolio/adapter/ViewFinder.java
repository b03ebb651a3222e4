/*
 * Caches the views found in each row in a SparseArray kept as the row's tag, replacing any tag
 * that is not a SparseArray.
 */
package com.talrolio.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内控件查找：每行找到的控件缓存在行的tag中
 */
public class ViewFinder {
	@SuppressWarnings("unchecked")
	public View findView(View row, int id) {
		if (!(row.getTag() instanceof SparseArray)) {
			row.setTag(new SparseArray<View>());
		}
		SparseArray<View> views = (SparseArray<View>) row.getTag();
		View view = views.get(id);
		if (view == null) {
			view = row.findViewById(id);
			// An id that is not found caches null and is searched for again on the next call.
			views.put(id, view);
		}
		return view;
	}
}
