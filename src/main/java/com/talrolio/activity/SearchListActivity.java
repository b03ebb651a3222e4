/*
 * Loads businesses matching the keyString passed by SearchActivity, 20 per page, in the stored
 * city, and shows them in a TimeLineListView with pull-to-refresh. Each loadData call starts a
 * SearchLoadTask that calls the API in the background. The listener accepts only the result of
 * currentTask and then updates list, page, isCanLoadMore and the EmptyLayout. onScroll requests
 * the next page when the last row is visible, more pages are possible and no request is pending.
 * Tapping a row opens BusinessDetailActivity with that business's ids.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrolio.R;
import com.talrolio.adapter.SearchAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.BusinessResultBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.db.SqliteHelper;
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

public class SearchListActivity extends BaseActivity implements
		View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	TimeLineListView lv_changguan;
	SearchAdapter adapter;
	Titlebar titlebar;
	List<BusinessBean> list = new ArrayList<BusinessBean>();
	
	View footView;
	/**
	 * True from the start of a request until its listener runs; while set, onScroll starts no
	 * further page loads.
	 */
	private boolean isWaitData;
	String keyString = "";
	/**
	 * A 1-based page number: onScroll raises it, a refresh resets it to 1, and a failed later page
	 * lowers it again.
	 */
	int page = 1;
	BusinessResultBean bean;
	SearchLoadTask currentTask;
	String city_id = "";
	/**
	 * Page size sent to the API and used to judge whether another page may exist.
	 */
	int count = 20;
	
	EmptyLayout mEmptyLayout;
	
	/**
	 * Set true only when a page returns a full count of businesses.
	 */
	boolean isCanLoadMore = false;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_search_list;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		lv_changguan = (TimeLineListView) getViewById(R.id.lv_changguan);
		adapter = new SearchAdapter(this, list,true);
		lv_changguan.setAdapter(adapter);
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		mEmptyLayout = new EmptyLayout(this, lv_changguan);
		mEmptyLayout.setGravity(titlebar, Gravity.LEFT);
		// The loading state stays on screen until the first successful non-null response calls
		// showSuccess.
		mEmptyLayout.showLoading();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		keyString = getIntent().getStringExtra("keyString");
		loadData(page);
		titlebar.setLeftClickListener(this);
		lv_changguan.setOnScrollListener(this);
		lv_changguan.setonRefreshListener(new TimeLineListView.OnRefreshListener() {
			@Override
			public void onRefresh() {  
				// A refresh resets the paging state and empties the list before reloading page 1.
				page = 1;
				isWaitData = false;
				isCanLoadMore = false;
				list.clear();
				adapter.notifyDataSetChanged();
				loadData(page);
			}
		});
		lv_changguan.setOnItemClickListener(this);
		mEmptyLayout.setRefreshButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry reloads the current page number, not page 1.
				loadData(page);
				
			}
		});
	}

	/**
	 * The task reads the page, keyString, city_id and count fields when it runs, so they must be
	 * set before this call.
	 */
	void loadData(int page){
		CitiesBean b = AppUtils.getCity(this);
		if(b!=null){
			// Without a stored city, city_id keeps its previous value.
			city_id = b.getCity_id();
		}
		isWaitData = true;
		SearchLoadTask task = new SearchLoadTask();
		// Recording the newest task lets the listener ignore responses from superseded requests.
		currentTask = task;
		task.setListener(listener);
		task.execute();
	}
	
	class SearchLoadTask extends BaseTask {
		/**
		 * Written on the background thread and read by the listener after the task completes.
		 */
		BusinessResultBean result;

		private SearchLoadTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(SearchListActivity.this);
			// Runs off the UI thread. The response reaches the listener through this task's result.
			// runTask itself never returns FAILED.
			result = api.searchBusinesses(keyString, city_id, page, count);
			return TaskResult.OK;
		}
	}
	
	private TaskListener listener = new TaskListener() {
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// An older task's answer is dropped; only the newest request fills the list.
			if (task != currentTask) {
				return;
			}
			bean = ((SearchLoadTask) task).result;
			// The refresh header is closed and isWaitData is cleared before the result is
			// examined, even on failure.
			lv_changguan.completeRefresh();
			isWaitData = false;
			if (result == TaskResult.FAILED) {
				// When a later page fails, page steps back so the next scroll retries the same
				// page; a failure on page 1 changes nothing on screen.
				if (page > 1) {
					page -= 1;
					isCanLoadMore = false;
					mEmptyLayout.showError();
				}
				return;
			}
			if(bean==null){
				if (list == null || list.size() == 0) {
					mEmptyLayout.showEmpty();
					return;
				}
				// With rows already shown, paging stops when the row count is not a whole multiple
				// of count or averages fewer than count per page. Example: count 20 and 45 rows
				// give 45 % 20 = 5, so paging stops.
				if (list.size() % count != 0 || list.size() / page < count) {// 不加载
					isCanLoadMore = false;
				}
				
				if (page == 1) {
					list.clear();
				}
				return;
			}
			mEmptyLayout.showSuccess();
			// Fewer than count results, for example 12 of 20, marks the final page; a full page
			// allows another request.
			if(bean.getBusinesses()==null||bean.getBusinesses().size()<count){
				isCanLoadMore = false;
			}else{
				isCanLoadMore = true;
			}
			// Page 1 replaces the rows and later pages append to them.
			if (page == 1) {
				list.clear();
			}
			List<BusinessBean> temp =bean.getBusinesses();
			if(temp!=null){
				list.addAll(temp);
				temp = null;
				bean = null;
			}
			// The adapter is given the same list again, and notifyDataSetChanged redraws it.
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}
		
	};
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Holds when the last row is visible, including when every row fits on screen at once.
		if (visibleItemCount + firstVisibleItem == totalItemCount) {
			if(isCanLoadMore){
				if(!isWaitData){
					// The flag is set before loadData so that a burst of scroll callbacks starts
					// only one request.
					isWaitData = true;
					page ++;
					loadData(page);
				}
			}
		}
		lv_changguan.setFirstItemIndex(firstVisibleItem);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 and positions past the data are ignored; position 1 maps to list index 0, so
		// row positions are offset by one from list.
		if (position < 1 || position > list.size()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("category_id", list.get(position-1).getCategory_id());
		bundle.putString("business_id", list.get(position-1).getBusiness_id());
		startActivity(this, BusinessDetailActivity.class, bundle, 0);
	}
	
	/**
	 * Writes the business to local history on a new thread, keeping the database call off the UI
	 * thread.
	 */
	void saveHistory(final BusinessBean bean){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SqliteHelper.addBusinessHistory(SearchListActivity.this, bean);
			}
		}).start();
	}

}
