/*
 * Lists balance history. getView takes the fields from each GetUserMoneyLogData and delegates to
 * bindRow, which MemberCardRecordAdapter also calls, so a change to bindRow affects both lists.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetUserMoneyLogData;
import com.talrolio.util.PriceFormatter;

import java.util.List;

/**
 * 余额明细：说明、时间和金额（type为1是收入）
 */
public class MoneyUseLogAdapter extends BaseAdapter {
	List<GetUserMoneyLogData> datas;
	protected LayoutInflater mInflater;

	public MoneyUseLogAdapter(Context context, List<GetUserMoneyLogData> datas) {
		mInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GetUserMoneyLogData data = datas.get(position);
		return bindRow(mInflater, convertView, parent, data.getDescription(), data.getAdd_time(), data.getType(), data.getAmount());
	}

	/** One history row in adapter_credit_use_item, shared with MemberCardRecordAdapter. */
	static View bindRow(LayoutInflater inflater, View convertView, ViewGroup parent, String description, long addTime,
			String type, String amount) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_credit_use_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(description);
		((TextView) convertView.findViewById(R.id.tv_date)).setText(PriceFormatter.formatDateTime(addTime));
		TextView amountView = (TextView) convertView.findViewById(R.id.tv_credit);
		// Only the exact string "1" is income; null or any other value is spending.
		boolean income = "1".equals(type);
		// The amount is shown as given, with only a sign added: type "1" with amount "20.00" gives
		// "+20.00", while type "2" gives "-20.00".
		amountView.setText((income ? "+" : "-") + amount);
		// The colour follows the same test, green_week for income and orange_btn otherwise, and is
		// set on every bind so a recycled row keeps no old colour.
		amountView.setTextColor(convertView.getResources().getColor(income ? R.color.green_week : R.color.orange_btn));
		return convertView;
	}
}
