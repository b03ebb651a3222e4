/*
 * Shows one row per activity the current user has joined. Each row binds the member's nickname,
 * age, gender badge and avatar, the activity's place, date, cost and counts, and step circles set
 * from the user's own promise. getView fills a ViewHolder kept in the row's tag, and gives each
 * row new detail and cancel listeners that remember its position. A cancel click stores the row in
 * index and the user's promise ids in the shared fields, then creates PromiseTask, which copies
 * those ids when it is built, and runs it. MyTakeListListener reads mBaseResponse, shows its
 * message and, on status "1", removes that row.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import base.BaseResponse;
import common.DateUtil;
import common.ImageOptions;

/**
 * Binds one row per activity the current user has taken part in. promise_user_id and promise_id
 * are overwritten while rows are bound, and PromiseTask sends whatever they hold when it is created.
 */
public class ActMyTakeListAdapter extends BaseAdapter {
	/**
	 * The constructor keeps this reference as given, so removing a row after a successful cancel
	 * also changes the caller's list.
	 */
	List<GetActivityListData> datas;
	protected LayoutInflater mInflater;
	Context mContext;
	/**
	 * PromiseTask writes this in the background and MyTakeListListener reads it once the task
	 * finishes, so it holds the reply to the latest cancel.
	 */
	BaseResponse mBaseResponse; 
	String promise_user_id = "";
	String promise_id = "";
	/**
	 * Row position of the last cancel click; MyTakeListListener uses it to choose which row to
	 * remove.
	 */
	int index = 0;
	/**
	 * Outcome of the last cancel reply: true only when a reply came back with status "1".
	 */
	boolean isOk = false;
	/**
	 * One listener instance serves every PromiseTask this adapter starts.
	 */
	TaskListener listener = new MyTakeListListener(this);
	public ActMyTakeListAdapter(Context ctxt,
			List<GetActivityListData> datas) {
		mInflater = LayoutInflater.from(ctxt);
		this.mContext =ctxt;
		this.datas = datas;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in its tag, so recycled rows skip
		// findViewById.
		ViewHolder viewHoder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_act_my_take_list_item, parent, false);
			viewHoder = new ViewHolder();
			viewHoder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHoder.ageView = (TextView)convertView.findViewById(R.id.tv_age);
			viewHoder.addressView = (TextView)convertView.findViewById(R.id.tv_address);
			viewHoder.countView = (TextView)convertView.findViewById(R.id.tv_count);
			viewHoder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
			viewHoder.percentView=(TextView)convertView
					.findViewById(R.id.tv_persent);
			viewHoder.proNameView = (TextView)convertView.findViewById(R.id.tv_cari);
			viewHoder.commentView = (TextView)convertView.findViewById(R.id.tv_commet);
			viewHoder.needView=(TextView)convertView.findViewById(R.id.tv_need);
			viewHoder.selectedView=(TextView)convertView.findViewById(R.id.tv_selected);
			viewHoder.needingView=(TextView)convertView.findViewById(R.id.tv_needing);
			viewHoder.publishTimeView=(TextView)convertView.findViewById(R.id.tv_publish_time);
			viewHoder.cancelButton= (Button)convertView.findViewById(R.id.btn_cancle);
			viewHoder.detailButton= (Button)convertView.findViewById(R.id.btn_detial);
			viewHoder.step1Image= (ImageView)convertView.findViewById(R.id.iv_step1);
			viewHoder.step2Image= (ImageView)convertView.findViewById(R.id.iv_step2);
			viewHoder.step3Image= (ImageView)convertView.findViewById(R.id.iv_step3);
			viewHoder.avatarImage=(RoundedImageView)convertView.findViewById(R.id.iv_image);
			viewHoder.sexAgeLayout=(LinearLayout)convertView.findViewById(R.id.llt_sex_age);
			viewHoder.sexImage=(ImageView)convertView.findViewById(R.id.img_sex);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, recycled rows included, so every avatar gets the square size from
		// getParams.
		viewHoder.avatarImage.setLayoutParams(getParams(viewHoder));
		viewHoder.nameView.setText(datas.get(position).getNick_name());
		// Single-character ages get a leading zero, so "7" shows as "07" and an empty age shows as
		// "0"; a null age goes straight to setText.
		if(datas.get(position).getAge()!=null&&datas.get(position).getAge().length() < 2){
			viewHoder.ageView.setText("0"+ datas.get(position).getAge());
		}else {
			viewHoder.ageView.setText(datas.get(position).getAge());
		}

