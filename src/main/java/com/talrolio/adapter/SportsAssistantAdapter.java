/*
 * Binds a list of sports reminder records to list rows, filling in dates, times, course, venue,
 * notice, address, phone and a category image for each row. The first row, and any record whose
 * onShow is 1, is drawn expanded, with time and content visible and the tips bar hidden; other
 * rows show only the tips and type bars. Clicking the tips bar sets the record's onShow to 1 and
 * expands the row in place, so later rebinds of that position keep it expanded. The type, phone
 * and address bars open a course page, a call dialog and a map screen, each reading the record at
 * its captured position from the shared datas list.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.BusinessDetailMapActivity;
import com.talrolio.activity.MonthWebClassActivity;
import com.talrolio.data.SportsAssistantData;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.DialogUtil;
import common.ImageOptions;

import java.util.List;

/**
 * 运动助手的适配器
 */
public class SportsAssistantAdapter extends BaseAdapter {
	
	protected LayoutInflater mInflater;
	/**
	 * Shared with the click listeners, which read and update records by position through their
	 * adapter reference.
	 */
	List<SportsAssistantData> datas;
	Context mContext;
	boolean onShow = false;

	public SportsAssistantAdapter(Context context,
			List<SportsAssistantData> datas) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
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
	public View getView(final int position, View view, ViewGroup parent) {
		SportsAssistantViewHolder holder;
		// A new row is inflated and its views are cached in a holder stored as the tag; a recycled
		// row reuses that holder, so the state set below is reapplied on each bind rather than
		// left over from the row it last showed.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_sport_assistant, null);
			holder = new SportsAssistantViewHolder();
			holder.dateText = (TextView) view.findViewById(R.id.sport_date);
			holder.beginTimeText = (TextView) view.findViewById(R.id.sport_begintime);
			holder.endTimeText = (TextView) view.findViewById(R.id.sport_endtime);
			holder.nameText = (TextView) view.findViewById(R.id.sport_tv_name);
			holder.venueText = (TextView) view.findViewById(R.id.sport_tv_Venuename);
			holder.noticeText = (TextView) view.findViewById(R.id.sport_tv_tipsame2);
			holder.addressText = (TextView) view.findViewById(R.id.sport_tv_address);
			holder.phoneText = (TextView) view.findViewById(R.id.sport_tv_phone);
			holder.timeLayout = (LinearLayout) view.findViewById(R.id.sport_ll_time);
			holder.contentLayout = (LinearLayout) view.findViewById(R.id.sport_ll);
			holder.tipsLayout = (RelativeLayout) view.findViewById(R.id.sport_rlt_tips);
			holder.typeLayout = (RelativeLayout) view.findViewById(R.id.sport_type);
			holder.addressLayout = (RelativeLayout) view.findViewById(R.id.soprt_rlt_address);
			holder.phoneLayout = (RelativeLayout) view.findViewById(R.id.sport_rlt_phone);
			holder.typeImage = (ImageView) view.findViewById(R.id.sport_img_type);
			view.setTag(holder);
		} else {
			holder = (SportsAssistantViewHolder) view.getTag();
		}
		// Handed to the tips listener so a click can expand this row's views directly, without a
		// rebind.
		final LinearLayout timeLayout = holder.timeLayout;
		final LinearLayout contentLayout = holder.contentLayout;
	    final RelativeLayout tipsLayout = holder.tipsLayout;
	    
