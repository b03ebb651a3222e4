/*
 * Shows the user's points and the list of gifts they can redeem. The point total comes from the
 * cached user. The gift list is fetched by a background task 400 ms after start or when refresh is
 * tapped, and the listener fills the list and keeps the rule page URL for the rules row. A gift of
 * type "1" opens the lucky draw, and any other type opens its detail page. Returning from either
 * screen reads the cached points again.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.CreditAwardListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetGiftListDataGift;
import com.talrolio.data.GetGiftListResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/** 我的积分 */
public class MyCreditActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	Titlebar titlebar;
	private RelativeLayout rlt_rule;
	private RelativeLayout rlt_credit;
	LoadingView pb_loading;
	ListView lv_award;
	/**
	 * After a load this points at the response's own gift list, and the adapter and onItemClick
	 * both index into it.
	 */
	List<GetGiftListDataGift> list = new ArrayList<GetGiftListDataGift>();
	RelativeLayout reflash_layout;
	private RelativeLayout nodata_layout;
	private ImageView reflash_btn;
	Animation animation;
	TextView tv_credit;
	CreditAwardListAdapter adapter;
	
	/**
	 * Empty until a response carries a non-empty rule URL. A later response without one keeps the
	 * previous address.
	 */
	String url = "";
	private String gift_type = "0";//普通礼品
	private String user_id = "";
	GetGiftListResponse mGetGiftListResponse;
	GetStaticData mGetStaticData;
	
	
	@Override
	protected int setLayout() {
		return R.layout.activity_my_credit;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar)getViewById(R.id.titlebar);
		pb_loading = (LoadingView)getViewById(R.id.pb_loading);
		reflash_layout = (RelativeLayout)getViewById(R.id.reflash_layout);
		nodata_layout = (RelativeLayout)getViewById(R.id.nodata_layout);
		reflash_btn = (ImageView)getViewById(R.id.reflash_btn);
		rlt_rule = (RelativeLayout)getViewById(R.id.rlt_rule);
		rlt_credit = (RelativeLayout)getViewById(R.id.rlt_credit);
		lv_award = (ListView)getViewById(R.id.lv_award);
		tv_credit = (TextView)getViewById(R.id.tv_credit);
		
		EventTracker.onEvent(this,"enter_my_point");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// No user, or a credit of zero or less, shows "0".
		if (AppUtils.getUser(this) != null&&AppUtils.getUser(this).getCredit()>0) {
			tv_credit.setText(AppUtils.getUser(this).getCredit()+"");
		}else {
			tv_credit.setText("0");
		}
		
		user_id = AppUtils.getUserId(this);
		// The first load starts 400 ms after initData.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LoadGiftListTask gift_task = new LoadGiftListTask();
				gift_task.setListener(listener);
				gift_task.execute();
			}
		}, 400);
		
		titlebar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.onEvent(MyCreditActivity.this,"leave_my_point");
				MyCreditActivity.this.finish();
			}
		});
		reflash_btn.setOnClickListener(this);
		rlt_credit.setOnClickListener(this);
		rlt_rule.setOnClickListener(this);
		
		lv_award.setOnItemClickListener(this);
		
	}
	
	TaskListener listener = new TaskListener() {

		public void onRefresh(String method, boolean isStart) {

		}

		@Override
		public void onPostExecute(BaseTask method, TaskResult taskResult) {
			// The refresh spin stops whatever the result is.
			if (animation != null) {
				animation.cancel();
			}
			if (taskResult == TaskResult.OK) {
				// Only an OK result with a non-null response changes the view.
				if (method instanceof LoadGiftListTask && mGetGiftListResponse != null) {
					reflash_layout.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.GONE);
					pb_loading.dismiss();
					lv_award.setVisibility(View.VISIBLE);
					// A missing or empty gift list shows the response's message in the loading
					// view's error state and hides the list.
					if (mGetGiftListResponse.getData() != null && mGetGiftListResponse.getData().getGifts() != null
							&& mGetGiftListResponse.getData().getGifts().size() > 0) {
						// clear() empties the old list before the field is pointed at the new
						// list.
						list.clear();
						list = mGetGiftListResponse.getData().getGifts();
						adapter = new CreditAwardListAdapter(MyCreditActivity.this, list);
						lv_award.setAdapter(adapter);
						if (mGetGiftListResponse.getData().getGift_get_rule() != null && mGetGiftListResponse.getData().getGift_get_rule().getUrl() != null
								&& mGetGiftListResponse.getData().getGift_get_rule().getUrl().length() > 0) {
							url = mGetGiftListResponse.getData().getGift_get_rule().getUrl();
						}
					} else {
						reflash_layout.setVisibility(View.GONE);
						pb_loading.showError(mGetGiftListResponse.getMsg());
						lv_award.setVisibility(View.GONE);
					}
				}
			}

		}

		@Override
		public void onCancelled(BaseTask method) {

		}

		@Override
		public void onPreExecute(BaseTask task) {

		}

		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {

		}

	};
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_credit:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			startActivity(MyCreditActivity.this,MyCreditUseActivity.class,bundle, 0);
			break;
		case R.id.rlt_rule:
			// A null url is replaced with "", so the web page always gets a string.
			if (url == null) {
				url = "";
			}
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("title", "使用规则");
			startActivity(MyCreditActivity.this,WebViewActivity.class,b, 0);
			break;
		case R.id.reflash_btn:
			// The rotate animation is created once and reused, and onPostExecute cancels it.
			if (animation == null) {
				animation = AnimationHelper.getRotateAnimation();
			}
			reflash_btn.startAnimation(animation);
			LoadGiftListTask gift_task = new LoadGiftListTask();
			gift_task.setListener(listener);
			gift_task.execute();
			break;
		}
	}
	
	
	/**
	 * Writes mGetGiftListResponse from the task and returns OK whatever the API returned.
	 */
	class LoadGiftListTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MyCreditActivity.this);
			mGetGiftListResponse = api.getGiftList(gift_type,user_id);
			return TaskResult.OK;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes list directly, which matches the rows because the adapter was given
		// this same list.
		if (list.get(position).getType().equals("1")) {
			// 抽奖
			startActivity(MyCreditActivity.this, LuckDrawActivity.class, null, 10001);
		} else {
			Bundle b = new Bundle();
			b.putSerializable("data", list.get(position));
			startActivity(MyCreditActivity.this, CreditAwardDetialActivity.class, b, 10001);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from request 10001 reads the points again, whatever the result code is.
		if (requestCode == 10001) {
			if (AppUtils.getUser(this) != null&&AppUtils.getUser(this).getCredit()>0) {
				tv_credit.setText(AppUtils.getUser(this).getCredit()+"");
			}else {
				tv_credit.setText("0");
			}
		}
	}
	
	
}