		int avatar;
		// Only the exact value "m" picks the male badge and default avatar; null or any other
		// value falls through to the female set.
		if(datas.get(position).getGender()!=null&&datas.get(position).getGender().equals("m")){
			viewHoder.sexImage.setImageResource(R.drawable.boy);
			viewHoder.sexAgeLayout.setBackgroundResource(R.drawable.sex_boy_style);
			avatar= R.drawable.avatar_default_male;
		}else{
			viewHoder.sexImage.setImageResource(R.drawable.girl);
			viewHoder.sexAgeLayout.setBackgroundResource(R.drawable.sex_girl_style);
			avatar= R.drawable.avatar_default_female;
		}
		// The default drawable chosen above goes into the display options for this avatar load.
		ImageLoader.getInstance().displayImage(datas.get(position).getAvatar(), viewHoder.avatarImage,
				ImageOptions.avatarOptions(avatar));

		viewHoder.addressView.setText(datas.get(position).getAct_address());
		viewHoder.dateView.setText(DateUtil.format(datas.get(position).getAct_time(),
				"yyyy-MM-dd"));
		viewHoder.countView.setText(datas.get(position).getAct_cost());
		viewHoder.proNameView.setText(datas.get(position).getPro_name());
		// The add time is formatted to the minute and inserted into the publish_time string
		// resource.
		viewHoder.publishTimeView.setText(mContext.getString(R.string.publish_time,
				DateUtil.format(datas.get(position).getAdd_time(),"yyyy-MM-dd HH:mm") ));
				// needView shows the activity's people number through R.string.promise, while
				// commentView shows how many promises the row holds through R.string.need.
				int needing=datas.get(position).getAct_people_number();
				// Turns the promise count into text, so a row with three promises passes "3" to
				// R.string.need.
				String need=new StringBuilder(String.valueOf(datas.get(position).getPromise().size())).toString();
				viewHoder.needView.setText(mContext.getString(R.string.promise, needing));
				viewHoder.commentView.setText(mContext.getString(R.string.need, need));
				viewHoder.selectedView.setText(mContext.getString(R.string.selected, 0));
				viewHoder.needingView.setText(mContext.getString(R.string.need_more,needing-0));

		int status_1=0;
		// Walks every promise of the row; each match on the current user id overwrites promise_id
		// and promise_user_id and sets the step images, so with several matches the last one wins.
		for(int i=0;i<datas.get(position).getPromise().size();i++){
			if(datas.get(position).getPromise().get(i).getStatus().equals("1")){
				status_1=status_1+1;
			}
			// only the current user's own promise drives the step indicators
			if(AppUtils.getUserId(mContext).equals(datas.get(position).getPromise().get(i).getPromise_user_id())) {
				promise_id = datas.get(position).getPromise().get(i).getPromise_id();
				 promise_user_id =datas.get(position).getPromise().get(i).getPromise_user_id();
				// Status "1" fills step 2; any other status clears steps 2 and 3, which a recycled
				// row may have left filled.
				if(datas.get(position).getPromise().get(i).getStatus().equals("1")){
					viewHoder.step2Image.setImageResource(R.drawable.rbn_circle_pressed);
					// Step 3 fills when the activity time minus the server time is at most
					// 60*60*24 = 86400, in the units both values use; an activity already past
					// gives a negative difference and also fills it.
					long time = datas.get(position).getAct_time() - AppUtils.getServerTime(mContext);
					if (time <=60*60*24) {
						viewHoder.step3Image.setImageResource(R.drawable.rbn_circle_pressed);
					}else{
						viewHoder.step3Image.setImageResource(R.drawable.rbn_circle_normal);
					}
				}else{
					viewHoder.step2Image.setImageResource(R.drawable.rbn_circle_normal);
					viewHoder.step3Image.setImageResource(R.drawable.rbn_circle_normal);
				}
			}
			
		}

