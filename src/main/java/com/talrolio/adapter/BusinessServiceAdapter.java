/*
 * Fills a grid with one cell per other service, showing its image loaded from a URL and its name.
 * Views are cached in a ViewHolder in the tag, so recycled cells only get new content.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.OtherServiceBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class BusinessServiceAdapter extends BaseAdapter{

	List<OtherServiceBean> list;
	protected LayoutInflater mInflater;
	Context mContext;
	
	public BusinessServiceAdapter(Context ctxt, List<OtherServiceBean> data){
		list = data;
		mInflater = LayoutInflater.from(ctxt);
		this.mContext = ctxt;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder lViewHoder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_business_service_gridview_items, parent, false);
			lViewHoder = new ViewHolder();
			lViewHoder.textView = (TextView)convertView.findViewById(R.id.text);
			lViewHoder.backImage = (ImageView)convertView.findViewById(R.id.back_pic);
			convertView.setTag(lViewHoder);
		} else {
			lViewHoder = (ViewHolder) convertView.getTag();
		}
		
		// No display options are passed here, so the image loader's configured defaults apply.
		ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), lViewHoder.backImage);
		
		// Appending "" makes a null service name show as the text "null".
		lViewHoder.textView.setText(list.get(position).getService_name() + "");
		
		
		return convertView;
	}

	private static class ViewHolder {
		public ImageView backImage;
		public TextView textView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

}
