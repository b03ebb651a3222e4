/*
 * Single-choice list over SimpleItem. The constructor takes index from the items' select flags,
 * setIndex moves the selection by rewriting every flag, and getView shows the check icon from each
 * item's own flag.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.SimpleItem;
import com.talrolio.util.AdapterViewHolderHelper;

import java.util.List;

/**
 * 筛选对话框的单选列表，选中项显示勾选
 */
public class MySportAdapter extends BaseAdapter {

	private Context mContext;
	private List<SimpleItem> list;
	private int index;

	public MySportAdapter(Context context, List<SimpleItem> list) {
		this.mContext = context;
		this.list = list;
		// When several items are flagged the last one wins; when none is, index stays 0 even
		// though no item is flagged.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelect()) {
				index = i;
			}
		}
	}

	public void setIndex(int index) {
		this.index = index;
		// The caller has to refresh the list after setIndex for the check icon to move.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelect(i == index);
		}
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SimpleItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterViewHolderHelper helper = AdapterViewHolderHelper.get(mContext, convertView, parent, R.layout.item_my_sport, position);
		SimpleItem item = list.get(position);
		((TextView) helper.getView(R.id.tv_sport_name)).setText(item.getName());
		((ImageView) helper.getView(R.id.iv_sport_select)).setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
		return helper.getConvertView();
	}
}
