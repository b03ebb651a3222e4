/*
 * Shows comments with the author's name, a time formatted by DateUtil.formatTime, the comment text
 * and a round avatar. getView reuses rows through CommentViewHolder and resizes the avatar on each
 * bind to a square one eighth of the screen width. Universal Image Loader loads each avatar with
 * the shared avatar options.
 */
package com.talrolio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.CommentListResponseData;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.ImageOptions;

import java.util.List;

public class PostCommentAdapter extends BaseAdapter {
    Context mContext;
    List<CommentListResponseData> list;

    /**
     * An Activity is required here but kept only as a Context, which is all the inflater, DateUtil
     * and AppUtils calls need.
     */
    public PostCommentAdapter(Activity con, List<CommentListResponseData> list) {
        super();
        this.mContext = con;
        this.list = list;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_post_comment_item, null);
            holder = new CommentViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.portraitImage = (CircleImageView) convertView
                    .findViewById(R.id.iv_portrait);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // 设置头像LayoutParams
        holder.portraitImage.setLayoutParams(setPortrait(holder));

        holder.nameText.setText(list.get(position).getUser_name());

        //设置时间
        holder.timeText.setText(DateUtil.formatTime(mContext, list.get(position).getAdd_time()));

        //设置评论内容
        holder.contentText.setText(list.get(position).getContent());

        // 显示图
        ImageLoader.getInstance().displayImage(
                list.get(position).getUser_avatar(), holder.portraitImage,
                ImageOptions.getAvatarOptions());
        holder.portraitImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        holder.nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        return convertView;
    }

    /**
     * 设置头像LayoutParams
     */
    private LayoutParams setPortrait(CommentViewHolder holder) {
        // The existing params are changed in place and set back on the view. For example a 1080
        // pixel screen gives 1080 / 8 = 135, so the avatar is 135 by 135; integer division drops
        // any remainder, so 1000 gives 125.
        LayoutParams params = holder.portraitImage.getLayoutParams();
        int screenW = AppUtils.getScreenWidth(mContext);
        params.width = screenW / 8;
        params.height = params.width;
        return params;
    }

    /**
     * Holds the four views looked up once per inflated row, which getView reads on every later
     * bind.
     */
    public class CommentViewHolder {
        TextView nameText;
        TextView contentText;
        TextView timeText;

        CircleImageView portraitImage;

    }

}
