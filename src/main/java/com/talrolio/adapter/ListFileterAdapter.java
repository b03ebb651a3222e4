/*
 * Feeds coach categories into filter rows that show a name and an icon, styled differently when
 * the category reports itself selected. Rows are obtained and their child views looked up through
 * AdapterViewHolderHelper. The backing list can be appended to with addAll or swapped with setAll,
 * and both call notifyDataSetChanged so the list redraws.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCoachCategoryResponse;
import com.talrolio.util.AdapterViewHolderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ListFileterAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetCoachCategoryResponse.CoachCategory> adapterList;

    public ListFileterAdapter(Context context, List<GetCoachCategoryResponse.CoachCategory> list) {
        this.mContext = context;
        this.adapterList = list;
    }

    /**
     * Starts with an empty ArrayList so that addAll has a list to append to.
     */
    public ListFileterAdapter(Context context) {
        this.mContext = context;
        this.adapterList = new ArrayList<GetCoachCategoryResponse.CoachCategory>();
    }

    public int getCount() {
        return adapterList.size();
    }

    @Override
    public GetCoachCategoryResponse.CoachCategory getItem(int position) {
        return adapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the current backing list, which after the first constructor or after setAll is
     * the caller's own list object.
     */
    public void addAll(List<GetCoachCategoryResponse.CoachCategory> list) {
        adapterList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up at the next redraw. A null list makes getCount throw.
     */
    public void setAll(List<GetCoachCategoryResponse.CoachCategory> list) {
        adapterList = list;
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolderHelper helper = AdapterViewHolderHelper.get(mContext, convertView, parent, R.layout.filter_adapter_list_item, position);
        GetCoachCategoryResponse.CoachCategory item = adapterList.get(position);

        TextView mTextView = (TextView) helper.getView(R.id.filter_list_item_tv);
        mTextView.setText(item.getCat_name());

        ImageView mImageView = (ImageView) helper.getView(R.id.filter_list_item_iv);
        // Selected rows use the active image and title_color text; unselected rows use the gray
        // image and color_63 text. A null image URL hides the icon and also resets its drawable to
        // about_logo, replacing any image left by a reused row.
        if (item.isSelect()) {
            if (item.getActive_img() != null) {
                mImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getActive_img(), mImageView, ImageOptions.getIconOptions());
            } else {
                mImageView.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.about_logo);
            }
            mTextView.setTextColor(mContext.getResources().getColor(R.color.title_color));
        } else {
            if (item.getGray_img() != null) {
                mImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getGray_img(), mImageView, ImageOptions.getIconOptions());
            } else {
                mImageView.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.about_logo);
            }
            mTextView.setTextColor(mContext.getResources().getColor(R.color.color_63));
        }
        return helper.getConvertView();
    }

}
