/*
 * Lists a business's circles, each row showing a cover image and a name, with a divider under
 * every row except the last. Row views are cached in a ViewHolder in the view tag, and the cover
 * is resized to a square on each bind through getParams.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetUserInfoDataCoterie;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import common.ImageOptions;

/**
 *  这是商家详情圈子adapter
 */
public class BusinessGoneAdapter extends BaseAdapter {

    private List<GetUserInfoDataCoterie> list;

    Context mContext;

    public BusinessGoneAdapter(Context ctxt, List<GetUserInfoDataCoterie> data) {
        mContext = ctxt;
        list = data;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_business_gone_item, null);
            holder = new ViewHolder();
            holder.imageView = (RoundedImageView) convertView.findViewById(R.id.iv_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_coterie_name);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView.setLayoutParams(getParams(holder));
        holder.nameView.setText(list.get(position).getCoterie_name());
        // The divider is set both ways because a recycled view may come from the last row with its
        // line hidden, or from another row with it shown.
        if(position == (list.size()-1)){
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getCover_img(), holder.imageView,
				ImageOptions.thumbOptions());
        return convertView;
    }

    public class ViewHolder {
        RoundedImageView imageView;
        TextView nameView;
        View lineView;
    }

    /**
     * The side is one eighth of the screen width with integer division, for example 1080/8 = 135
     * pixels; the view's own LayoutParams object is changed and returned.
     */
    private LayoutParams getParams(ViewHolder viewHolder){
        LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidth(mContext)/8;
        layoutParams.height = layoutParams.width;
        return layoutParams;
    }


}
