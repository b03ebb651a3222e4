/*
 * Fills course rows through BaseNormalAdapter by overriding its layout-id and data-binding hooks.
 * setupData looks up the row's views with the given ViewFinder and sizes the banner image to the
 * full screen width at half that height. It then fills in the course name, venue and a time line
 * built from the start and end times.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.DateUtil;
import common.ImageOptions;
import com.talrolio.R;
import com.talrolio.data.RecommendCourseData;
import com.talrolio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseAdapter extends BaseNormalAdapter<RecommendCourseData> {
	
	/**
	 * The same list handed to the superclass; setupData reads names, images and times from this
	 * reference.
	 */
	private List<RecommendCourseData> mCourseList = null;
	
	/**
	 * These view fields are overwritten on each setupData call, so they only ever refer to the row
	 * bound most recently.
	 */
	private ImageView mImageViewIcon;
	private TextView mCourseNameTextView;
	private TextView mVenuesTextView;
	private TextView mTimeTextView; 

	public CourseAdapter(Context context, List<RecommendCourseData> list) {
		super(context, list);
		this.mCourseList = list;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.adapter_course_list_item;
	}

	@Override
	protected void setupData(View convertView, int position, ViewFinder finder) {
		mCourseNameTextView = (TextView) finder.findView(convertView, R.id.tv_course_name);
		mImageViewIcon = (ImageView) finder.findView(convertView, R.id.iv_icon);
		mTimeTextView = (TextView) finder.findView(convertView, R.id.tv_time);
		mVenuesTextView = (TextView) finder.findView(convertView, R.id.tv_venues);
		
		// Edits the image's existing params in place; on a 1080 pixel wide screen the banner
		// becomes 1080 by 540.
		ViewGroup.LayoutParams mBannerLp = mImageViewIcon.getLayoutParams();
		mBannerLp.width = AppUtils.screenWidth(mContext);
		mBannerLp.height = mBannerLp.width / 2;
		
		ImageLoader.getInstance().displayImage(mCourseList.get(position).getImage_url(), mImageViewIcon,ImageOptions.pictureOptions());
		mCourseNameTextView.setText(mCourseList.get(position).getCourse_name());
		mVenuesTextView.setText(mCourseList.get(position).getVenues_name());
		
		// Date of the start time, a space, then the start and end times formatted the same way,
		// joined by the literal between them.
		String time = DateUtil.formatDate(mCourseList.get(position).getStart_time(), "") + " " 
				+ DateUtil.formatTime(mCourseList.get(position).getStart_time(), "") + ""
				+ DateUtil.formatTime(mCourseList.get(position).getEnd_time(), "") ;
		mTimeTextView.setText(time);
		
	}
	

}
