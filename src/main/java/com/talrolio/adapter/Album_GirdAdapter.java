/*
 * Shows a business's gallery as a grid of thumbnails, one per gallery entry, loaded by URL with
 * the thumbnail image options. Each cell's ImageView is cached in a ViewHolder in the view tag and
 * resized on every bind through getParams.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrolio.R;
import com.talrolio.data.GetBusinesseGalleryData;
import com.talrolio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import common.ImageOptions;

/**
 * 商家详情相册gridview
 */
public class Album_GirdAdapter extends BaseAdapter {

	private Activity context;
	List<GetBusinesseGalleryData> list;
	public Album_GirdAdapter(Context ctxt, List<GetBusinesseGalleryData> data){
		// The cast throws ClassCastException unless the context passed in is an Activity.
		this.context = (Activity) ctxt;
		list = data;


	}

	/**
	 * Width is screenWidth*5/11 and height is 5/6 of that, both with integer division, so a
	 * 1080-pixel screen gives 490 by 408 pixels; the view's own LayoutParams object is changed and
	 * returned.
	 */
	public LayoutParams getParams(ViewHolder viewHolder){
		LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
		layoutParams.width = AppUtils.getScreenWidth(context)*5/11;
		layoutParams.height = layoutParams.width*5/6;
		return layoutParams;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder shaidanHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.adapter_album_grid_item, null);
			shaidanHolder = new ViewHolder();
			shaidanHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_pic);

			convertView.setTag(shaidanHolder);
		} else {
			shaidanHolder = (ViewHolder) convertView.getTag();

		}
		shaidanHolder.imageView.setLayoutParams(getParams(shaidanHolder));
		ImageLoader.getInstance().displayImage(list.get(position).getThumb_url(), shaidanHolder.imageView,
				ImageOptions.thumbOptions());
		return convertView;
	}

	/**
	 * viewholder
	 */
	class ViewHolder {
		/** 展示图 */
		ImageView imageView;
	}
}
