/*
 * Shows the current user's course records in a paged list inside MonthSportsRecordActivity and
 * opens a course page on tap. onCreateView binds listeners and a CommonAdapter, then initData
 * wraps the list in an EmptyLayout and requests page 1. Each ClassRecordLoadTask captures page
 * when constructed, and the shared TaskListener keeps only the newest task's result, resetting or
 * extending list. Scrolling to the bottom, pull-to-refresh and the retry button each set page and
 * call loadData.
 */
package com.talrolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.talrolio.R;
import com.talrolio.activity.MonthSportsRecordActivity;
import com.talrolio.activity.MonthWebClassActivity;
import com.talrolio.adapter.CommonAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.RecordClassData;
import com.talrolio.data.RecordClassResult;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 月月练 训练记录 课程记录
 */
public class FragmentRecordClass extends Fragment implements
		OnScrollListener, OnItemClickListener {
	TimeLineListView class_changguan;
	/**
	 * The cast in onCreateView requires this fragment to be hosted by MonthSportsRecordActivity.
	 */
	private MonthSportsRecordActivity context;

	View footView;
	boolean isCanLoadMore = false;
	/**
	 * Blocks further scroll loads while one is pending or after a short page; cleared only when a
	 * full page of 20 arrives.
	 */
	boolean isWaitData = false;
	RecordClassResult classResult;
	List<RecordClassData> list = new ArrayList<RecordClassData>();

	int page = 1;
	int count = 20;
	CommonAdapter<RecordClassData> adapter;
	EmptyLayout mEmptyLayout;
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record_class, null);
		context = (MonthSportsRecordActivity) getActivity();
		class_changguan = (TimeLineListView) view
				.findViewById(R.id.class_changguan);
		setListener();
		setAdapter();
		// initData starts the first request, so the listeners and adapter must already be set.
		initData();
		return view;
	}

	private void initData() {
		footView = LayoutInflater.from(context).inflate(R.layout.loading_view,
				null);
		mEmptyLayout = new EmptyLayout(context, class_changguan);
		mEmptyLayout.setRefreshButtonListener(new RecordClassRefreshListener(this));
		mEmptyLayout.showLoading();
		loadData(page);
	}

	private ClassRecordLoadTask getClassResultTask;

	/**
	 * The task sends the field page, read when ClassRecordLoadTask is constructed, so callers
	 * update the field first; the user id is read again on every call.
	 */
	void loadData(int page) {
		user_id = AppUtils.getUserId(context);
		getClassResultTask = new ClassRecordLoadTask();
		getClassResultTask.setListener(listener);
		getClassResultTask.execute();
	}

	private void setAdapter() {
		adapter = new CommonAdapter<RecordClassData>(context, list,
				R.layout.item_record_class) {
			@Override
			public void convert(
					com.welsanor.adapter.ViewHolder helper, RecordClassData bean) {
				helper.setText(R.id.tv_class_name, bean.getCourse_name());
				helper.setText(R.id.tv_fcname, bean.getVenues_name());
				helper.setText(R.id.tv_date, bean.getAddtime());
			}
		};
		class_changguan.setAdapter(adapter);

	}

	private void setListener() {
		class_changguan.setOnItemClickListener(this);
		class_changguan.setOnScrollListener(this);
		class_changguan.setonRefreshListener(new GalleryMonthLoadCallback(this));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// e.g. 10 first plus 10 visible equals 20 total, which loads page 2 once, because
		// isWaitData is set before the request.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
			if (isCanLoadMore == true) {
				if ((isWaitData) == false) {
					isWaitData = true;
					page++;
					loadData(page);
				}
			}
		}
		class_changguan.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position - 1 maps the list position to an index in list, so position 1 is the first
		// record; the course URL, names and id go to MonthWebClassActivity.
		bundle.putString("web_url", list.get(position - 1)
				.getMoncard_course_url());
		bundle.putString("course_name", list.get(position - 1)
				.getCourse_name());
		bundle.putString("venues_name", list.get(position - 1)
				.getVenues_name());
		bundle.putString("course_id", list.get(position - 1)
				.getCourse_id());
		Intent intent = new Intent(context, MonthWebClassActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		EventTracker.trackEvent(context, "month_sports_record_click_course");
	}

	private TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
			if (RequestStatusUtil.isRequestNull(context)) {
				mEmptyLayout.showNetworkNotConnect();
			} else {
				mEmptyLayout.showLoading();
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Results from any task other than the last one started are dropped.
			if (task != getClassResultTask) {
				return;
			}
			classResult = ((ClassRecordLoadTask) task).taskResult;
			if (classResult != null && classResult.getCode() == 0) {
				if (classResult.getData().size() > 0) {
					mEmptyLayout.dismiss();
					// Page 1 replaces the rows; later pages append.
					if (page == 1) {
						list.clear();
					}
					// Exactly 20 rows means more may follow; fewer ends paging, e.g. 12 rows on
					// page 2 stops scroll loads.
					if (classResult.getData().size() == 20) {
						isCanLoadMore = true;
						isWaitData = false;
					} else {
						isWaitData = true;
						isCanLoadMore = false;
						class_changguan.onBottomComplete();
						class_changguan.removeFooterView(footView);
					}
					list.addAll(classResult.getData());
					adapter.notifyDataSetChanged();
				} else {
					// An empty reply shows the empty state with a refresh button, even when
					// earlier pages already filled the list.
					mEmptyLayout
							.showEmtpyWithButton("好像没有搜索到结果~", "刷新试试呢", page);
				}
			} else {
				// Errors are shown only while the fragment is attached.
				if (isAdded()) {
					mEmptyLayout.showErrorWithButton("出错啦，请重试", "刷新试试吧",
							page);
				}
			}
		}

		@Override
		public void onCancelled(BaseTask task) {

		}

	};

	class ClassRecordLoadTask extends BaseTask {

		/**
		 * Snapshot of page at construction, so later changes to the field do not alter this
		 * request.
		 */
		private final int taskPage = page;
		/**
		 * volatile because it is written on the background thread and read in onPostExecute.
		 */
		private volatile RecordClassResult taskResult;

		private ClassRecordLoadTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(context);
			taskResult = api.getSportRecordCourse(user_id, taskPage + "", count
					+ "");
			return TaskResult.OK;
		}

	}


	/**
	 * Retry resets page to 1 and reloads.
	 */
	static class RecordClassRefreshListener implements EmptyLayout.OnRefreshButtonListener {
		final FragmentRecordClass f;

		RecordClassRefreshListener(FragmentRecordClass f) {
			this.f = f;
		}

		@Override
		public void onRefreshButton() {
			f.page = 1;
			f.loadData(f.page);
		}
	}

	static class GalleryMonthLoadCallback implements TimeLineListView.OnRefreshListener {
		final FragmentRecordClass f;

		GalleryMonthLoadCallback(FragmentRecordClass f) {
			this.f = f;
		}

		@Override
		public void onRefresh() {
			f.page = 1;
			f.loadData(f.page);
			// The refresh is marked complete right after the request starts.
			f.class_changguan.onRefreshComplete();
		}
	}
}
