/*
 * Shows the user's monthly sports assistant list in a timeline view and, when the member card has
 * at most seven days left while still valid, pops a renewal window 400 ms after start.
 * loadAssistantData re-reads the card end time and user id and runs LoadAssistantTask, which
 * stores the reply in assistantRequest; the task listener then switches the empty layout between
 * error, empty and list. The list loads on start, on pull-to-refresh, on the error layout's
 * refresh button and on three result codes returned to this activity.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.talrolio.R;
import com.talrolio.adapter.SportsAssistantAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.SportsAssistantRequest;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.SelectPicPopupWindow;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import common.DateUtil;

public class MonthSportsAssistantActivity extends BaseActivity implements View.OnClickListener {

	TimeLineListView listView;
	SportsAssistantAdapter adapter;
	EmptyLayout emptyLayout;
	SportsAssistantRequest assistantRequest;
	private Titlebar titlebar;
	private String userId,selectedDate;
	private LoadAssistantTask loadTask;

	@Override
	protected int setLayout() {
		return R.layout.activity_sport_assistant;
	}

	@Override
	protected void findView() {
		this.titlebar = (Titlebar) this.getViewById(R.id.sport_titlebar);
		this.listView = (TimeLineListView) this.getViewById(R.id.sport_list);
		this.titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (AppUtils.getMemberCard(this) != null) {
			// endTime stays 0 when no member card is stored; it is read here so the popup can show
			// the days left.
			endTime = AppUtils.getMemberCard(this).getEnd_time();
			// Card expires within a week but is still valid
			if (DateUtil.getRemainingDays(endTime, this) <= 7 && DateUtil.getDayCount(endTime) > 0) {
				Handler h = new Handler();
				// The runnable holds the activity and checks isFinishing before showing the popup.
				h.postDelayed(new ExpiringCardRunnable(this), 400);
				if (selectedDate != null)
					AppUtils.saveSelectedDate(this,selectedDate);
			}
		}
		userId = AppUtils.getUserId(this);
		// Wraps listView so loading, error and empty states can replace it; showLoading covers the
		// wait for the first request.
		emptyLayout = new EmptyLayout(this, listView);
		emptyLayout.setRefreshButtonListener(new SportsAssistantRefreshButtonListener(this));
		emptyLayout.showLoading();
		loadAssistantData();

		this.listView.setonRefreshListener(new SportsAssistantRefreshListener(this));
	}

	final void refreshList() {
		// A new adapter is built on each successful load rather than updating the old one.
		adapter = new SportsAssistantAdapter(MonthSportsAssistantActivity.this, this.assistantRequest.getData());
		this.listView.setAdapter(adapter);

	}

	void loadAssistantData() {
		if (AppUtils.getMemberCard(this) != null)
			endTime = AppUtils.getMemberCard(this).getEnd_time();
		userId = AppUtils.getUserId(this);
		loadTask = new LoadAssistantTask();
		loadTask.setListener(loadListener);
		loadTask.execute();
	}

	long endTime = 0;
	private TaskListener loadListener = new SportsAssistantTaskListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 10013, 10031 and 10041 all reload; any other result code leaves the list as it is.
		if (resultCode == 10013) {
			loadAssistantData();
		} else if (resultCode == 10031) {
			loadAssistantData();
		} else if (resultCode == 10041) {
			loadAssistantData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			this.finish();
			break;
		case R.id.tv_main_title_right:
			EventTracker.track(this, "month_sports_assistant_click_record");
			// Started with request code 0.
			this.startActivity(MonthSportsAssistantActivity.this, MonthSportsRecordActivity.class, null, 0);
			break;
		}

	}

	class LoadAssistantTask extends BaseTask {
		private LoadAssistantTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MonthSportsAssistantActivity.this);
			assistantRequest = api.sportAssistant(userId);
			return TaskResult.OK;
		}
	}

	/** 会员卡一周内到期：弹出续费提醒 */
	static class ExpiringCardRunnable implements Runnable {
		final MonthSportsAssistantActivity a;

		ExpiringCardRunnable(MonthSportsAssistantActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			// The popup is skipped if the activity is finishing by the time the delayed post runs.
			if (!a.isFinishing()) {
				new SelectPicPopupWindow(a, DateUtil.getRemainingDays(a.endTime, a)).showAtLocation(a.listView,
						Gravity.BOTTOM, 0, 0);
			}
		}
	}

	static class SportsAssistantRefreshButtonListener implements EmptyLayout.OnRefreshButtonListener {
		final MonthSportsAssistantActivity a;

		SportsAssistantRefreshButtonListener(MonthSportsAssistantActivity a) {
			this.a = a;
		}

		@Override
		public void onRefreshButton() {
			a.emptyLayout.showLoading();
			a.loadAssistantData();
		}
	}

	static class SportsAssistantRefreshListener implements TimeLineListView.OnRefreshListener {
		final MonthSportsAssistantActivity a;

		SportsAssistantRefreshListener(MonthSportsAssistantActivity a) {
			this.a = a;
		}

		@Override
		public void onRefresh() {
			a.loadAssistantData();
		}
	}

	static class SportsAssistantTaskListener implements TaskListener {
		final MonthSportsAssistantActivity a;

		SportsAssistantTaskListener(MonthSportsAssistantActivity a) {
			this.a = a;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Stops the pull-to-refresh indicator first, whatever the outcome.
			a.listView.onRefreshComplete();
			// Success needs a non-null reply with status "0000" and a data list; a null list shows
			// the error state, while an empty one shows the empty state.
			if (a.assistantRequest == null || !"0000".equals(a.assistantRequest.getStatus())
					|| a.assistantRequest.getData() == null) {
				a.emptyLayout.showError();
			} else if (a.assistantRequest.getData().isEmpty()) {
				a.emptyLayout.showEmpty();
			} else {
				a.emptyLayout.showView();
				a.refreshList();
			}
		}
	}
}
