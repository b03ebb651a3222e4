/*
 * Offers the numbers 1 to duration as items, returning each as a string from getItem and showing
 * the same text in its row.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;

public class DurationAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Number of rows; 0 gives an empty list.
	 */
	int duration;

	public DurationAdapter(Context context, int duration){
		this.duration = duration;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return duration;
	}

	@Override
	public Object getItem(int position) {
		// Items are one-based: position 0 is "1" and the last position is the value of duration.
		return (position+1)+"";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_duration_item, null);
		if(view != null){
			TextView text = (TextView) view.findViewById(R.id.text1);
			text.setText((position+1)+"");
		}
		return view;
	}
	
	

}
