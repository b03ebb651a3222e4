/*
 * Binds user profiles to rows showing nickname, interested sports, sport plan, age, a gender
 * badge, a square avatar and the distance from the device's stored location. Rows reuse views
 * through a holder in the tag, and the backing list can be swapped through setData.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetUserListData;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DistanceFormatter;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageOptions;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private Context mContext;
	List<GetUserListData> datas;
	
	public UserListAdapter(Context context, List<GetUserListData> datas) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.datas = datas;
	}

	public void setData(List<GetUserListData> datas) {
		// Only replaces the reference; the list redraws after the caller calls
		// notifyDataSetChanged.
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
	public View getView(int position, View view, ViewGroup parent) {
		UserViewHolder holder;
		if (view == null) {
			// Inflating with the parent but without attaching gives the row layout params from the
			// list.
			view = mInflater.inflate(R.layout.adapter_user_list_item, parent, false);
			holder = new UserViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.projectText = (TextView) view.findViewById(R.id.tv_project);
			holder.signText = (TextView) view.findViewById(R.id.tv_signtrue);
			holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
			holder.avatarImage = (RoundedImageView) view.findViewById(R.id.iv_image);
			holder.ageText = (TextView) view.findViewById(R.id.tv_age);
			holder.sexImage = (ImageView) view.findViewById(R.id.img_sex);
			holder.avatarImage = (RoundedImageView) view.findViewById(R.id.iv_image);
			holder.sexAgeLayout = (LinearLayout) view
					.findViewById(R.id.llt_sex_age);
			view.setTag(holder);
		} else {
			holder = (UserViewHolder) view.getTag();
		}
		holder.nameText.setText(datas.get(position).getNick_name());
		holder.projectText.setText(DistanceFormatter.formatSport(mContext, datas.get(position).getInterested_sport()));
		holder.signText.setText(datas.get(position).getSport_plan());
		// A one-character age is zero-padded, so "7" shows as "07"; longer or null ages are set as
		// they are.
		if (datas.get(position).getAge() != null && datas.get(position).getAge().length() < 2) {
			holder.ageText.setText("0" + datas.get(position).getAge());
		} else {
			holder.ageText.setText(datas.get(position).getAge());
		}
		// The gender string picks the sex icon and the badge background together; a value matching
		// neither test, null included, gets the girl icon and style.
		if (datas.get(position).getGender() != null && datas.get(position).getGender().equals("")) {
			holder.sexImage.setImageResource(R.drawable.boy);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.sex_boy_style);
		} else if (datas.get(position).getGender() != null && datas.get(position).getGender().equals("")) {
			holder.sexImage.setImageResource(R.drawable.girl);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.sex_girl_style);
		} else {
			holder.sexImage.setImageResource(R.drawable.girl);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.sex_girl_style);
		}
		//图片宽高根据比例大小动态显示
		holder.avatarImage.setLayoutParams(getParams(holder));
		
		ImageLoader.getInstance().displayImage(datas.get(position).getAvatar(), holder.avatarImage, 
				ImageOptions.getAvatarOptions());
		
		double longitude = datas.get(position).getLongitude();
		double latitude = datas.get(position).getLatitude();

		// The device location comes from AppUtils; when it is null or exactly 0,0 the distance is
		// cleared. Otherwise DistanceFormatter.getDistance receives the user's longitude and
		// latitude first, then the device's.
		LocationData location = AppUtils.getLocation(mContext);
		if (location != null) {
			double longitude1 = location.getLongitude();
			double latitude1 = location.getLatitude();
			if (longitude1 == 0 && latitude1 == 0) {
				holder.distanceText.setText("");
			} else {
				holder.distanceText.setText(DistanceFormatter.getDistance(longitude, latitude, longitude1, latitude1));
			}
		} else {
			holder.distanceText.setText("");
		}
		
		return view;
	}
	
	/**
	 * 获取该图片的宽高
	 */
	public ViewGroup.LayoutParams getParams(UserViewHolder holder){
		// Makes the avatar a square 15/64 of the screen width by changing the view's existing
		// params in place; on a 1080 px screen that is 253 px after integer division.
		ViewGroup.LayoutParams params = holder.avatarImage.getLayoutParams();
		params.width=(AppUtils.getScreenWidth(mContext)*15/64);
		params.height=params.width;
		return params;
	}

	/**
	 * Holds each row's child views so the lookups happen only once per inflated row.
	 */
	private static class UserViewHolder {
		public TextView nameText;
		public RoundedImageView avatarImage;
		public TextView projectText;
		public TextView signText;
		public TextView distanceText;
		public TextView ageText;
		public ImageView sexImage;
		public LinearLayout sexAgeLayout;
	}
}
