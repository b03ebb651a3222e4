/*
 * Each row is a single TextView inflated from item_forun_search and showing the item's getN value;
 * a recycled convertView is reused as that TextView.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.SearchStaticDataModel;

import java.util.List;

/**
 * 论坛搜索结果与搜索历史的行：显示名称
 */
public class ForumSearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<SearchStaticDataModel> list;

	public ForumSearchAdapter(Context context, List<SearchStaticDataModel> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return list.size();
	}

	@Override
	public SearchStaticDataModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, since both the new and the recycled view are cast
		// to it.
		TextView view = convertView == null ? (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_forun_search, parent, false)
				: (TextView) convertView;
		view.setText(list.get(position).getN());
		return view;
	}
}
