/*
 * Pages are prepared views added to and removed from the container. Only when gallery holds images
 * does each page get a click that collects every image URL in gallery order and opens
 * AlbumViewActivity at that page's position. With a null or empty gallery the pages are shown
 * without clicks.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.talrolio.activity.AlbumViewActivity;
import com.talrolio.data.GetCoachInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练相册轮播：每页一张图，点击从该张开始浏览相册（无图时只有占位页）
 */
public class GalleryPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<View> views;
	private final List<GetCoachInfoResponse.CoachInfo.Gallery> gallery;

	public GalleryPagerAdapter(Context context, List<View> views, List<GetCoachInfoResponse.CoachInfo.Gallery> gallery) {
		this.context = context;
		this.views = views;
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		// The page position is used as the index into the URL list, so page i is expected to show
		// gallery image i.
		if (gallery != null && gallery.size() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL list is rebuilt on each click from the gallery's current contents.
					ArrayList<String> urls = new ArrayList<String>();
					for (GetCoachInfoResponse.CoachInfo.Gallery item : gallery) {
						urls.add(item.getImage_url());
					}
					Intent intent = new Intent(context, AlbumViewActivity.class);
					intent.putStringArrayListExtra("photo_list", urls);
					intent.putExtra("index", position);
					context.startActivity(intent);
				}
			});
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
