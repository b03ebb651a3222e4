/*
 * Shows user comments with an avatar, date, star rating, text and a row of photo thumbnails, and
 * opens other screens on taps. getView recycles rows through CommentViewHolder but rebuilds the
 * thumbnail row on every bind. It also records each comment's full-size image URLs in map, keyed
 * by position. The two static listeners keep the adapter and a position: AvatarClickListener
 * starts UserInfoActivity with the commenter's user_id, and PhotoClickListener starts
 * AlbumViewActivity with the URL list stored in map plus the tapped index. map is filled only in
 * getView, so a photo tap uses the list saved when that row was last bound.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.DateUtil;
import common.ImageOptions;
import com.talrolio.R;
import com.talrolio.activity.AlbumViewActivity;
import com.talrolio.activity.UserInfoActivity;
import com.talrolio.data.CommentBean;
import com.talrolio.data.OPInfoPicBean;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Replaced by setList; as with any BaseAdapter, the list view shows the new list only after
	 * notifyDataSetChanged.
	 */
	List<CommentBean> list;
	Activity context;
	/**
	 * Position to full-size image URLs, written in getView and read by PhotoClickListener; each
	 * bind overwrites the entry for its position and entries are never removed.
	 */
	Map<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Width the thumbnails are sized from, passed in by the caller; each thumbnail side is width *
	 * 5 / 32.
	 */
	int width;

	public void setList(List<CommentBean> list) {
		this.list = list;
	}

	public CommentAdapter(Activity context, List<CommentBean> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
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
		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_comment_item, null);
			holder = new CommentViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_title);
			holder.photoLayout = (LinearLayout) convertView
					.findViewById(R.id.llt_photo);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.app_ratingbar);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),
				holder.avatarView, ImageOptions.avatarOptions());

		// A new listener is attached on every bind so a recycled avatar opens the user for the
		// current position, not the one it showed before.
		holder.avatarView.setOnClickListener(new AvatarClickListener(this,
				position));
		holder.dateView.setText(DateUtil.formatDate(list.get(position)
				.getCreate_time()));
		holder.ratingBar.setRating(list.get(position).getComment_rank());
		holder.contentView.setText(list.get(position).getContent());

		// The photo row is hidden when the comment has no images; getImage_list must not be null,
		// since size() is called on it.
		if (list.get(position).getImage_list().size() > 0) {
			holder.photoLayout.setVisibility(View.VISIBLE);
		} else {
			holder.photoLayout.setVisibility(View.GONE);
		}

		// Elements are cast to OPInfoPicBean, so the image list must hold only that type or the
		// cast throws ClassCastException.
		ArrayList<String> tempList = new ArrayList<String>();
		for (int i = 0; i < list.get(position).getImage_list().size(); i++) {
			tempList.add(((OPInfoPicBean) list.get(position).getImage_list().get(i))
					.getImage_url());
		}

		// Saved under the row's position so a later photo tap can pass the whole list to the album
		// screen.
		map.put(position, tempList);

		// A recycled row still holds the previous comment's thumbnails; without clearing them the
		// new ones would be added after the old.
		holder.photoLayout.removeAllViews();
		for (int j = 0; j < list.get(position).getImage_list().size(); j++) {
			RelativeLayout item = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.image_item, null);
			RoundedImageView image = (RoundedImageView) item
					.findViewById(R.id.iv_image);
			// Thumbnails load getThumb_url, while the album receives the larger getImage_url
			// values collected above.
			ImageLoader.getInstance().displayImage(
					((OPInfoPicBean) list.get(position).getImage_list().get(j)).getThumb_url(),
					image, ImageOptions.thumbOptions());

			// Integer arithmetic; for width 720 this gives 720 * 5 / 32 = 112 (112.5 truncated),
			// so each thumbnail is a 112 by 112 square with a 15 pixel right margin.
			int lpWidth = width * 5 / 32;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					lpWidth, lpWidth);
			layoutParams.setMargins(0, 0, 15, 0);
			item.setLayoutParams(layoutParams);

			// The listener keeps both the comment position and the photo index j so the album can
			// open at the tapped photo.
			item.setOnClickListener(new PhotoClickListener(this, position, j));
			holder.photoLayout.addView(item);
		}

		return convertView;
	}

	public class CommentViewHolder {
		TextView dateView;
		TextView contentView;
		CircleImageView avatarView;
		LinearLayout photoLayout;
		RatingBar ratingBar;
	}

	/** 头像：打开评论者的主页 */
	static class AvatarClickListener implements View.OnClickListener {
		final CommentAdapter adapter;
		final int position;

		AvatarClickListener(CommentAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(adapter.context, UserInfoActivity.class);
			// The list is read when the tap happens, so if setList has replaced it, the stored
			// position indexes the new list.
			intent.putExtra("user_id", adapter.list.get(position).getUser_id());
			adapter.context.startActivity(intent);
		}
	}

	/** 评论图片：从点中的一张开始浏览该条评论的图片 */
	static class PhotoClickListener implements View.OnClickListener {
		final CommentAdapter adapter;
		final int position;
		final int index;

		PhotoClickListener(CommentAdapter adapter, int position, int index) {
			this.adapter = adapter;
			this.position = position;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(adapter.context, AlbumViewActivity.class);
			// Passes the URL list that getView stored for this position, the same images the
			// thumbnails show.
			intent.putStringArrayListExtra("photo_list", adapter.map.get(position));
			intent.putExtra("index", index);
			adapter.context.startActivity(intent);
		}
	}
}
