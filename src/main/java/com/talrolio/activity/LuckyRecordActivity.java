/*
 * Shows the user's credit and a paged list of lucky records, fetched 20 at a time through
 * MyssxfApi in a background task. The first page loads 400 ms after initData. Pull-to-refresh
 * reloads page 1, and scrolling to the bottom asks for the next page while more records remain and
 * no load is pending. The task stores its reply in mGetLuckyListResponse, and the shared listener
 * reads it when the task finishes to pick one of three outcomes: the no-data layout, the retry
 * layout, or new rows. The page field is shared by every step: loadData sets it, the task reads
 * it, and the listener rolls it back when a later page fails.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.LuckyRecordListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetLuckyListData;
import com.talrolio.data.GetLuckyListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 幸运记录
 * 
 */
public class LuckyRecordActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {

	View footView;
	Animation animation;
	private ImageView reflash_btn;
	RelativeLayout reflash_layout, nodata_layout;
	LoadingView pb_loading;
	Titlebar titlebar;
	TextView tv_point;
	TimeLineListView lv_use;
	LuckyRecordListAdapter adapter;
	/**
	 * Backing list handed to the adapter. It is cleared only when page 1 succeeds and is appended
	 * to for every later page, so rows build up across pages.
	 */
	List<GetLuckyListData> list = new ArrayList<GetLuckyListData>();
	GetLuckyListResponse mGetLuckyListResponse;
	String user_id = "";
	/**
	 * Starts at 1. The task reads this field, not a parameter, so loadData must assign it before
	 * execute.
	 */
	int page = 1;
	/**
	 * Set when a scroll-triggered load starts and cleared when any load finishes. Repeated
	 * onScroll calls at the bottom therefore start only one request.
	 */
	boolean isWaitData;

	/**
	 * Stays false until a successful reply shows more records than the pages loaded so far, so no
	 * scroll paging happens before the first load.
	 */
	boolean isCanLoadMore = false;

	@Override
	protected int setLayout() {
		return R.layout.activity_lucky_record;
	}

	@Override
	protected void findView() {
		user_id = AppUtils.getUserId(this);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		pb_loading = (LoadingView) getViewById(R.id.pb_loading);
		reflash_layout = (RelativeLayout) getViewById(R.id.reflash_layout);
		nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
		reflash_btn = (ImageView) getViewById(R.id.reflash_btn);
		tv_point = (TextView) getViewById(R.id.tv_point);

		lv_use = (TimeLineListView) getViewById(R.id.lv_use);

		footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
				null);
		adapter = new LuckyRecordListAdapter(this, list);
		lv_use.setAdapter(adapter);
		tv_point.setText(AppUtils.getUserInfo(this).getCredit() + "");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		reflash_btn.setOnClickListener(this);
		// The first page is requested after a 400 ms delay rather than at once.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadData(page);
			}
		}, 400);
		titlebar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_use.setOnScrollListener(this);
		lv_use.setonRefreshListener(new TimeLineListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting page to 1 makes the listener clear the list and end the refresh
				// indicator.
				loadData(page = 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reflash_btn:
			animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			animation.setRepeatCount(100);
			reflash_btn.startAnimation(animation);
			loadData(page);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row of the list, for example 5 + 15 == 20.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount&& isCanLoadMore && !isWaitData) {
			isWaitData = true;
			loadData(++page);
		}
		// The list view gets the first visible index on every scroll, whether or not a load
		// starts.
		lv_use.setFirstItemIndex(firstVisibleItem);
	}

	final void loadData(int page) {
		if (animation != null) {
			animation.cancel();
			reflash_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
		} else {
			reflash_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
		}
		this.page = page;
		LuckyRecordLoadTask task = new LuckyRecordLoadTask();
		task.setListener(listener);
		task.execute();
	}

	class LuckyRecordLoadTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(LuckyRecordActivity.this);
			// Requests 20 records for the current page. The result, null or not, is passed to the
			// listener through the field.
			mGetLuckyListResponse = api.getLuckyList(user_id, page, 20);

			return TaskResult.OK;
		}
	}

	private TaskListener listener = new TaskListener() {
		@Override
		public void onPreExecute(BaseTask task) {
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {

			if (task instanceof LuckyRecordLoadTask) {
				isWaitData = false;
				animation = null;
				// The pull-to-refresh indicator is ended for page 1 whatever the outcome below.
				if (page == 1) {
					lv_use.onRefreshComplete();
				}
				// A reply with a status other than "0" shows the no-data layout on page 1. On a
				// later page it undoes the ++page from onScroll, so the next scroll asks for the
				// same page again.
				if (mGetLuckyListResponse != null
						&& !"0".equals(mGetLuckyListResponse.getStatus())) {
					if (page == 1) {
						pb_loading.setVisibility(View.GONE);
						lv_use.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
					} else {
						page--;
					}
					return;
				} else if (mGetLuckyListResponse == null) {
					if (page == 1) {
						pb_loading.setVisibility(View.GONE);
						lv_use.setVisibility(View.GONE);
					} else {
						page--;
					}
					reflash_layout.setVisibility(View.VISIBLE);
					return;
				}
				// For example, with a total of 45: page 2 gives 45 > 40, so more can load; page 3
				// gives 45 > 60, which is false, so paging stops.
				isCanLoadMore = Float.parseFloat(""
						+ mGetLuckyListResponse.getTotalRecord()) > page * 20 ? true
						: false;
				if (page == 1) {
					list.clear();
				}
				list.addAll(mGetLuckyListResponse.getData());
				adapter.notifyDataSetChanged();
				// Only the first successful load swaps the loading view for the list.
				if (pb_loading.getVisibility() == View.VISIBLE) {
					pb_loading.setVisibility(View.GONE);
					lv_use.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void onCancelled(BaseTask task) {
		}

		public void onCancelled() {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result pair updates a row: the row at adapter.index gets status
		// "1" and the list is redrawn.
		if (requestCode == 10001 && resultCode == 10021) {
			list.get(adapter.index).setStatus(1+"");
			adapter.notifyDataSetChanged();
		}
	}

}
