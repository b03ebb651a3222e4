/*
 * Shows card records with the same row layout and rules as MoneyUseLogAdapter, passing each
 * record's description, time, type and amount to its bindRow.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolio.data.CardRecordData;

import java.util.List;

/**
 * 会员卡消费和充值记录
 */
public class MemberCardRecordAdapter extends BaseAdapter {
	List<CardRecordData> datas;
	protected LayoutInflater mInflater;

	public MemberCardRecordAdapter(Context context, List<CardRecordData> datas) {
		mInflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// datas must not be null.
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
		CardRecordData data = datas.get(position);
		// Type "1" shows the amount with a plus sign as income, and any other type shows it with a
		// minus sign.
		return MoneyUseLogAdapter.bindRow(mInflater, convertView, parent, data.getDescription(), data.getAdd_time(),
				data.getType(), data.getAmount());
	}
}
