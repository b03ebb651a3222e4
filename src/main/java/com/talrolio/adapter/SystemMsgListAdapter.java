/*
 * Shows system messages as rows of a formatted time and a content text, reusing row views through
 * a holder kept in each view's tag. The content source depends on message_type: "0" uses the plain
 * message, "1" the content of getMessage2 and "2" the content of getMessage1.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.SystemMsgData;
import com.talrolio.util.PriceFormatter;

import java.util.List;

public class SystemMsgListAdapter extends BaseAdapter {

	class SystemMsgViewHolder {
		TextView timeText;
		TextView contentText;
	}

	public SystemMsgListAdapter(Context mContext,
			List<SystemMsgData> adapterList) {
		this.mContext = mContext;
		this.adapterList = adapterList;
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemMsgViewHolder viewHolder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the tagged
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_system_msg_item, null);
			viewHolder = new SystemMsgViewHolder();
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.sys_time);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.sys_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SystemMsgViewHolder) convertView.getTag();
		}
		viewHolder.timeText.setText(PriceFormatter.formatTime(adapterList
				.get(position).getAdd_time()));
		// Other type values set no content, and a null message_type throws here; a type of "1" or
		// "2" needs its nested message object to be non-null.
		if (adapterList.get(position).getMessage_type().equals("0")) {
			viewHolder.contentText.setText(adapterList.get(position)
					.getMessage());
		} else if (adapterList.get(position).getMessage_type().equals("1")) {
			viewHolder.contentText.setText(adapterList.get(position)
					.getMessage2().getContent());
		} else if (adapterList.get(position).getMessage_type().equals("2")) {
			viewHolder.contentText.setText(adapterList.get(position)
					.getMessage1().getContent());
		}
		return convertView;
	}

	private Context mContext;
	private List<SystemMsgData> adapterList;
}
