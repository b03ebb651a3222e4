/*
 * Renders comment-message entries into rows that show the sender's avatar, name and formatted
 * time, the comment text, the post text and an optional thumbnail. Rows are inflated from the
 * stored context and reused through a holder set as the view tag. getView rebinds every view and
 * click listener from the list on each call.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCommentMessageListData;
import com.welsanor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.ImageOptions;

import java.util.List;

public class ForumMessageListAdapter extends BaseAdapter {

    Context mContext;

    List<GetCommentMessageListData> list;

    public ForumMessageListAdapter(Context context,
                                   List<GetCommentMessageListData> list) {
        this.mContext = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks getView for a position in it.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated against the parent without being attached, so the layout
            // parameters on the item layout's root are kept.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forun_message, parent, false);
            holder = new MessageViewHolder();
            holder.headView = (CircleImageView) convertView.findViewById(R.id.img_head);
            holder.hourView = (TextView) convertView.findViewById(R.id.tv_hour);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.img_content_head);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_content);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind, so a recycled row never keeps one from its
        // previous item.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        holder.headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Both null and empty thumbnail URLs hide the image. Otherwise the image is made visible
        // again, since a recycled row may have hidden it, and loaded with the thumbnail options.
        if ((list.get(position).getThumb_url() == null) || list.get(position).getThumb_url().equals("")) {
            holder.contentImage.setVisibility(View.GONE);
        } else {
            holder.contentImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(list.get(position).getThumb_url(), holder.contentImage, ImageOptions.getThumbnailOptions());
        }
        // The avatar load is requested on every bind, so the previous item's avatar is not meant
        // to stay on a reused row.
        ImageLoader.getInstance().displayImage(list.get(position).getFrom_user_avatar(), holder.headView, ImageOptions.getAvatarOptions());
        holder.nameView.setText(list.get(position).getFrom_user_name());
        // add_time is passed with the context to DateUtil.formatTime, and the returned text is
        // shown as it comes back.
        holder.hourView.setText(DateUtil.formatTime(mContext, list.get(position).getAdd_time()));
        holder.commentView.setText(list.get(position).getCom_content());
        holder.messageView.setText(list.get(position).getPost_content());
        return convertView;
    }

    /**
     * This is a non-static inner class, so each holder also keeps a reference to its adapter
     * instance.
     */
    class MessageViewHolder {
        CircleImageView headView;
        TextView hourView;
        TextView nameView;
        TextView commentView;
        TextView messageView;
        ImageView contentImage;
        RelativeLayout contentLayout;
    }

}
