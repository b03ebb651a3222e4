/*
 * Shows coterie entries as rows with a square cover image, a name, an optional post count and an
 * optional oftenIcon marker. Each inflated row is reused through a holder stored in its tag.
 * getView reads every field straight from the list on each bind and loads the cover asynchronously
 * with the shared ImageLoader.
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
import com.talrolio.data.GetCoterieListData;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageOptions;

import java.util.List;

public class ForumCoterieListAdapter extends BaseAdapter {

    private Context mContext;

    protected LayoutInflater mInflater;

    List<GetCoterieListData> datas;

    public ForumCoterieListAdapter(Context context, List<GetCoterieListData> datas) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.datas = datas;
    }

    public int getCount() {
        // There is no null check here, so the list must be non-null before the list view asks for
        // a count.
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CoterieViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_forum_coterie_list_item, parent, false);
            holder = new CoterieViewHolder();
            holder.coverImage = (RoundedImageView) convertView.findViewById(R.id.iv_image);
            holder.coterieNameView = (TextView) convertView.findViewById(R.id.tv_coterie_name);
            holder.postCountView = (TextView) convertView.findViewById(R.id.tv_post_count);
            holder.oftenIcon = (ImageView) convertView.findViewById(R.id.iv_often);
            convertView.setTag(holder);
        } else {
            holder = (CoterieViewHolder) convertView.getTag();
        }
        // The cover is resized on every bind; getParams makes it square at one eighth of the
        // screen width, which is 135 px on a 1080 px screen.
        holder.coverImage.setLayoutParams(getParams(holder));
        holder.coterieNameView.setText(datas.get(position).getName());
        // Visibility depends on getCurrent_post_count, while the number shown comes from
        // getPost_count followed by the word for posts. Both branches set visibility, so a reused
        // row never keeps the previous item's state.
        if (datas.get(position).getCurrent_post_count() > 0) {
            holder.postCountView.setText(datas.get(position).getPost_count() + "帖子");
            holder.postCountView.setVisibility(View.VISIBLE);
        } else {
            holder.postCountView.setVisibility(View.GONE);
        }
        // Only the exact string "0" hides the icon; any other value, including an empty string,
        // shows it, and a null value throws from equals.
        if (datas.get(position).getOften_go_to().equals("0")) {
            holder.oftenIcon.setVisibility(View.GONE);
        } else {
            holder.oftenIcon.setVisibility(View.VISIBLE);
        }
        // The image is loaded through Universal Image Loader with the cover display options, so
        // the picture may arrive after getView has returned.
        ImageLoader.getInstance().displayImage(datas.get(position).getCover_img(), holder.coverImage, ImageOptions.getCoverOptions());
        return convertView;
    }

    private static class CoterieViewHolder {
        public RoundedImageView coverImage;
        public TextView coterieNameView;
        public TextView postCountView;
        public ImageView oftenIcon;
    }

    /**
     * Edits the cover's existing LayoutParams in place and returns the same object; height copies
     * width so the cover stays square.
     */
    private ViewGroup.LayoutParams getParams(CoterieViewHolder holder) {
        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext) / 8;
        params.height = params.width;
        return params;
    }
}
