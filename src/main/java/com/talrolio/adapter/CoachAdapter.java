/*
 * Lists coaches as grid cards: a square head photo sized to half the screen, a taller background
 * behind it, name, price, a distance label and a row of small category icons. The coach list can
 * be appended to or replaced, and either way the view refreshes. Distance comes from the coach's
 * coordinates and the device location from AppUtils, and it is hidden whenever either side reports
 * 0,0. Head photos load asynchronously, and the URL stored in the image view's tag decides whether
 * a finished load is still wanted.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCoachListResponse;
import com.talrolio.data.LocationData;
import com.talrolio.util.AdapterViewHolderHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DistanceFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import common.ImageOptions;
import common.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CoachAdapter extends BaseAdapter {

    private Context context;
    /**
     * The backing list. addAll changes it in place, and setAll swaps in another reference.
     */
    private List<GetCoachListResponse.Coach> coachs;

    /**
     * Starts with its own empty list, so addAll can be called safely before any setAll.
     */
    public CoachAdapter(Context context) {
        coachs = new ArrayList<GetCoachListResponse.Coach>();
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference, so a later addAll also grows the caller's list.
     */
    public CoachAdapter(Context context, List<GetCoachListResponse.Coach> coachs) {
        this.context = context;
        this.coachs = coachs;
    }

    @Override
    public int getCount() {
        return coachs.size();
    }

    @Override
    public GetCoachListResponse.Coach getItem(int position) {
        return coachs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to whichever list is current and redraws. Passing null throws from ArrayList.addAll.
     */
    public void addAll(List<GetCoachListResponse.Coach> coachs) {
        this.coachs.addAll(coachs);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying and redraws. Later changes to the passed list
     * show up on the next redraw.
     */
    public void setAll(List<GetCoachListResponse.Coach> coachs) {
        this.coachs = coachs;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolderHelper helper = AdapterViewHolderHelper.get(context, convertView, parent, R.layout
                .adapter_coach_filter_item, position);
        GetCoachListResponse.Coach coach = getItem(position);
        ImageView headImage = helper.getView(R.id.iv_coach_head);
        ViewGroup.LayoutParams p = getHeadImageParams(headImage);
        headImage.setLayoutParams(p);
        // The tag is set before the load starts so CoachHeadImageListener can drop a result meant
        // for a URL the recycled view no longer shows.
        headImage.setTag(coach.getCoach_img());
        ImageLoader.getInstance().loadImage(coach.getCoach_img(), new ImageSize(p.width, p.height), ImageOptions.getDefaultOptions(), new
                CoachHeadImageListener
                        (this, headImage));

        ImageView backgroundImage = helper.getView(R.id.iv_coach_item_bg);
        // The background is as wide as the head and 60 dp taller, leaving room under the photo for
        // the text rows.
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(p.width, p.height + ScreenUtil.dpToPx(60.0F));
        backgroundImage.setLayoutParams(r);

        TextView name = helper.getView(R.id.tv_coach_name);
        name.setText(coach.getCoach_name());

        TextView money = helper.getView(R.id.tv_coach_item_money);
        money.setText(coach.getCategory_price());

        TextView distance = helper.getView(R.id.tv_coach_item_distance);
        LinearLayout distanceLayout = helper.getView(R.id.llt_coach_item_distance);
        setCoachDistance(distanceLayout, distance, coach.getLatitude(), coach.getLongitude());

        LinearLayout iconLayout = helper.getView(R.id.ll_coach_item_icon);
        // Recycled cards still hold the icons of their previous coach, so they are cleared before
        // this coach's categories are added.
        iconLayout.removeAllViews();
        for (GetCoachListResponse.Coach.Category category : coach.getCategory_list()) {
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(20.0F), ScreenUtil.dpToPx(20.0F));
            lp.rightMargin = ScreenUtil.dpToPx(5.0F);
            icon.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(category.getImg_url(), icon, ImageOptions.getIconOptions());
            iconLayout.addView(icon);
        }
        return helper.getConvertView();
    }

    /**
     * 设置教练距离
     */
    private void setCoachDistance(LinearLayout distanceLayout, TextView distanceTextView, double latitude, double
            longitude) {
        //当后台返回的教练经度和纬度都为0的话,则隐藏距离
        if (latitude == 0 && longitude == 0) {
            distanceTextView.setVisibility(View.GONE);
        } else {
            //获取当前地理位置
            LocationData data = AppUtils.getLocation(context);
            if (data == null) {
                distanceLayout.setVisibility(View.GONE);
                return;
            }
            double local_longitude = data.getLongitude();
            double local_latitude = data.getLatitude();
            //当获取的手机当前经度与纬度都为0的话,则隐藏距离
            if (local_longitude == 0 && local_latitude == 0) {
                distanceLayout.setVisibility(View.GONE);
            } else {
                // Both views are set visible again because a recycled card may have hidden either
                // one for an earlier coach.
                distanceLayout.setVisibility(View.VISIBLE);
                distanceTextView.setVisibility(View.VISIBLE);
                String string = DistanceFormatter.format(longitude, latitude, local_longitude, local_latitude);
                distanceTextView.setText(string);
            }
        }
    }

    /**
     * 获取教练头像显示的大小
     */
    public ViewGroup.LayoutParams getHeadImageParams(ImageView imageView) {
        ViewGroup.LayoutParams p = imageView.getLayoutParams();
        p.width = (AppUtils.getScreenWidth(context) - ScreenUtil.dpToPx(30.0F)) / 2;
        p.height = p.width;
        return p;
    }

    /** Sets the loaded head only when the view is still bound to that URL. */
    static class CoachHeadImageListener extends SimpleImageLoadingListener {
        final CoachAdapter adapter;
        final ImageView headImage;

        CoachHeadImageListener(CoachAdapter adapter, ImageView headImage) {
            this.adapter = adapter;
            this.headImage = headImage;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (imageUri.equals(headImage.getTag())) {
                headImage.setImageBitmap(loadedImage);
            }
        }
    }
}
