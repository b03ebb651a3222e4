package com.talrolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import base.BaseResponse;

import com.talrolio.R;
import com.talrolio.adapter.ForumMessageListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetCommentMessageListData;
import com.talrolio.data.GetCommentMessageListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of forum comment messages, requested 20 per page starting at page 1.
 */
public class ForumMessageListActivity extends BaseActivity {

	private Titlebar titlebar;
	TimeLineListView messageList;
	ProgressBar progressBar;
	EmptyLayout emptyLayout;

	LoadMessagesTask loadMessagesTask;
	GetCommentMessageListResponse messageResponse;

	List<GetCommentMessageListData> messages;
	ForumMessageListAdapter messageAdapter;
	CountResponse countResponse;

	boolean isLoading = false;
	boolean isRefreshing = false;
	boolean hasMore = false;
	int page;

	String sessionKey = "";

	int unreadForumCount = 0;
	BaseResponse unreadResult;

	@Override
	protected int setLayout() {
		return R.layout.activity_forum_message;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		messageList = (TimeLineListView) getViewById(R.id.lv_message);
		emptyLayout = new EmptyLayout(this, messageList);
		progressBar = new ProgressBar(ForumMessageListActivity.this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		sessionKey = AppUtils.getSessionKey(ForumMessageListActivity.this);
		countResponse = AppUtils.getCountResponse(ForumMessageListActivity.this);
		// The stored count may be missing. An empty CountResponse is used instead, and
		// unreadForumCount stays 0.
		if (countResponse != null)
			unreadForumCount = AppUtils.getCountResponse(
					ForumMessageListActivity.this).getUnReadForumCount();
		else
			countResponse = new CountResponse();

		// The unread count is reported to the server only when there is something unread. Type 7
		// and the current count are sent with it.
		if (unreadForumCount > 0) {
			LoadUnreadCountTask unreadCountTask = new LoadUnreadCountTask();
			unreadCountTask.setListener(taskListener);
			unreadCountTask.execute();
		}

		isRefreshing = false;
		hasMore = false;
		// Reset before the first load. The refresh and scroll listeners change page and the flags
		// afterwards.
		page = 1;
		messages = new ArrayList<GetCommentMessageListData>();
		messageAdapter = new ForumMessageListAdapter(ForumMessageListActivity.this,
				messages);
		messageList.setAdapter(messageAdapter);
		titlebar.tv_main_title_left.setOnClickListener(
				new ForumMessageBackListener(this));
		messageList.setonRefreshListener(new ForumMessageRefreshListener(this));
		messageList.setOnScrollListener(new ForumMessageScrollListener(this));

		// The unread update and the first page load run as separate tasks. Both report to the same
		// taskListener.
		loadMessages();
	}

	final void loadMessages() {
		loadMessagesTask = new LoadMessagesTask();
		loadMessagesTask.setListener(taskListener);
		loadMessagesTask.execute();
	}

	private TaskListener taskListener = new ForumMessageTaskListener(this);

	class LoadMessagesTask extends BaseTask {

		private LoadMessagesTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi sportsApi = new MyssxfApi(ForumMessageListActivity.this);
			// page is read when the task runs, so set it before calling loadMessages.
			messageResponse = sportsApi.getCommentMessageList(
					AppUtils.getUserId(ForumMessageListActivity.this), page, 20);
			return TaskResult.OK;
		}

	}

	class LoadUnreadCountTask extends BaseTask {

		private LoadUnreadCountTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi apiUpdate = new MyssxfApi(ForumMessageListActivity.this);
			unreadResult = apiUpdate.updateMessageCount(
					AppUtils.getUserId(ForumMessageListActivity.this), sessionKey,
					7, unreadForumCount);
			return TaskResult.OK;
		}

	}

	static class ForumMessageTaskListener implements TaskListener {
		private final ForumMessageListActivity activity;

		ForumMessageTaskListener(ForumMessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			ForumMessageListActivity a = activity;
			if (task instanceof LoadUnreadCountTask) {
				// 圈子消息已读，清零本地未读数
				if (a.unreadResult != null && "0000".equals(a.unreadResult.getStatus())) {
					a.countResponse.setUnReadForumCount(0);
					AppUtils.saveCountResponse(a.countResponse, a);
				}
				return;
			}
			a.isLoading = false;
			if (a.isRefreshing) {
				a.isRefreshing = false;
				a.messageList.onRefreshComplete();
			}
			GetCommentMessageListResponse response = a.messageResponse;
			if (response == null || !"0000".equals(response.getStatus()) || response.getData() == null) {
				if (a.page > 1) {
					a.page--;
				} else {
					a.emptyLayout.showError();
				}
				return;
			}
			if (a.page == 1) {
				a.messages.clear();
			}
			a.messages.addAll(response.getData());
			a.hasMore = response.getData().size() >= 20;
			if (a.messages.isEmpty()) {
				a.emptyLayout.showEmpty();
			} else {
				a.emptyLayout.showView();
			}
			a.messageAdapter.notifyDataSetChanged();
		}
	}

	static class ForumMessageRefreshListener implements TimeLineListView.OnRefreshListener {
		private final ForumMessageListActivity activity;

		ForumMessageRefreshListener(ForumMessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.isRefreshing = true;
			activity.page = 1;
			activity.loadMessages();
		}
	}

	static class ForumMessageScrollListener implements AbsListView.OnScrollListener {
		private final ForumMessageListActivity activity;

		ForumMessageScrollListener(ForumMessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount && activity.hasMore && !activity.isLoading) {
				activity.isLoading = true;
				activity.page++;
				activity.loadMessages();
			}
			activity.messageList.setFirstItemIndex(firstVisibleItem);
		}
	}

	static class ForumMessageBackListener implements View.OnClickListener {
		private final ForumMessageListActivity activity;

		ForumMessageBackListener(ForumMessageListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
