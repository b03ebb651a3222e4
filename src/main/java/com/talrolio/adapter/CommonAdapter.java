/*
 * Base list adapter over one row layout. getView gets a recycled or new row from
 * AdapterViewHolderHelper, wraps it in a ViewHolder, and hands it with the row's item to the
 * subclass's convert.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrolio.util.AdapterViewHolderHelper;
import com.welsanor.adapter.ViewHolder;

import java.util.List;

/**
 * List adapter over one row layout: subclasses only fill a row's views in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused when given, so convert must set every view in the row, or values
		// from a recycled row remain.
		AdapterViewHolderHelper row = AdapterViewHolderHelper.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(new ViewHolder(row), getItem(position));
		return row.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