		// 判断是否显示内容
		if (position == 0) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.VISIBLE);
			holder.tipsLayout.setVisibility(View.GONE);
		} else {
			holder.contentLayout.setVisibility(View.GONE);
			holder.timeLayout.setVisibility(View.GONE);
			holder.typeLayout.setVisibility(View.VISIBLE);
			holder.tipsLayout.setVisibility(View.VISIBLE);
		}
		// Runs after the position rule so an expanded record overrides the collapsed default; a
		// record stays collapsed unless onShow is already 1.
		if (datas.get(position).getOnShow() ==1) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.VISIBLE);
			holder.tipsLayout.setVisibility(View.GONE);
		}

		// The date and times arrive as numeric strings; Integer.valueOf throws
		// NumberFormatException on a null or non-numeric value, and the parsed int is widened to
		// long for getDate.
		holder.dateText.setText(getDate(Integer.valueOf(datas.get(position).getDate())));
		holder.beginTimeText.setText(DateUtil.formatTime(Integer.valueOf(datas.get(position).getCourse_start_time()), ""));
		holder.endTimeText.setText(DateUtil.formatTime(Integer.valueOf(datas.get(position).getCourse_end_time()), ""));
		holder.nameText.setText(datas.get(position).getCourse_name());
		holder.venueText.setText(datas.get(position).getVenues_name());
		// The notice goes through ToDBC to turn full-width characters into half-width ones; a null
		// notice throws there.
		holder.noticeText.setText(ToDBC(datas.get(position).getNotice()));
		holder.addressText.setText(datas.get(position).getAddress());
		holder.phoneText.setText(datas.get(position).getPhone());
		ImageLoader.getInstance().displayImage(
				datas.get(position).getCategory_img_url(),
				holder.typeImage, ImageOptions.getDefault());
		// Listeners are built fresh on every bind so a recycled row's handlers point at its
		// current position, not the one it showed before.
		holder.tipsLayout.setOnClickListener(new TipsClickListener(this, position, timeLayout, contentLayout, tipsLayout));
		holder.typeLayout.setOnClickListener(new TypeClickListener(this, position));
		holder.phoneLayout.setOnClickListener(new PhoneClickListener(this, position));
		//地址栏设置
		holder.addressLayout.setOnClickListener(new GalleryLoadCallback(this, position));
		
		return view;
	}

	/**
	 * 时间显示
	 */
	String getDate(long date) {
		String dateString = "";
		long msg_time = date;
		// Day differences of 0 and 1 leave the initial string unchanged; every other difference,
		// negative ones included, is formatted by DateUtil.formatDate.
		int dayDiff = DateUtil.getDayDiff(msg_time);
		if (dayDiff == 0) {
			dateString = "";
		} else if (dayDiff == 1) {
			dateString = "";
		} else {
			dateString = DateUtil.formatDate(msg_time);
		}
		return dateString;
	}
	
	
	/** 
	* 全角字符变半角字符 
	*/
	public String ToDBC(String str) { 
		// Rewrites a copy of the characters: U+3000 (12288, ideographic space) becomes an ASCII
		// space, and full-width forms 65281 to 65374 move down by 65248 to ASCII 33 to 126, so '！'
		// (65281) becomes '!' (33). Other characters pass through unchanged; a null str throws.
		char[] c = str.toCharArray(); 
		for (int i = 0; i < c.length; i ++) { 
			if (c[i] == 12288) { 
				c[i] = (char) 32; 
				
				continue; 
			} 
			if (c[i] > 65280 && c[i] < 65375) 
				c[i] = (char) (c[i] - 65248); 
			} 
			return new String(c); 
	
		} 
	
	

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private static class SportsAssistantViewHolder {
		public TextView dateText;
		public TextView beginTimeText;
		public TextView endTimeText;
		public TextView nameText;
		public TextView venueText;
		public TextView noticeText;
		public TextView addressText;
		public TextView phoneText;
		public LinearLayout timeLayout;
		public LinearLayout contentLayout;
		public RelativeLayout tipsLayout;
		public RelativeLayout typeLayout;
		public RelativeLayout addressLayout;
		public RelativeLayout phoneLayout;
		public ImageView typeImage;
	}

	/** 展开一条提醒：显示时间和内容，隐藏提示栏 */
	static class TipsClickListener implements View.OnClickListener {
		final SportsAssistantAdapter adapter;
		final int position;
		final LinearLayout timeLayout, contentLayout;
		final RelativeLayout tipsLayout;

		TipsClickListener(SportsAssistantAdapter adapter, int position, LinearLayout timeLayout,
				LinearLayout contentLayout, RelativeLayout tipsLayout) {
			this.adapter = adapter;
			this.position = position;
			this.timeLayout = timeLayout;
			this.contentLayout = contentLayout;
			this.tipsLayout = tipsLayout;
		}

		@Override
		public void onClick(View v) {
			// Records the expansion in the data so the row stays expanded after it is scrolled off
			// and rebound, because getView checks onShow.
			adapter.datas.get(position).setOnShow(1);
			timeLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.GONE);
		}
	}

	/** 课程栏：打开课程页 */
	static class TypeClickListener implements View.OnClickListener {
		final SportsAssistantAdapter adapter;
		final int position;

		TypeClickListener(SportsAssistantAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			SportsAssistantData data = adapter.datas.get(position);
			Intent intent = new Intent(adapter.mContext, MonthWebClassActivity.class);
			intent.putExtra("web_url", data.getMoncard_course_url());
			intent.putExtra("course_id", data.getCourse_id());
			intent.putExtra("course_name", data.getCourse_name());
			intent.putExtra("venues_name", data.getVenues_name());
			// The start and end times are parsed with Long.valueOf, so a non-numeric value throws
			// before the activity starts.
			intent.putExtra("start_time", Long.valueOf(data.getCourse_start_time()));
			intent.putExtra("end_time", Long.valueOf(data.getCourse_end_time()));
			adapter.mContext.startActivity(intent);
		}
	}

	/**
	 * Shows a call dialog for the record's phone number, passing the number for both text
	 * arguments.
	 */
	static class PhoneClickListener implements View.OnClickListener {
		final SportsAssistantAdapter adapter;
		final int position;

		PhoneClickListener(SportsAssistantAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			String phone = adapter.datas.get(position).getPhone();
			DialogUtil.showCallDialog(adapter.mContext, phone, phone);
		}
	}

	/** 地址栏：在地图上打开场馆 */
	static class GalleryLoadCallback implements View.OnClickListener {
		final SportsAssistantAdapter adapter;
		final int position;

		GalleryLoadCallback(SportsAssistantAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			SportsAssistantData data = adapter.datas.get(position);
			Intent intent = new Intent(adapter.mContext, BusinessDetailMapActivity.class);
			intent.putExtra("name", data.getVenues_name());
			// Coordinates are stored as strings and parsed here; Double.parseDouble throws on null
			// or non-numeric values, so the map screen opens only for rows with parsable
			// coordinates.
			intent.putExtra("lat", Double.parseDouble(data.getLatitude()));
			intent.putExtra("lon", Double.parseDouble(data.getLongitude()));
			intent.putExtra("address", data.getAddress());
			intent.putExtra("category_id", data.getCategory_id());
			adapter.mContext.startActivity(intent);
		}
	}
}
