/*
 * Lists prize records with description and time. A record whose status is "1" shows as claimed
 * with a disabled button; any other status gets an enabled button that opens LuckyAwardActivity
 * for request 10001 with the gift id, convert id and description. The public index field is set to
 * the clicked row first, so the host can tell which record a result belongs to.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.LuckyAwardActivity;
import com.talrolio.data.GetLuckyListData;

import java.util.List;

/**
 * 我的中奖记录：未领取(status 0)的奖品点击去领奖，index记下所点的行
 */
public class LuckyRecordListAdapter extends BaseAdapter {
	List<GetLuckyListData> datas;
	Activity activity;
	public int index;

	public LuckyRecordListAdapter(Activity activity, List<GetLuckyListData> datas) {
		this.activity = activity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GetLuckyListData data = datas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_lucky_record_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(data.getDescription());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(data.getAdd_time());
		TextView awardView = (TextView) convertView.findViewById(R.id.btn_award);
		// Compared as "1".equals, so a null status counts as unclaimed.
		boolean claimed = "1".equals(data.getStatus());
		awardView.setText(claimed ? "已领取" : "去领奖");
		awardView.setEnabled(!claimed);
		// The listener is replaced on every bind, so a recycled row always refers to its current
		// position and record.
		awardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				Intent intent = new Intent(activity, LuckyAwardActivity.class);
				intent.putExtra("gift_id", data.getGift_id());
				intent.putExtra("convert_id", data.getConvert_id());
				intent.putExtra("title", data.getDescription());
				// Started from the activity, so the result arrives in that activity's
				// onActivityResult.
				activity.startActivityForResult(intent, 10001);
			}
		});
		return convertView;
	}
}