		// New listeners on each bind capture this row's position, so a recycled view never acts on
		// the row it showed before.
		viewHoder.detailButton.setOnClickListener(new DetailClickListener(this, position));
		viewHoder.cancelButton.setOnClickListener(new CancelClickListener(this, position));
		return convertView;
	}

	/**
	 * Makes the avatar a square of screenWidth*15/64 with integer division, for example 1080*15/64
	 * = 253 pixels; it changes and returns the view's own LayoutParams object.
	 */
	public LayoutParams getParams(ViewHolder viewHolder){
		LayoutParams layoutParams = viewHolder.avatarImage.getLayoutParams();
		layoutParams.width = AppUtils.getScreenWidth(mContext)*15/64;
		layoutParams.height = layoutParams.width;
		return layoutParams;
	}

	private static class ViewHolder {
		public TextView nameView;
		public TextView ageView;
		public TextView addressView;
		public TextView countView;
		public TextView dateView;
		public TextView percentView;
		public TextView proNameView;
		public TextView publishTimeView;
		public TextView commentView;
		public TextView needingView;
		public TextView needView;
		public TextView selectedView;
		public Button detailButton;
		public Button cancelButton;
		public ImageView step1Image;
		public ImageView step2Image;
		public ImageView step3Image;
		public ImageView sexImage;
		public LinearLayout sexAgeLayout;
		public com.welsanor.widget.RoundedImageView avatarImage;
	}
	class PromiseTask extends BaseTask{
		/**
		 * The ids are copied when the task object is created, so binding other rows, which
		 * overwrites the adapter fields, cannot change what this task sends.
		 */
		private final String taskPromiseUserId = promise_user_id;
		private final String taskPromiseId = promise_id;
		
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(mContext);
			// The reply is stored on the adapter, not the task, and the task returns OK whether or
			// not the server accepted the cancel.
			mBaseResponse = mSportsApi.cancelPromise(taskPromiseUserId,taskPromiseId);
			return TaskResult.OK;
		}
		
	}

	/** Cancels the current user's promise in row position. */
	static class CancelClickListener implements View.OnClickListener {
		private final ActMyTakeListAdapter adapter;
		private final int position;

		CancelClickListener(ActMyTakeListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Set before the task starts, so MyTakeListListener removes this row when the reply
			// succeeds.
			adapter.index = position;
			// The ids are searched again here because getView leaves the fields holding whichever
			// row it bound last.
			for (GetActivityListDataPromise promise : adapter.datas.get(position).getPromise()) {
				if (AppUtils.getUserId(adapter.mContext).equals(promise.getPromise_user_id())) {
					adapter.promise_id = promise.getPromise_id();
					adapter.promise_user_id = promise.getPromise_user_id();
				}
			}
			// The task must be created after the fields are set above, since its field
			// initializers copy them.
			PromiseTask task = adapter.new PromiseTask();
			task.setListener(adapter.listener);
			task.execute(TaskParams.create(adapter.mContext));
		}
	}

	static class DetailClickListener implements View.OnClickListener {
		private final ActMyTakeListAdapter adapter;
		private final int position;

		DetailClickListener(ActMyTakeListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(adapter.mContext, ActDetialActivity.class);
			intent.putExtra("act_id", adapter.datas.get(position).getAct_id());
			adapter.mContext.startActivity(intent);
		}
	}

	/** Status "1" is success: the cancelled activity leaves the list. */
	static class MyTakeListListener implements TaskListener {
		private final ActMyTakeListAdapter adapter;

		MyTakeListListener(ActMyTakeListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// A null response means no reply was stored, and the toast then shows a fixed failure
			// text.
			BaseResponse response = adapter.mBaseResponse;
			adapter.isOk = response != null && "1".equals(response.getStatus());
			Toast.makeText(adapter.mContext, response == null ? "数据获取失败" : response.getMessage(), Toast.LENGTH_SHORT).show();
			if (adapter.isOk) {
				// Removes the row stored at click time and refreshes the list, so the rows below
				// it move up one place.
				adapter.datas.remove(adapter.index);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
