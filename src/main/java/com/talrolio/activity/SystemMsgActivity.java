/*
 * Shows the list of system messages. 400 ms after initData, LoadSystemMsgListTask calls
 * updateMessageCount and then fetches the first 10 messages into the shared msgPage field.
 * onPostExecute replaces msgList with them, records the id of the last message, sets old_msg_count
 * to zero in the stored CountResponse and saves it. LoadSystemMsgMoreTask fetches through
 * updateMessageCount from lastMsgId and appends the result. LoadSystemMsgPageTask puts its result
 * in systemMsgResponse instead.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import base.BaseResponse;

import com.talrolio.R;
import com.talrolio.adapter.SystemMsgListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CountResponse;
import com.talrolio.data.SystemMsgData;
import com.talrolio.data.SystemMsgResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity {

	SystemMsgResponse systemMsgResponse;
	Titlebar titlebar;
	ListView msgListView;
	CountResponse countResponse;
	SystemMsgListAdapter msgAdapter;
	String userId = "";
	String token = "";
	List<SystemMsgData> msgList = new ArrayList<SystemMsgData>();
	BaseResponse msgPage;
	int pageIndex = 0;
	/**
	 * Id of the last message in msgList. It is updated after each successful load and passed by
	 * LoadSystemMsgMoreTask to updateMessageCount.
	 */
	int lastMsgId = 0;
	TaskListener taskListener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			if (task instanceof LoadSystemMsgListTask) {
				AppUtils.stopLoading();
				// A missing page or any status other than "1" shows a failure toast and leaves the
				// list and the counters unchanged.
				if (AppUtils.isEmpty(msgPage) || !"1".equals(msgPage.getStatus())) {
					Toast.makeText(SystemMsgActivity.this, "获取系统消息列表失败,请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!result.isOK()) {
					Toast.makeText(SystemMsgActivity.this, "获取系统消息列表失败,请重试", Toast.LENGTH_SHORT).show();
					return;
				}

				// The first page replaces the list; lastMsgId keeps its old value when the page
				// has no data.
				msgList.clear();
				if (!AppUtils.isEmpty(msgPage.getData())) {
					msgList.addAll(msgPage.getData());
					lastMsgId = msgList.get(msgList.size() - 1).getId();
				}
				// Opening the list stores a zero count of older messages.
				countResponse.setOld_msg_count("0");
				AppUtils.setCountResponse(SystemMsgActivity.this, countResponse);

				// The adapter is created on the first successful load and only notified after
				// that, because it holds msgList itself.
				if (AppUtils.isEmpty(msgAdapter)) {
					msgAdapter = new SystemMsgListAdapter(SystemMsgActivity.this, msgList);
					msgListView.setAdapter(msgAdapter);
				} else {
					msgAdapter.notifyDataSetChanged();

				}
			} else if (task instanceof LoadSystemMsgMoreTask) {
				AppUtils.stopLoading();
				if (AppUtils.isEmpty(msgPage) || !"1".equals(msgPage.getStatus())) {
					Toast.makeText(SystemMsgActivity.this, "获取系统消息列表失败,请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!result.isOK()) {
					Toast.makeText(SystemMsgActivity.this, "获取系统消息列表失败,请重试", Toast.LENGTH_SHORT).show();
					return;
				}

				// Unlike the first load, rows are appended here and the stored count is left
				// unchanged.
				if (!AppUtils.isEmpty(msgPage.getData())) {
					msgList.addAll(msgPage.getData());
					lastMsgId = msgList.get(msgList.size() - 1).getId();
				}

				if (AppUtils.isEmpty(msgAdapter)) {
					msgAdapter = new SystemMsgListAdapter(SystemMsgActivity.this, msgList);
					msgListView.setAdapter(msgAdapter);
				} else {
					msgAdapter.notifyDataSetChanged();

				}
			}
		}
	};

	@Override
	protected int setLayout() {
		return R.layout.activity_system_msg;
	}

	@Override
	protected void findView() {
		msgListView = (ListView) getViewById(R.id.lv_system_msg);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		token = AppUtils.getToken(this);
		userId = AppUtils.getUserId(this);
		countResponse = AppUtils.getCountResponse(this);
		// When no count is stored, a new CountResponse is created so that onPostExecute can set
		// and save the count.
		if (countResponse == null) {
			countResponse = new CountResponse();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadSystemMsgListTask task = new LoadSystemMsgListTask();
				task.setListener(taskListener);
				task.execute();
			}
		}, 400);

		titlebar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class LoadSystemMsgListTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi api = new MyssxfApi(SystemMsgActivity.this);
			api.updateMessageCount(userId, token, 0, pageIndex);
			msgPage = api.getSystemMessageList(userId, token, 1, 10);
			return TaskResult.OK;
		}

	}

	class LoadSystemMsgMoreTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi api = new MyssxfApi(SystemMsgActivity.this);
			// The response of updateMessageCount itself is taken as the next page of messages.
			msgPage = api.updateMessageCount(userId, token, 4, lastMsgId);
			return TaskResult.OK;
		}

	}

	class LoadSystemMsgPageTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi api = new MyssxfApi(SystemMsgActivity.this);
			systemMsgResponse = api.getSystemMessageList(userId, token, 1, 10);

			return TaskResult.OK;
		}

	}
}
