/*
 * Lists gifts that can be redeemed for credit, each with an image, name, short description, a
 * redemption count line and the credit price. getView recycles rows through CreditAwardViewHolder
 * and resizes the gift image on every bind through getParams.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.ImageOptions;
import com.talrolio.R;
import com.talrolio.data.GetGiftListDataGift;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CreditAwardListAdapter extends BaseAdapter {
	/**
	 * Must not be null; getCount calls size() on it directly.
	 */
	List<GetGiftListDataGift> datas;

	protected LayoutInflater mInflater;
	private Activity mContext;

	public CreditAwardListAdapter(Activity context,
								  List<GetGiftListDataGift> datas) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.datas = datas;

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetGiftListDataGift data = datas.get(position);
		CreditAwardViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_credit_item,
					parent, false);
			viewHolder = new CreditAwardViewHolder();
			viewHolder.imageView = (RoundedImageView) convertView.findViewById(R.id.img_pic);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.creditView = (TextView) convertView.findViewById(R.id.tv_credit);
			viewHolder.peopleView = (TextView) convertView.findViewById(R.id.tv_people);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CreditAwardViewHolder) convertView.getTag();
		}
		// The return value is ignored because getParams changes the image's params object in
		// place.
		getParams(viewHolder);
		ImageLoader.getInstance().displayImage(data.getImages_url(), viewHolder.imageView, ImageOptions.pictureOptions());
		viewHolder.titleView.setText(data.getName());
		viewHolder.contentView.setText(data.getShort_description());
		// Type "1" picks the first branch; both branches append the closing parenthesis after
		// convert_time.
		if(data.getType().equals("1"))
			viewHolder.peopleView.setText(data.getConvert_time() + "" + ")");
		else
			viewHolder.peopleView.setText(data.getConvert_time() + "" + ")");
		// The credit text is written only when the credit is positive.
		if(data.getCredit() > 0)
			viewHolder.creditView.setText(data.getCredit() + "");
		return convertView;
	}


	private static class CreditAwardViewHolder {
		public RoundedImageView imageView;
		public TextView titleView, contentView, creditView, peopleView;
	}


	/**
	 * Scales from a 640 wide design where the image is 185 by 130. On a 1080 pixel screen: width
	 * 1080 * 185 / 640 = 312, height 312 * 130 / 185 = 219 after integer truncation.
	 */
	public ViewGroup.LayoutParams getParams(CreditAwardViewHolder holder) {
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		params.width = AppUtils.screenWidth(mContext) * 185 / 640;
		params.height = params.width * 130 / 185;
		return params;
	}
}
