/*
 * Fills one venue row each time the parent adapter binds a row. setupData looks up the row's views
 * through the ViewFinder, stores them in fields, then sets name, distance, price, sub-region,
 * thumbnail and booking button from the item at that position. The helper methods read those
 * fields rather than taking views, so they must run after the lookups in the same setupData call.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.ImageOptions;

import com.talrolio.R;
import com.talrolio.data.GetIndexDataVenueList;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DistanceFormatter;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VenueAdapter extends BaseNormalAdapter<GetIndexDataVenueList> {
	List<GetIndexDataVenueList> mVenueList = null;
	
	/**
	 * These hold the views of the row being bound. Each setupData call overwrites them, so they
	 * are valid only during that call.
	 */
	private TextView mTextViewName = null;
	private TextView mTextViewLiCheng = null;
	private TextView mTextViewPrice = null;
	private TextView mTextViewPromotePrice = null;
	private TextView mTextViewArea = null;
	private TextView mBookButton = null;
	private RoundedImageView mIcomImageView = null;

	public VenueAdapter(Context context, List<GetIndexDataVenueList> list) {
		super(context, list);
		mVenueList = list;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.adapter_venue_list_item;
	}

	@Override
	protected void setupData(View convertview, int position,ViewFinder f) {
		mTextViewName = (TextView)f.findView(convertview,  R.id.tv_name);
		mTextViewLiCheng = (TextView)f.findView(convertview,  R.id.tv_licheng);
		mTextViewPrice = (TextView)f.findView(convertview,  R.id.tv_price);
		mTextViewPromotePrice = (TextView)f.findView(convertview,  R.id.tv_promote_price);
		mTextViewArea = (TextView)f.findView(convertview,  R.id.tv_area);
		mBookButton = (TextView)f.findView(convertview,  R.id.btn_book);
		mIcomImageView = (RoundedImageView)f.findView(convertview,  R.id.iv_img);

		mTextViewName.setText(mVenueList.get(position).getName());
		updateLocationData(position);
		updatePriceData(position);
		// A null or empty sub-region sets empty text so that a recycled row does not keep the
		// previous venue's area.
		if (mVenueList.get(position).getSub_region() != null && !mVenueList.get(position).getSub_region().equals("")) {
			mTextViewArea.setText("【" + mVenueList.get(position).getSub_region() + "】");
		} else {
			mTextViewArea.setText("");
		}

		// getParams must run after mIcomImageView is assigned above, because it edits that view's
		// existing layout params.
		mIcomImageView.setLayoutParams(getParams(f));
		ImageLoader.getInstance().displayImage(mVenueList.get(position).getIndex_image(), mIcomImageView, ImageOptions.getVenueImageOptions());
		
		// Only the exact string "1" shows the book button. A new listener carrying this row's
		// position replaces the old one on every bind.
		if (mVenueList.get(position).getCan_order().equals("1")) {
			mBookButton.setVisibility(View.VISIBLE);
		} else {
			mBookButton.setVisibility(View.GONE);
		}
		mBookButton.setOnClickListener(new BookClickListener(this, position));
	}

	/**
	 * A promotion exists unless promote_price is null or exactly "0". Without a promotion, the
	 * regular price goes in the promote view and the other view is hidden. With one, promote "80"
	 * and price "100" show "￥"+format(80) beside a struck "￥"+format(100).
	 */
	private void updatePriceData(int position) {
		if (
			mVenueList.get(position).getPromote_price() == null ||
			mVenueList.get(position).getPromote_price().equals("0")
		) {
			//不是促销
			mTextViewPrice.setVisibility(View.GONE);
			if (
				mVenueList.get(position).getPrice() == null ||
				mVenueList.get(position).getPrice().equals("0")
			) {
				mTextViewPromotePrice.setVisibility(View.GONE);
			} else {
				mTextViewPromotePrice.setVisibility(View.VISIBLE);
				mTextViewPromotePrice.setText("￥" + PriceFormatter.format(Float.valueOf(mVenueList.get(position).getPrice())));
			}
		} else {
			//是促销，有原价
			mTextViewPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mTextViewPromotePrice.setVisibility(View.VISIBLE);
			mTextViewPrice.setVisibility(View.VISIBLE);

			mTextViewPromotePrice.setText("￥" + PriceFormatter.format(Float.valueOf(mVenueList.get(position).getPromote_price())));
			mTextViewPrice.setText("￥" + PriceFormatter.format(Float.valueOf(mVenueList.get(position).getPrice())));
		}
	}

	/**
	 * Distance is hidden when there is no stored last location, or when it is exactly (0, 0),
	 * which counts as no fix.
	 */
	private void updateLocationData(int position) {
		double venueLongitude = mList.get(position).getLongitude();
		double venueLatitude = mVenueList.get(position).getLatitude();
		
		LocationData last = AppUtils.getLastLocation(mContext);
		if (last != null ) {
			double longitude = last.getLongitude();
			double latitude = last.getLatitude();
			
			if (longitude == 0 && latitude == 0) {
				mTextViewLiCheng.setVisibility(View.GONE);
			} else {
				mTextViewLiCheng.setVisibility(View.VISIBLE);
				mTextViewLiCheng.setText(DistanceFormatter.format(venueLongitude, venueLatitude, longitude, latitude));
			}
		} else {
			mTextViewLiCheng.setVisibility(View.GONE);
		}

	}

	/**
	 * Width is the screen width less 20, divided by 3 with integer division, and height is
	 * two-thirds of the width. For a 1080 px screen: (1080-20)/3 = 353 wide and 353*2/3 = 235
	 * high.
	 */
	public ViewGroup.LayoutParams getParams(ViewFinder f) {
		ViewGroup.LayoutParams para = mIcomImageView.getLayoutParams();
		para.width = (AppUtils.getScreenWidth(mContext) - 10 - 10) / 3;
		para.height = para.width * 2 / 3;
		return para;
	}

}
