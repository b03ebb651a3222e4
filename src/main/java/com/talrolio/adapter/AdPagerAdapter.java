/*
 * Uses CategoryPagerAdapter to add each page view, then gives it a click that opens
 * WebViewActivity with the ad URL at the same position and an empty title.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talrolio.activity.WebViewActivity;
import com.talrolio.data.GetIndexDataAdList;

import java.util.List;

/**
 * 首页广告轮播：每页一张广告图，点击打开广告链接
 */
public class AdPagerAdapter extends CategoryPagerAdapter {
	private List<GetIndexDataAdList> ads;

	public AdPagerAdapter(Context context, List<View> views, List<GetIndexDataAdList> ads) {
		super(context, views);
		this.ads = ads;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = (View) super.instantiateItem(container, position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				// Pages and ads are matched by index, so the views list and the ads list must line
				// up; the ad is read from the list at click time.
				intent.putExtra("url", ads.get(position).getUrl());
				intent.putExtra("title", "");
				context.startActivity(intent);
			}
		});
		return view;
	}
}
