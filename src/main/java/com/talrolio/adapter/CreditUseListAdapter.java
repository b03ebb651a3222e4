/*
 * Lists credit history entries: a description, the formatted add time and a signed credit amount.
 * The amount is green with a plus sign when type is "1" and orange with a minus sign otherwise.
 * getView recycles rows through CreditUseViewHolder and sets every field, colour included, on each
 * bind.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetUserCreditListData;
import com.talrolio.util.PriceFormatter;

import java.util.List;

public class CreditUseListAdapter extends BaseAdapter {
	/**
	 * Must not be null; getCount calls size() on it directly.
	 */
	List<GetUserCreditListData> datas;

	protected LayoutInflater mInflater;
	private Context mContext;

	public CreditUseListAdapter(Context context,
			List<GetUserCreditListData> datas) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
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
		GetUserCreditListData data = datas.get(position);
		CreditUseViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_credit_use_item,
					parent, false);
			viewHolder = new CreditUseViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.creditView = (TextView) convertView.findViewById(R.id.tv_credit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CreditUseViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText(data.getDescription());
		viewHolder.dateView.setText(PriceFormatter.formatDateTime(data.getAdd_time()));
		// Only the exact string "1" counts as earned; any other type counts as spent, so credit 20
		// with type "2" shows as -20. A null type throws NullPointerException here.
		if(data.getType().equals("1")){
			viewHolder.creditView.setText("+" + data.getCredit());
			// Both branches set a colour because a recycled row keeps the colour of the entry it
			// showed before.
			viewHolder.creditView.setTextColor(mContext.getResources().getColor(R.color.green_week));
		}else{
			viewHolder.creditView.setText("-" + data.getCredit());
			viewHolder.creditView.setTextColor(mContext.getResources().getColor(R.color.orange_btn));
		}

		return convertView;
	}


	private static class CreditUseViewHolder {


		public TextView titleView, dateView, creditView;
	}

}
