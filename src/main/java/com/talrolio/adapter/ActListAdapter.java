/*
 * Binds a list of GetActivityListData to list rows and reuses each row's views through a holder
 * stored as the view tag. For each row it sets the nickname, a zero-padded age, a gender icon and
 * background, and an avatar loaded by Universal Image Loader with a gender-based placeholder. It
 * also sets a title looked up in the act_theme string array by the numeric act_name, plus the
 * project, address, formatted date and people count. The avatar is resized to a square sized from
 * the screen width on every bind.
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

import common.DateUtil;
import common.ImageOptions;

import com.talrolio.R;
import com.talrolio.data.GetActivityListData;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActListAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	private Context mContext;
	List<GetActivityListData> datas;
	/**
	 * Loaded once in the constructor. Each row's act_name is parsed as an index into this array,
	 * so it must be a decimal number within the array's bounds.
	 */
	String[] act_theme;

	public ActListAdapter(Context context, List<GetActivityListData> datas) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.datas = datas;
		act_theme = mContext.getResources().getStringArray(R.array.act_theme);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// A new row is inflated only when there is no recycled view. Otherwise the holder saved
		// with setTag is reused, so each child view is found just once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_act_list_item,
					parent, false);
			holder = new ItemHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.projectText = (TextView) convertView.findViewById(R.id.tv_project);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ageText = (TextView) convertView.findViewById(R.id.tv_age);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
			holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.sexImage = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.avatarImage = (RoundedImageView) convertView.findViewById(R.id.iv_image);
			holder.sexAgeLayout = (LinearLayout) convertView.findViewById(R.id.llt_sex_age);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.avatarImage.setLayoutParams(getParams(holder));
		holder.nameText.setText(datas.get(position).getNick_name());
		// One-character ages are padded with a leading zero, so "7" shows as "07". A null age
		// skips the padding and is passed to setText as is.
		if (datas.get(position).getAge() != null && datas.get(position).getAge().length() < 2)
			holder.ageText.setText("0"+datas.get(position).getAge());
		else
			holder.ageText.setText(datas.get(position).getAge());
		
		// The placeholder avatar starts as female and becomes male only for gender "m". Any value
		// other than "m", including null, gets the same girl icon and style as "f".
		int defaultAvatarDrawable = R.drawable.avatar_default_female;
		if (datas.get(position).getGender() != null
				&& datas.get(position).getGender().equals("m")) {
			holder.sexImage.setImageResource(R.drawable.boy);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.sex_boy_style);
			defaultAvatarDrawable = R.drawable.avatar_default_male;
		} else if (datas.get(position).getGender() != null
				&& datas.get(position).getGender().equals("f")) {
			holder.sexImage.setImageResource(R.drawable.girl);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.sex_girl_style);
		} else {
			holder.sexImage.setImageResource(R.drawable.girl);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.sex_girl_style);
		}
		ImageLoader.getInstance().displayImage(datas.get(position).getAvatar(), holder.avatarImage,
				ImageOptions.getDisplayOptions(defaultAvatarDrawable));
		// A null or empty act_name falls back to index 0, the first theme. Any other value goes
		// through Integer.valueOf, which throws NumberFormatException if the text is not a number.
		int act_name = 0;
		if(datas.get(position).getAct_name()!= null && !datas.get(position).getAct_name().equals("")){
			act_name = Integer.valueOf(datas.get(position).getAct_name());
		}else{
			act_name = 0;
		}
		holder.titleText.setText(act_theme[act_name]);
		holder.projectText.setText(datas.get(position).getPro_name());
		holder.addressText.setText(datas.get(position).getAct_address());
		holder.dateText.setText(DateUtil.formatTime(datas.get(position).getAct_time(),"yyyy-MM-dd"));
		holder.countText.setText(datas.get(position).getAct_people_number()+"");
		return convertView;
	}
	
	/**
	 * Changes the avatar's existing layout params in place into a square whose side is screenWidth
	 * * 15 / 64 in integer arithmetic. For example, a 1080-pixel screen gives 16200 / 64 = 253
	 * pixels.
	 */
	public ViewGroup.LayoutParams getParams(ItemHolder holder) {
		ViewGroup.LayoutParams lp = holder.avatarImage.getLayoutParams();
		lp.width = AppUtils.getScreenWidth(mContext) * 15 / 64;
		lp.height = lp.width;
		return lp;
	}

	/**
	 * Holds the row's child views so getView can skip findViewById on recycled rows.
	 */
	private static class ItemHolder {
		public TextView nameText;
		public TextView projectText;
		public TextView titleText;
		public TextView ageText;
		public TextView addressText;
		public TextView dateText;
		public TextView countText;
		public ImageView sexImage;
		public LinearLayout sexAgeLayout;
		public RoundedImageView avatarImage;
	}

}
