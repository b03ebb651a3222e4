/*
 * Template adapter that inflates rows from getItemLayoutId and leaves filling each row to
 * setupData.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 普通的ListView Adapter
 *
 */
public abstract class BaseNormalAdapter<T> extends AppBaseAdapter<T> implements View.OnClickListener {

	private ViewFinder mViewHolder = null;
	
	public BaseNormalAdapter(Context instance, List<T> list) {
		super(instance, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getItemLayoutId(), null);
			// A ViewFinder is made only when a new row is inflated and is kept in one field, so
			// recycled rows get the one created most recently.
			mViewHolder = new ViewFinder();
		}
		setupData(convertView, position, mViewHolder);
		return convertView;
	}
	
	protected abstract int getItemLayoutId();
	
	protected abstract void setupData(View view, int position, ViewFinder viewFinder);
}
