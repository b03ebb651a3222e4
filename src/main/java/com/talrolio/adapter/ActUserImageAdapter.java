/*
 * Shows one square avatar per promise in the list, loading each image URL with the default image
 * options. getView caches the avatar view in a ViewHolder stored in the row tag and resizes it on
 * each bind through getParams.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;

import com.talrolio.R;
import com.talrolio.data.GetActivityInfoPromise;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import common.ImageOptions;

public final class ActUserImageAdapter extends BaseAdapter {
    /**
     * The constructor keeps this reference as given, so the owner's changes show after
     * notifyDataSetChanged.
     */
    List<GetActivityInfoPromise> list;
    protected LayoutInflater mInflater;
    Context mContext;

    public ActUserImageAdapter(Context context, List<GetActivityInfoPromise> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHoder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_item, parent, false);
            viewHoder = new ViewHolder();
            viewHoder.avatarImage = (RoundedImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHolder) convertView.getTag();
        }
        // Resizing also runs for recycled rows, so every avatar stays the same square.
        viewHoder.avatarImage.setLayoutParams(getParams(viewHoder));
        ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), viewHoder.avatarImage,
				ImageOptions.defaultOptions());
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    private static class ViewHolder {
        public RoundedImageView avatarImage;
    }

    /**
     * Width is screenWidth*43/320 with integer division, so a 1080-pixel screen gives 46440/320 =
     * 145 pixels, and the height copies it to make a square; the view's existing LayoutParams
     * object is changed and returned.
     */
    public LayoutParams getParams(ViewHolder viewHolder) {
        LayoutParams layoutParams = viewHolder.avatarImage.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidth(mContext) * 43 / 320;
        layoutParams.height = layoutParams.width;
        return layoutParams;
    }
}
