/*
 * Shows the activities the current user has published. Each row has step indicators, details, and
 * a nested list of the people who responded, called promises. The detail button opens
 * ActDetialActivity. The cancel button and each promise's agree button start background tasks that
 * call MyssxfApi, and both tasks share one listener. The tasks put their reply in the shared
 * mBaseResponse field, and the click handlers first store the row and promise indexes in fields.
 * The listener reads those fields after the task ends, updates the local list and calls
 * notifyDataSetChanged, so the row is rebuilt from the new data.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseResponse;
import common.DateUtil;
import common.ImageOptions;

import com.talrolio.R;
import com.talrolio.activity.ActDetialActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetActivityListData;
import com.talrolio.data.GetActivityListDataPromise;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActMyPublishAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	Context mContext;
	List<GetActivityListData> datas;
	/**
	 * Written by whichever task's doInBackground ran last and read in onPostExecute, so it holds
	 * the reply for the task that just finished only when tasks do not overlap.
	 */
	BaseResponse mBaseResponse;
	String user_id = "";
	/**
	 * act_id and index are set by the cancel click, and promise_id, Pi and It by the agree click.
	 * The listener uses whatever values the most recent click stored.
	 */
	String act_id = "";
	String promise_id = "";
	int index = 0;
	int Pi = 0;
	int It = 0;
	/**
	 * Reset to false for every row in getView before the promise loop runs.
	 */
	boolean isOk = false;

	public ActMyPublishAdapter(Context context, List<GetActivityListData> datas) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.datas = datas;
		this.user_id = AppUtils.getUserId(mContext);

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PublishItemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_act_my_publish_list_item, parent, false);
			holder = new PublishItemHolder();
			holder.addressText = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.carryText = (TextView) convertView.findViewById(R.id.tv_cari);
			holder.commentText = (TextView) convertView.findViewById(R.id.tv_commet);
			holder.needText = (TextView) convertView.findViewById(R.id.tv_need);
			holder.selectedText = (TextView) convertView.findViewById(R.id.tv_selected);
			holder.needingText = (TextView) convertView.findViewById(R.id.tv_needing);
			holder.publishTimeText = (TextView) convertView.findViewById(R.id.tv_publish_time);
			holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancle);
			holder.detailButton = (Button) convertView.findViewById(R.id.btn_detial);
			holder.step1Image = (ImageView) convertView.findViewById(R.id.iv_step1);
			holder.step2Image = (ImageView) convertView.findViewById(R.id.iv_step2);
			holder.step3Image = (ImageView) convertView.findViewById(R.id.iv_step3);
			holder.listLayout = (LinearLayout) convertView.findViewById(R.id.llt_list);
			convertView.setTag(holder);
		} else {
			holder = (PublishItemHolder) convertView.getTag();
		}
		isOk = false;
		// isOk becomes true if at least one promise in the row has status "1". Step 2 lights up in
		// that case.
		for (int i = 0; i < datas.get(position).getPromise().size(); i++) {
			if (datas.get(position).getPromise().get(i).getStatus()
					.equals("1")) {
				isOk = true;
			}
		}
		if (isOk) {
			holder.step2Image
					.setImageResource(R.drawable.rbn_circle_pressed);
			// Times are compared in seconds: 24 * 60 * 60 = 86400. Step 3 lights up once the
			// activity is 24 hours away or less, and also when it has already passed. For example,
			// an activity 10 hours ahead gives 36000 <= 86400.
			if ((datas.get(position).getAct_time() - AppUtils.getCurrentTime(mContext)) <= 24 * 60 * 60)
				holder.step3Image
						.setImageResource(R.drawable.rbn_circle_pressed);
			else
				holder.step3Image
						.setImageResource(R.drawable.rbn_circle_normal);
		} else {
			holder.step2Image.setImageResource(R.drawable.rbn_circle_normal);
			holder.step3Image.setImageResource(R.drawable.rbn_circle_normal);
		}

		holder.addressText.setText(datas.get(position).getAct_address());
		holder.dateText.setText(DateUtil.formatTime(
				datas.get(position).getAct_time(), "yyyy-MM-dd"));
		holder.carryText.setText(datas.get(position).getPro_name());
		holder.publishTimeText.setText(mContext.getString(R.string.publish_time, DateUtil.formatTime(
				datas.get(position).getAdd_time(), "yyyy-MM-dd HH:mm")));
		int needNumber = datas.get(position).getAct_people_number();
		int commentNumber = datas.get(position).getPromise().size();
		holder.needText.setText(mContext.getString(R.string.promise, needNumber));
		holder.commentText.setText(mContext.getString(R.string.need, commentNumber + ""));
		holder.selectedText.setText(mContext.getString(R.string.selected, 0));
		holder.needingText.setText(mContext.getString(R.string.need_more, needNumber));
		// The recycled row may still hold the promise views of another activity, so they are
		// cleared before this row's promises are added.
		holder.listLayout.removeAllViews();
		if (datas.get(position).getPromise().size() > 0) {
			holder.listLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < datas.get(position).getPromise().size(); i++) {
				holder.listLayout.addView(addView(datas.get(position)
						.getPromise().get(i), position, i));
			}
		} else {
			holder.listLayout.setVisibility(View.GONE);
		}
		// Listeners are set again on every bind so they capture this call's position rather than
		// the one the recycled view was first bound to.
		holder.detailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(mContext,
						ActDetialActivity.class);
				i.putExtra("act_id", datas.get(position).getAct_id());
				mContext.startActivity(i);
			}
		});
		holder.cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The position and act id are stored before the task starts. On success the
				// listener removes datas at this index.
				index = position;
				act_id = datas.get(position).getAct_id();
				CancelActTask cancelActTask = new CancelActTask();
				cancelActTask.setListener(listener);
				cancelActTask.execute(TaskParams.create(mContext));

			}
		});
		return convertView;
	}

	/**
	 * Builds one promise row: the responder's name, rate, total, padded age, gender style and
	 * avatar, plus an agree button. The button is hidden once that promise's status is "1".
	 */
	private RelativeLayout addView(GetActivityListDataPromise itemData,
			final int position, final int index) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		RelativeLayout promiseItem = (RelativeLayout) inflater.inflate(
				R.layout.item_promise_people, null);
		RoundedImageView avatarImage = (RoundedImageView) promiseItem
				.findViewById(R.id.iv_image);
		TextView nameText = (TextView) promiseItem.findViewById(R.id.tv_name);
		TextView persentText = (TextView) promiseItem
				.findViewById(R.id.tv_persent);
		TextView countText = (TextView) promiseItem.findViewById(R.id.tv_count);
		TextView ageText = (TextView) promiseItem.findViewById(R.id.tv_age);
		Button button = (Button) promiseItem.findViewById(R.id.btn_agree);
		ImageView sexImage = (ImageView) promiseItem
				.findViewById(R.id.img_sex);
		LinearLayout sexAgeLayout = (LinearLayout) promiseItem.findViewById(R.id.llt_sex_age);
		nameText.setText(itemData.getNick_name());
		persentText.setText("  赴约率  " + itemData.getAppointment_rate());
		countText.setText("活动次数  " + itemData.getAppointment_total());
		avatarImage.setLayoutParams(getParams(avatarImage));
		if (itemData.getAge().length() < 2)
			ageText.setText("0"+itemData.getAge());
		else
			ageText.setText(itemData.getAge());
		int defaultAvatarDrawable = R.drawable.avatar_default_female;
		// Only "m" gets the boy icon and male placeholder. Every other gender value uses the girl
		// styling.
		if (itemData.getGender().equals("m")) {
			sexImage.setImageResource(R.drawable.boy);
			sexAgeLayout.setBackgroundResource(R.drawable.sex_boy_style);
			defaultAvatarDrawable = R.drawable.avatar_default_male;
		}else{
			sexImage.setImageResource(R.drawable.girl);
			sexAgeLayout.setBackgroundResource(R.drawable.sex_girl_style);
		}
		ImageLoader.getInstance().displayImage(itemData.getAvatar(), avatarImage,
				ImageOptions.getDisplayOptions(defaultAvatarDrawable));
		
		if (datas.get(position).getPromise().get(index).getStatus()
				.equals("1")) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}

		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Pi and It record which promise to mark as accepted once AgreePromiseTask
				// succeeds.
				Pi = position;
				It = index;
				promise_id = datas.get(position).getPromise().get(index)
						.getPromise_id();
				AgreePromiseTask agreePromiseTask = new AgreePromiseTask();
				agreePromiseTask.setListener(listener);
				agreePromiseTask.execute(TaskParams.create(mContext));
			}
		});
		// Every promise row except the last gets the bottom-divider background. With 3 promises,
		// indexes 0 and 1 get it and index 2 does not.
		if (index < datas.get(position).getPromise().size() - 1)
			promiseItem.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
		return promiseItem;
	}

	/**
	 * Uses the same square sizing as the list avatars: screenWidth * 15 / 64 pixels for both width
	 * and height.
	 */
	public ViewGroup.LayoutParams getParams(ImageView imageView) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = AppUtils.getScreenWidth(mContext) * 15 / 64;
		lp.height = lp.width;
		return lp;
	}

	/**
	 * Sends status "2" for the stored act_id and always returns OK. Whether the call worked is
	 * judged afterward from mBaseResponse.
	 */
	class CancelActTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi myssxfApi = new MyssxfApi(mContext);
			mBaseResponse = myssxfApi.updateActivityStatus(user_id, act_id, "2");
			return TaskResult.OK;
		}

	}
	/**
	 * Sends status "1" for the stored promise_id. As with cancel, success is read from
	 * mBaseResponse in the listener.
	 */
	class AgreePromiseTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi myssxfApi = new MyssxfApi(mContext);
			mBaseResponse = myssxfApi.updatePromiseStatus(user_id, promise_id,
					"1");
			return TaskResult.OK;
		}

	}

	TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
		}

		@Override
		public void onPostExecute(BaseTask result, TaskResult taskResult) {
			// When the task returns OK and the reply status is "1", a cancel removes its row,
			// while an agree sets the promise's status to "1", which hides its button and lights
			// step 2 on rebind. Any other reply status shows the server message. Any other task
			// result shows a fixed failure text.
			if (taskResult == TaskResult.OK) {
				if (mBaseResponse.getStatus().equals("1")) {
					if (result instanceof CancelActTask) {
						Toast.makeText(mContext, mBaseResponse.getMessage(), Toast.LENGTH_SHORT).show();
						datas.remove(index);
						notifyDataSetChanged();
					}else if (result instanceof AgreePromiseTask) {
						Toast.makeText(mContext, mBaseResponse.getMessage(), Toast.LENGTH_SHORT).show();
						datas.get(Pi).getPromise().get(It)
								.setStatus("1");
						notifyDataSetChanged();
					}
				}else{
					Toast.makeText(mContext, mBaseResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Holds the row's views, including the three step indicators and the container that the
	 * promise rows are added to.
	 */
	private static class PublishItemHolder {
		public TextView addressText;
		public TextView dateText;
		public TextView carryText;
		public TextView commentText;
		public TextView needText;
		public TextView selectedText;
		public TextView needingText;
		public TextView publishTimeText;
		public Button cancelButton;
		public Button detailButton;
		public ImageView step1Image;
		public ImageView step2Image;
		public ImageView step3Image;
		public LinearLayout listLayout;
	}

}
