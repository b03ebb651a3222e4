/*
 * Fills one visited-business row per bind. setupData looks up the row's views through the
 * ViewFinder into fields, then sets name, distance, sub-region, price block, rating and a
 * frequent-visit icon from the BusinessBean at that position. updateLocationData reads the
 * distance view from those fields, so it has to run after the lookups. Unlike the venue list,
 * prices here are compared as numbers greater than zero, not as the string "0".
 */
package com.talrolio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DistanceFormatter;
import com.talrolio.util.PriceFormatter;

import java.util.List;

public class VenueHistoryAdapter extends BaseNormalAdapter<BusinessBean> {
	private TextView tv_name = null;
	private TextView tv_score = null;
	private TextView tv_businesslist_area = null;
	private TextView tv_businesslist_distance = null;
	private TextView tv_businesslist_promote_price = null;
	private TextView tv_businesslist_price = null;
	private TextView tv_no_price = null;
	private ImageView isoften = null;
	private LinearLayout llt_price = null;
	private List<BusinessBean> mVenueHistoryList = null;

	public VenueHistoryAdapter(Context context, List<BusinessBean> list) {
		super(context, list);
		mVenueHistoryList = list;
	}
	@Override
	protected int getItemLayoutId() {
		return R.layout.adapter_venue_history_list_item;
	}

	@Override
	protected void setupData(View convertview, int position,ViewFinder f) {
		tv_name = (TextView)f.findView(convertview,  R.id.tv_name2);
		tv_businesslist_area= (TextView) f.findView(convertview,  R.id.tv_businesslist_area);
		tv_businesslist_distance= (TextView) f.findView(convertview,  R.id.tv_businesslist_distance);
		tv_businesslist_price = (TextView) f.findView(convertview,  R.id.tv_businesslist_price);
		tv_businesslist_promote_price = (TextView) f.findView(convertview,  R.id.tv_businesslist_promote_price);
		isoften = (ImageView) f.findView(convertview,  R.id.isoften);
		llt_price = (LinearLayout) f.findView(convertview,  R.id.llt_price);
		tv_no_price = (TextView) f.findView(convertview,  R.id.tv_no_price);
		tv_score = (TextView) f.findView(convertview,  R.id.tv_score);
		
		
		// The lookups above must finish before this point, because updateLocationData on the next
		// line uses the distance field they set.
		tv_name.setText(mVenueHistoryList.get(position).getName());
		updateLocationData(position);
		// A null or empty sub-region clears the text so that recycled rows do not show the old
		// area.
		if (mVenueHistoryList.get(position).getSub_region() != null && !mVenueHistoryList.get(position).getSub_region().equals("")) {
			tv_businesslist_area.setText("【" + mVenueHistoryList.get(position).getSub_region() + "】");
		} else {
			tv_businesslist_area.setText("");
		}
		// There are four cases. If both prices are above 0, both are shown and the regular price
		// is struck through. If only promote is above 0, the regular price is hidden. If only
		// price is above 0, it appears in the promote view. If neither is, the price block turns
		// INVISIBLE, keeping its space, and tv_no_price shows. For example, promote "0" with price
		// "50" displays "￥"+format(50).
		if (mVenueHistoryList.get(position).getPromote_price()!=null &&Float.valueOf(mVenueHistoryList.get(position).getPromote_price())>0) {
			llt_price.setVisibility(View.VISIBLE);
			 tv_no_price.setVisibility(View.GONE);
			// Float.valueOf throws NumberFormatException for a non-numeric price string.
			float nowPrice = Float.valueOf(mVenueHistoryList.get(position).getPromote_price());
			tv_businesslist_promote_price.setText("￥"+ PriceFormatter.format(nowPrice));
			if (mVenueHistoryList.get(position).getPrice()!=null &&Float.valueOf(mVenueHistoryList.get(position).getPrice())>0) {
				float yprice = Float.valueOf(mVenueHistoryList.get(position).getPrice());
				tv_businesslist_price.setVisibility(View.VISIBLE);
				tv_businesslist_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv_businesslist_price.setText("￥"+ PriceFormatter.format(yprice));
			}else{
				tv_businesslist_price.setVisibility(View.GONE);
			}
		} else {
			if (mVenueHistoryList.get(position).getPrice()!=null &&Float.valueOf(mVenueHistoryList.get(position).getPrice())>0) {
				llt_price.setVisibility(View.VISIBLE);
				tv_businesslist_price.setVisibility(View.GONE);
				float price = Float.valueOf(mVenueHistoryList.get(position).getPrice());
				tv_businesslist_promote_price.setText("￥"+ PriceFormatter.format(price));
				tv_no_price.setVisibility(View.GONE);
			}else{
				tv_businesslist_promote_price.setText("0");
				llt_price.setVisibility(View.INVISIBLE);
				tv_no_price.setVisibility(View.VISIBLE);
			}
		}
		
		// The average rating appears with the 分 suffix only when it is positive. Zero or a
		// negative value hides the view.
		if (mVenueHistoryList.get(position).getComment_avg()>0) {
			tv_score.setVisibility(View.VISIBLE);
			tv_score.setText(mVenueHistoryList.get(position).getComment_avg()+"分");
		}else
			tv_score.setVisibility(View.GONE);
		
		
		// Only "1" shows the frequent icon. Null or any other value hides it, which resets
		// recycled rows.
		if (mVenueHistoryList.get(position).getIs_often() != null) {
			if (mVenueHistoryList.get(position).getIs_often().equals("1")) {
				isoften.setVisibility(View.VISIBLE);
			} else {
				isoften.setVisibility(View.GONE);
			}
		} else {
			isoften.setVisibility(View.GONE);
		}

	}
	
	/**
	 * The coordinates are unboxed through Double.valueOf. Distance is hidden when there is no
	 * stored last location or when it is exactly (0, 0).
	 */
	private void updateLocationData (int position){
		double venueLongitude = Double.valueOf(mVenueHistoryList.get(position).getLongitude());
		double venueLatitude = Double.valueOf(mVenueHistoryList.get(position).getLatitude());
		LocationData last  = AppUtils.getLastLocation(mContext);
		if (last != null) {
			double longitude = last.getLongitude();
			double latitude = last.getLatitude();
			
			if (longitude == 0 && latitude == 0) {
				tv_businesslist_distance.setVisibility(View.GONE);
			} else {
				tv_businesslist_distance.setVisibility(View.VISIBLE);
				tv_businesslist_distance.setText(DistanceFormatter.format(venueLongitude, venueLatitude, longitude, latitude));
			}
		} else {
			tv_businesslist_distance.setVisibility(View.GONE);
		}
		
	}
}
