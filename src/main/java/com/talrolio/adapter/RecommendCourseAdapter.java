/*
 * Binds course entries to list rows in one of two layouts chosen by code, and opens a course page
 * when a row is tapped. getView inflates the layout for the mode and sizes the image. It shows a
 * header only on the first row (code 0) or on rows flagged isFirst (other codes), then fills the
 * name, venue and time. Each bind attaches an ItemClickListener holding the row's position; it
 * logs a tracking event chosen by mode and is_recommend, then starts MonthWebClassActivity with
 * the course fields in a Bundle.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.MonthWebClassActivity;
import com.talrolio.data.RecommendCourseData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.ImageOptions;

import java.util.List;

public class RecommendCourseAdapter extends BaseAdapter{

    private List<RecommendCourseData> list;
    private Activity mContext;
 //code:0为推荐课程布局，其他为课程列表布局
    private int code=0;

    public RecommendCourseAdapter(Context context, List<RecommendCourseData> list,int code) {
        this.list = list;
        this.mContext = (Activity) context;
        // code stays fixed for the adapter's life; reused rows can be rebound safely only because
        // every row uses the single layout chosen from it.
        this.code=code;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the image in place to the full screen width and half that height, for example 720 by
     * 360 on a 720-pixel screen.
     */
    public ViewGroup.LayoutParams getParams(RecommendViewHolder recommendViewHolder) {

        ViewGroup.LayoutParams params = recommendViewHolder.image.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext);
        params.height = params.width / 2;
        return params;
    }

    public class RecommendViewHolder {
        LinearLayout headLayout;
        RelativeLayout relativeHead;
        ImageView image;
        TextView courseName,venues,time,title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendViewHolder viewHolder;
        if (convertView == null) {
            if(code==0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_course_recommed_list_item, null);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_course_top_list_item, null);
            }
            viewHolder = new RecommendViewHolder();
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.venues=(TextView) convertView.findViewById(R.id.tv_venues);
            viewHolder.headLayout=(LinearLayout)convertView.findViewById(R.id.llt_head);
            viewHolder.relativeHead=(RelativeLayout) convertView.findViewById(R.id.rlt_head);
            viewHolder.title=(TextView)convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendViewHolder) convertView.getTag();
        }

        getParams(viewHolder);
        ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), viewHolder.image,
                ImageOptions.getDefaultOptions());
        if(code==0) {
            if (position == 0) {
                viewHolder.headLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.headLayout.setVisibility(View.GONE);
            }
        }else{
            // isFirst marks the row that opens a section. Its title reads recommended for
            // is_recommend "1" and all classes for "0"; any other value keeps the reused row's
            // title. getIs_recommend must not be null on these rows, because equals is called on
            // it.
            if(list.get(position).isFirst()){
                viewHolder.relativeHead.setVisibility(View.VISIBLE);
                if(list.get(position).getIs_recommend().equals("1")){
                    viewHolder.title.setText(mContext.getString(R.string.recommended_class));
                }else if(list.get(position).getIs_recommend().equals("0")){
                    viewHolder.title.setText(mContext.getString(R.string.all_class));
                }
            }else{
                viewHolder.relativeHead.setVisibility(View.GONE);
            }
        }
        viewHolder.courseName.setText(list.get(position).getCourse_name());
        viewHolder.venues.setText(list.get(position).getVenues_name());
        // Builds the date, a space, the start time, a dash and the end time, each through DateUtil
        // with an empty second argument.
        viewHolder.time.setText(DateUtil.formatDate(list.get(position).getStart_time(),"")+" "+DateUtil.formatTime(list.get(position).getStart_time(),"")+"-" +
                ""+DateUtil.formatTime(list.get(position).getEnd_time(),""));
        // A new listener on every bind carries the current position, so a reused row opens the
        // course it now shows rather than the one it showed before.
        convertView.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }

    class ItemClickListener implements View.OnClickListener {
        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The event name depends on the mode. In list mode an is_recommend other than "1" or
            // "0" logs nothing, but the page still opens, and a null value throws here.
            if(code==0){
                EventTracker.onEvent(mContext,"month_click_recommend_course");
            }else {
                if (list.get(position).getIs_recommend().equals("1")) {
                    EventTracker.onEvent(mContext,"month_click_recommend_course_list");
                }else if (list.get(position).getIs_recommend().equals("0")) {
                    EventTracker.onEvent(mContext,"month_click_all_course_list");
                }
            }
            Intent intent=new Intent(mContext, MonthWebClassActivity.class);
            Bundle bundle=new Bundle();
            // These extra keys, spelled exactly as here including couse_price, are what the
            // started activity receives.
            bundle.putString("web_url",list.get(position).getMoncard_course_url());
            bundle.putString("course_id",list.get(position).getCourse_id());
            bundle.putString("course_name",list.get(position).getCourse_name());
            bundle.putString("venues_name",list.get(position).getVenues_name());
            bundle.putFloat("couse_price",list.get(position).getPrice());
            bundle.putLong("start_time",list.get(position).getStart_time());
            bundle.putLong("end_time",list.get(position).getEnd_time());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

}
