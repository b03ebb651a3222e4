/*
 * Shows the activities the current user has joined in a paged list, five per request, with
 * scroll-to-load paging and an error view. loadActData fills the shared key and value lists.
 * LoadMyTakeTask sends them in the background and stores the response in mGetActivityListResponse.
 * The listener reads that field to clear or extend act_list and to set isCanLoadMore. onScroll
 * sets isWaitData before a next-page load, and each result clears it.
 */
package com.talrolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.adapter.ActMyTakeListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetActivityListData;
import com.talrolio.data.GetActivityListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSportMyTake extends Fragment implements OnScrollListener {
	// 活动列表
	TimeLineListView lv_take;
	EmptyLayout mEmptyAct;
	ActMyTakeListAdapter adapter;
	// 获取活动列表
	LoadMyTakeTask mGetActivityListTask;
	GetActivityListResponse mGetActivityListResponse;
	List<GetActivityListData> act_list = new ArrayList<GetActivityListData>();
	List<String> key = new ArrayList<String>();
	List<String> value = new ArrayList<String>();
	int page = 1;
	/**
	 * Page size sent as count and compared against the total rows to decide whether more pages may
	 * exist.
	 */
	int getActCount = 5;
	boolean isCanLoadMore = false;
	LayoutInflater mInflater;
	View footView;
	boolean isWaitData;
	String user_id = "";

	Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View lv = inflater.inflate(R.layout.fragment_sport_my_take, container,
				false);
		mInflater = inflater;
		return lv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		lv_take = (TimeLineListView) getView().findViewById(R.id.lv_take);
		lv_take.setOnScrollListener(this);
		footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view,
				null);
		mEmptyAct = new EmptyLayout(mContext, lv_take);
		mEmptyAct.setRefreshButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadActData();
			}
		});

		adapter = new ActMyTakeListAdapter(mContext, act_list);
		lv_take.setAdapter(adapter);
		// Read before the first load, since each request carries this user id.
		user_id = AppUtils.getUserId(mContext);
		loadActData();

	}

	void setKey(String... k) {
		key.clear();
		for (int i = 0; i < k.length; i++) {
			key.add(k[i]);
		}
	}

	void setValue(String... v) {
		value.clear();
		for (int i = 0; i < v.length; i++) {
			value.add(v[i]);
		}
	}

	void loadActData() {
		setKey("type", "user_id", "page", "count");
		// Type "2" selects this list; the value order must match the names set just above, as the
		// lists are paired by index.
		setValue("2", user_id, page + "", getActCount + "");
		mGetActivityListTask = new LoadMyTakeTask();
		mGetActivityListTask.setListener(listener);
		mGetActivityListTask.execute();
	}

	void loadActMore() {
		page++;
		loadActData();
	}

	class LoadMyTakeTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi api = new MyssxfApi(mContext);
			// Uses the shared key and value lists as they stand when the request runs; the
			// listener reads the stored response.
			mGetActivityListResponse = api.getActivityList(key, value);
			return TaskResult.OK;
		}
	}

	private TaskListener listener = new TaskListener() {

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Cleared before the success check so scrolling can retry a failed page.
			isWaitData = false;
			boolean success = mGetActivityListResponse.isSuccessful();
			if (success) {
				if (page == 1) {
					lv_take.removeFooterView(footView);
					mEmptyAct.dismiss();
					act_list.clear();
				} else {
					lv_take.removeFooterView(footView);
				}
				if (mGetActivityListResponse.getData() != null) {
					act_list.addAll(mGetActivityListResponse.getData());
				}

				// For example, page 2 with 8 rows in total gives 8 < 10, so paging ends and no
				// footer is added; 10 rows adds the footer and permits page 3.
				if (act_list.size() < page * getActCount) {

					isCanLoadMore = false;
				} else {
					lv_take.addFooterView(footView);
					isCanLoadMore = true;
				}

				adapter.notifyDataSetChanged();

			} else {

				// Only a first-page failure shows the error view; later failures show a toast and
				// undo the page step, so the next scroll repeats that page.
				if (page == 1) {
					mEmptyAct.showError();
					mEmptyAct.setErrorMessage(mGetActivityListResponse
							.getError().getErrstr());
				} else {
					Toast.makeText(mContext, mGetActivityListResponse
							.getError().getErrstr(), Toast.LENGTH_SHORT).show();
					page--;
				}
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 若数据可继续翻页
		if (visibleItemCount + firstVisibleItem == totalItemCount
				&& isCanLoadMore) {
			// isWaitData stops repeated scroll callbacks from starting a second next-page load
			// before the current one returns.
			if (!isWaitData) {
				isWaitData = true;
				loadActMore();
			}
		}
		lv_take.setFirstItemIndex(firstVisibleItem);
	}
}
