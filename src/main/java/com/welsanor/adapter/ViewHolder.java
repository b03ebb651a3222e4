package com.welsanor.adapter;

import android.widget.TextView;

import com.talrolio.util.AdapterViewHolderHelper;

/**
 * What CommonAdapter.convert gets for one row: fills the row's views by id.
 */
public class ViewHolder {
	private final AdapterViewHolderHelper row;

	public ViewHolder(AdapterViewHolderHelper row) {
		this.row = row;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) row.getView(viewId)).setText(text);
		return this;
	}
}
