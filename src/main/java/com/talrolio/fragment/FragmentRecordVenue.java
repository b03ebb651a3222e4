/*
 * Shows the current user's venue records in a paged list inside MonthSportsRecordActivity and
 * opens a venue's detail screen on tap. onCreateView sets the adapter and listeners, and initData
 * reads the user id once, wraps the list in an EmptyLayout and requests page 1.
 * VenueRecordLoadTask reads page and user_id when its background work runs and stores the reply in
 * venueResult, which the shared TaskListener reads after checking that the task is the latest one.
 * Scrolling to the bottom, pull-to-refresh and the retry button each set page and call loadData.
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
import com.talrolio.activity.MonthVenueIntroductionActivity;
import com.talrolio.adapter.CommonAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.RecordVenueData;
import com.talrolio.data.RecordVenueResult;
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
 * 月月练 训练记录 场馆记录
 */
public class FragmentRecordVenue extends Fragment implements
		OnScrollListener, OnItemClickListener {
	TimeLineListView veue_changguan;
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
	/**
	 * Written by VenueRecordLoadTask.doInBackground and read in onPostExecute; each new request
	 * overwrites it.
	 */
	RecordVenueResult venueResult;
	List<RecordVenueData> list = new ArrayList<RecordVenueData>();
	int page = 1;
	int count = 20;
	CommonAdapter<RecordVenueData> adapter;
	EmptyLayout mEmptyLayout;
	/**
	 * Read once in initData; every later load reuses it.
	 */
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record_venue, null);
		veue_changguan = (TimeLineListView) view
				.findViewById(R.id.veue_changguan);
		context = (MonthSportsRecordActivity) getActivity();
		setAdapter();
		setListener();
		initData();
		return view;
	}

	private void initData() {
		user_id = AppUtils.getUserId(context);
		footView = LayoutInflater.from(context).inflate(R.layout.loading_view,
				null);
		mEmptyLayout = new EmptyLayout(context, veue_changguan);
		mEmptyLayout.setRefreshButtonListener(new RecordVenueRefreshListener(this));
		mEmptyLayout.showLoading();
		loadData(page);
	}

	private VenueRecordLoadTask getVenueResultTask;

	/**
	 * The argument is not passed on; the task reads the field page when its background work runs.
	 */
	void loadData(int page) {
		getVenueResultTask = new VenueRecordLoadTask();
		getVenueResultTask.setListener(listener);
		getVenueResultTask.execute();
	}

	private void setAdapter() {
		adapter = new CommonAdapter<RecordVenueData>(context, list,
				R.layout.item_record_venue) {
			@Override
			public void convert(
					com.welsanor.adapter.ViewHolder helper, RecordVenueData bean) {
				helper.setText(R.id.tv_fcname, bean.getVenues_name());
				helper.setText(R.id.tv_date, bean.getAddtime());
			}
		};
		veue_changguan.setAdapter(adapter);
	}

	private void setListener() {
		veue_changguan.setOnScrollListener(this);
		veue_changguan.setOnItemClickListener(this);
		veue_changguan.setonRefreshListener(new RecordVenueLoadCallback(this));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// e.g. 12 first plus 8 visible equals 20 total, which requests page 2 once; isWaitData
		// blocks repeats until a full page arrives.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
			if (isCanLoadMore == true) {
				if ((isWaitData) == false) {
					isWaitData = true;
					page++;
					loadData(page);
				}
			}
		}
		veue_changguan.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position - 1 turns the list position into a row index; the detail screen receives the
		// venue's category id and the venue id as "business_id".
		bundle.putString("category_id", list.get(position - 1)
				.getCategory_id());
		bundle.putString("business_id", list.get(position - 1)
				.getVenues_id());
		Intent intent = new Intent(context, MonthVenueIntroductionActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		EventTracker.trackEvent(context, "month_sports_record_click_business");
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
			// Only the newest task's completion is handled.
			if (task != getVenueResultTask) {
				return;
			}
			if (venueResult != null && venueResult.getCode() == 0) {
				if (venueResult.getData().size() > 0) {
					mEmptyLayout.dismiss();
					// Page 1 replaces the rows; later pages append.
					if (page == 1) {
						list.clear();
					}
					// A full page of 20 keeps paging on; a shorter page ends it and removes the
					// footer.
					if (venueResult.getData().size() == 20) {
						isCanLoadMore = true;
						isWaitData = false;
					} else {
						isWaitData = true;
						isCanLoadMore = false;
						veue_changguan.onBottomComplete();
						veue_changguan.removeFooterView(footView);
					}
					list.addAll(venueResult.getData());
					adapter.notifyDataSetChanged();
				} else {
					// An empty reply shows the empty state with a refresh button, passing the
					// current page.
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

	class VenueRecordLoadTask extends BaseTask {

		private VenueRecordLoadTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(context);
			// page is read here on the background thread rather than captured at construction.
			venueResult = api.getSportRecordVenues(user_id, page + "", count + "");
			return TaskResult.OK;
		}
	}

	static class RecordVenueRefreshListener implements EmptyLayout.OnRefreshButtonListener {
		final FragmentRecordVenue f;

		RecordVenueRefreshListener(FragmentRecordVenue f) {
			this.f = f;
		}

		@Override
		public void onRefreshButton() {
			// Retry resets page to 1 and reloads.
			f.page = 1;
			f.loadData(f.page);
		}
	}

	static class RecordVenueLoadCallback implements TimeLineListView.OnRefreshListener {
		final FragmentRecordVenue f;

		RecordVenueLoadCallback(FragmentRecordVenue f) {
			this.f = f;
		}

		@Override
		public void onRefresh() {
			f.page = 1;
			f.loadData(f.page);
			// The refresh is marked complete right after the request starts.
			f.veue_changguan.onRefreshComplete();
		}
	}
}
