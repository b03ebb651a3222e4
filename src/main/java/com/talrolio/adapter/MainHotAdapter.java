/*
 * Wraps a VenueAdapter and a VenueHistoryAdapter built from the two lists, and forwards count,
 * item and view calls to the one chosen by type: 1 selects history, and any other value selects
 * the venue list.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolio.data.BusinessBean;
import com.talrolio.data.GetIndexDataVenueList;

import java.util.List;

/**
 * 首页热门场馆（type 0）或浏览历史（type 1）的列表
 */
public class MainHotAdapter extends BaseAdapter {
	private final VenueAdapter venueAdapter;
	private final VenueHistoryAdapter historyAdapter;
	private int type = 0;

	public MainHotAdapter(Context context, List<GetIndexDataVenueList> venueList, List<BusinessBean> businessList, Object extra) {
		venueAdapter = new VenueAdapter(context, venueList);
		historyAdapter = new VenueHistoryAdapter(context, businessList);
	}

	/**
	 * Changing type does not redraw the list by itself; the caller has to call
	 * notifyDataSetChanged.
	 */
	public void setType(int type) {
		this.type = type;
	}

	private BaseAdapter current() {
		return type == 1 ? historyAdapter : venueAdapter;
	}

	@Override
	public int getCount() {
		return current().getCount();
	}

	@Override
	public Object getItem(int position) {
		return current().getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return current().getView(position, convertView, parent);
	}
}
