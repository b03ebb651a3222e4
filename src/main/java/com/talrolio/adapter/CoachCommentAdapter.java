/*
 * Shows coach reviews with rating, date, author, text and a row of thumbnail photos. Tapping a
 * thumbnail opens AlbumViewActivity on that review's full-size images, starting at the tapped one.
 * getView records each bound row's full image URLs in map, keyed by position, and the click
 * listener reads that map later. Callers add rows with setList or addAll and must then call
 * notifyDataSetChanged themselves.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.AlbumViewActivity;
import com.talrolio.data.GetCoachCommentListResponse;
import com.talrolio.util.AdapterViewHolderHelper;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import common.DateUtil;
import common.ImageOptions;
import common.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoachCommentAdapter extends BaseAdapter {

    Context context;

    /**
     * Row position to full-size image URLs. It is filled and overwritten in getView, so an entry
     * only exists for rows that have been bound.
     */
    Map<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();

    private List<GetCoachCommentListResponse.Comment> comments;

    public CoachCommentAdapter(Context context, List<GetCoachCommentListResponse.Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * Neither setList nor addAll calls notifyDataSetChanged, so the list on screen only updates
     * when the caller does. addAll grows whatever list was passed in last.
     */
    public void setList(List<GetCoachCommentListResponse.Comment> comments) {
        this.comments = comments;
    }

    public void addAll(List<GetCoachCommentListResponse.Comment> coments) {
        this.comments.addAll(coments);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AdapterViewHolderHelper helper = AdapterViewHolderHelper.get(context, view, parent, R.layout
                .adapter_coach_comment_item, position);
        GetCoachCommentListResponse.Comment comment = comments.get(position);
        TextView nameView = helper.getView(R.id.tv_coach_review_name);
        TextView dateView = helper.getView(R.id.tv_coach_review_date);
        TextView contentView = helper.getView(R.id.tv_coach_review_content);
        RatingBar ratingBar = helper.getView(R.id.rb_coach_review_ratingbar);
        LinearLayout photoLayout = helper.getView(R.id.ll_coach_review_photo);
        // The rank arrives as a string. Float.parseFloat throws on null or non-numeric text.
        ratingBar.setRating(Float.parseFloat(comment.getRank()));
        contentView.setText(comment.getContent());
        dateView.setText(DateUtil.formatDate(comment.getAdd_time()));
        nameView.setText(comment.getUser_name());

        if (comment.getImage_list().size() > 0) {
            photoLayout.setVisibility(View.VISIBLE);
        } else {
            photoLayout.setVisibility(View.GONE);
        }
        // Full-size URLs go to the album viewer, while thumbnails use getThumb_url below.
        ArrayList<String> imgurl = new ArrayList<String>();
        for (int i = 0; i < comment.getImage_list().size(); i++) {
            imgurl.add(comment.getImage_list().get(i).getImage_url());
        }
        map.put(position, imgurl);
        // Thumbnails from a recycled row's earlier review are removed before this review's are
        // added.
        photoLayout.removeAllViews();
        for (int i = 0; i < comment.getImage_list().size(); i++) {
            RelativeLayout view2 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_item, null);
            RoundedImageView image = (RoundedImageView) view2.findViewById(R.id.iv_image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(comment.getImage_list().get(i).getThumb_url(), image, ImageOptions
                    .getDefaultOptions());
            // Each thumbnail is 5/32 of the screen width with integer division. For example, 1080
            // px gives 5400/32 = 168 px. The context must be an Activity for this cast.
            int itemSize = ScreenUtil.getScreenWidth((Activity) context) * 5 / 32;
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemSize, itemSize);
            p.setMargins(0, 0, 15, 0);
            view2.setLayoutParams(p);
            // The listener keeps the row and index rather than the URL list and looks the list up
            // in map at click time.
            view2.setOnClickListener(new CoachCommentImageClickListener(this, position, i));
            photoLayout.addView(view2);
        }

        return helper.getConvertView();
    }

    /**
     * Opens the album for one thumbnail, sending the row's URL list from the adapter's map and the
     * thumbnail's index within it.
     */
    static class CoachCommentImageClickListener implements View.OnClickListener {
        final CoachCommentAdapter adapter;
        final int row;
        final int index;

        CoachCommentImageClickListener(CoachCommentAdapter adapter, int row, int index) {
            this.adapter = adapter;
            this.row = row;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(adapter.context, AlbumViewActivity.class);
            intent.putStringArrayListExtra("photo_list", adapter.map.get(row));
            intent.putExtra("index", index);
            adapter.context.startActivity(intent);
        }
    }
}
