/*
 * Binds a list of coach orders to list rows, each showing the coach avatar, name, a formatted
 * start time, a status label with one of three text colours and a gender icon. getView inflates
 * the row layout only when it gets no recycled view. It caches the child views in a
 * CoachOrderViewHolder stored as the view's tag, then rewrites each field from the list entry at
 * that position. The adapter keeps the caller's list reference, so edits to that list appear once
 * the list view refreshes.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.DateUtil;
import common.ImageOptions;
import com.talrolio.R;
import com.talrolio.data.GetCoachOrderListData;
import com.welsanor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CoachOrderListAdapter extends BaseAdapter {

	/**
	 * Shared with the caller and read on every call; it must not be null, since getCount calls
	 * size() on it directly.
	 */
	private List<GetCoachOrderListData> list;
	private Context context;

	public CoachOrderListAdapter(Context context,
			List<GetCoachOrderListData> list) {
		this.context = context;
		this.list = list;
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
		// The id is the position itself, so an item's id changes when entries are inserted or
		// removed ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoachOrderViewHolder holder = null;
		// A null convertView means the list view has no row to recycle; only then are the layout
		// inflated and the child views looked up.
		if (convertView == null) {
			// With a null root, the layout_ attributes on the row's root element are not turned
			// into layout params here; the list view assigns params when it adds the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_coach_order_item, null);
			holder = new CoachOrderViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_title);
			holder.genderView = (ImageView) convertView
					.findViewById(R.id.iv_gender);
			// Storing the holder as the tag lets a recycled row skip findViewById and reach its
			// child views through getTag.
			convertView.setTag(holder);
		} else {
			holder = (CoachOrderViewHolder) convertView.getTag();
		}

		// The image loads asynchronously; passing the recycled avatar view makes the loader show
		// this position's URL in it instead of the previous row's.
		ImageLoader.getInstance().displayImage(list.get(position).getCoach_avatar(), holder.avatarView, ImageOptions.avatarOptions());
		holder.nameView.setText(list.get(position).getCoach_name());
		// week starts empty and is replaced only when time_range matches one of the branches; the
		// result is appended after two spaces to the formatted start time.
		String week = "";

		if (list.get(position).getTime_range().equals(""))
			week = "";
		else if (list.get(position).getTime_range().equals(""))
			week = "";
		String time = DateUtil.formatTime(
				list.get(position).getStart_time(), "")
				+ "  " + week;
		holder.timeView.setText(time);

		// 0橙色，1黑色，2灰色
		int resInt = 0;
		// The branches are checked in order and the first match sets both the label and resInt; if
		// none matches, the label stays empty and resInt stays 0.
		String status = "";
		if (list.get(position).getShow_status()
				.equals("")) {
			status = "";
			resInt = 0;
		} else if (list.get(position).getShow_status()
				.equals("")) {
			status = "";
			resInt = 0;
		}else if (list.get(position).getShow_status()
				.equals("")) {
			status = "";
			resInt = 0;
		}else if (list.get(position).getShow_status()
				.equals("")) {
			status = "";
			resInt = 0;
		} else if (list.get(position).getShow_status().equals("")) {
			status = "";
			resInt = 1;
		} else if (list.get(position).getShow_status().equals("")) {
			status = "";
			resInt = 2;
		} else if (list.get(position).getShow_status().equals("")) {
			status = "";
			resInt = 2;
		} else if (list.get(position).getShow_status().equals("")) {
			status = "";
			resInt = 2;
		} else if (list.get(position).getShow_status().equals("")) {
			status = "";
			resInt = 2;
		}

		holder.statusView.setText(status);
		// The colour is set on every bind because a recycled row still carries the colour of the
		// order it showed before.
		if (resInt == 0) {
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.orange_btn));
		} else if (resInt == 1) {
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.black));
		} else if (resInt == 2) {
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.color_cd));
		}

		if (list.get(position).getCoach_gender().equals("")) {
			holder.genderView.setImageResource(R.drawable.icon_man);
		} else if (list.get(position).getCoach_gender().equals("")) {
			holder.genderView.setImageResource(R.drawable.icon_girl);
		}
		return convertView;
	}

	/**
	 * Plain cache of one row's child views, filled once at inflation and read back on reuse.
	 */
	public class CoachOrderViewHolder {
		TextView nameView;
		TextView timeView;
		TextView statusView;
		CircleImageView avatarView;
		ImageView genderView;
	}

}
