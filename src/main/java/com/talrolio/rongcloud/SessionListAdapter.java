/*
 * Renders each GetCoachOrderListData as a row with coach avatar, coach name and a formatted date
 * plus start time. Row views are reused through a ViewHolder kept in the view's tag. The adapter
 * keeps the caller's list by reference, so rows change only after the owner edits that list and
 * calls notifyDataSetChanged.
 */
package com.talrolio.rongcloud;

import common.DateUtil;
import common.ImageOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCoachOrderListData;
import com.welsanor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SessionListAdapter extends BaseAdapter {

	private Context context;
	private List<GetCoachOrderListData> list;

	public SessionListAdapter(Context context, List<GetCoachOrderListData> list) {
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
		// The row position doubles as the id, so ids are not stable across a refresh that reorders
		// or replaces items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only when no recycled view is offered; recycled rows
		// reuse the holder from their tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_session_item, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_title);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind sets the avatar, name and time again, so a recycled row shows the current
		// item rather than the previous one.
		ImageLoader.getInstance().displayImage(
				list.get(position).getCoach_avatar(), holder.avatarView,
				ImageOptions.getAvatarOptions());

		holder.nameView.setText(list.get(position).getCoach_name());

		// The time text is the formatted order date, two spaces, then the formatted start time.
		String time = DateUtil.formatDate(list.get(position)
				.getDatetime(), "")
				+ "  "
				+ DateUtil.formatTime(list.get(position).getStart_time());
		holder.timeView.setText(time);

		if (holder.descView != null) {
			holder.descView.setText("");
		}

		return convertView;
	}

	public class ViewHolder {
		CircleImageView avatarView; // 头像
		TextView nameView; // 名字
		TextView descView; // 描述
		TextView timeView;// 时间
	}

}
