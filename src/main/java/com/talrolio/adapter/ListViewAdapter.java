/*
 * Shows SimpleItem names as text rows, coloring the text title_color when the item is selected and
 * color_63 otherwise.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.SimpleItem;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<SimpleItem> adapterList;
	
	public ListViewAdapter(Context context, List<SimpleItem> list) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.adapterList = list;
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the SimpleItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing from a
		// previous item carries over. With a null root, the layout attributes on the item layout's
		// root are not applied.
		convertView = inflater.inflate(R.layout.adapter_pop_list_item, null);
		TextView mTextView = (TextView) convertView.findViewById(R.id.pop_list_item_tv);
		mTextView.setText(adapterList.get(position).getName());
		if(adapterList.get(position).isSelect()){
			mTextView.setTextColor(mContext.getResources().getColor(R.color.title_color));
		}else{
			mTextView.setTextColor(mContext.getResources().getColor(R.color.color_63));
		}
		return convertView;
	}

}
