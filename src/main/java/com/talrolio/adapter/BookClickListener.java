/*
 * Each row's listener keeps the adapter and the row position, reads the venue from the adapter's
 * list when clicked, and passes its business and category ids to SelectOrderActivity.
 */
package com.talrolio.adapter;

import android.content.Intent;
import android.view.View;

import com.talrolio.activity.SelectOrderActivity;
import com.talrolio.data.GetIndexDataVenueList;
import com.talrolio.util.AppUtils;

import common.DateUtil;

/**
 * 场馆列表的“预订”：打开该场馆当天的预订页
 */
class BookClickListener implements View.OnClickListener {
	private final VenueAdapter adapter;
	private final int position;

	BookClickListener(VenueAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		GetIndexDataVenueList venue = adapter.mVenueList.get(position);
		Intent intent = new Intent(adapter.mContext, SelectOrderActivity.class);
		intent.putExtra("business_id", venue.getBusiness_id());
		intent.putExtra("category_id", venue.getCategory_id());
		// The booking date comes from AppUtils.getCurrentTime at click time, formatted as a
		// year-month-day string.
		intent.putExtra("book_date", DateUtil.format(AppUtils.getCurrentTime(adapter.mContext), "yyyy-MM-dd"));
		adapter.mContext.startActivity(intent);
	}
}
