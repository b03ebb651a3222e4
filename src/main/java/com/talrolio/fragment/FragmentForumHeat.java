/*
 * Shows a paged list of forum posts with pull-to-refresh, and loads nothing until a broadcast
 * reports that initialisation succeeded. loadPostData rebuilds the parallel key/value lists from
 * page and count, then runs LoadPostTask in the background, which stores its reply in the shared
 * mGetPostListResponse field. ForumHeatTaskListener reads that field on completion, merges the
 * posts into post_list and updates the footer and the empty or error state. Reaching the list end
 * loads the next page, a pull resets to page 1, and the error button reloads the current page. The
 * receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.talrolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrolio.R;
import com.talrolio.activity.PostDetialActivity;
import com.talrolio.adapter.ForumPostListAdapter;
import com.talrolio.api.ApiConstants;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetPostListData;
import com.talrolio.data.GetPostListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.DistanceFormatter;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentForumHeat extends Fragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	View footView;
	Context mContext;
	EmptyLayout mEmptyAct;
	LayoutInflater mInflater;
	ForumPostListAdapter adapter;
	View emptyView;
	/**
	 * One-based page number; page 1 replaces post_list on success, and later pages are appended to
	 * it.
	 */
	int page = 1;
	/**
	 * Page size sent with each request, and also the threshold: a reply with fewer items than this
	 * ends paging.
	 */
	int count = 10;
	GetPostListResponse mGetPostListResponse;
	/**
	 * isCanLoadMore gates scroll-triggered loading; isWaitData blocks a second scroll or pull
	 * request while one is in flight.
	 */
	boolean isCanLoadMore = false;
	boolean isWaitData;
	/**
	 * Parallel lists rebuilt on each load and read by the background task, so the entry at index i
	 * in key pairs with the entry at index i in value.
	 */
	List<String> key = new ArrayList<String>();
	List<String> value = new ArrayList<String>();
	
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	List<GetPostListData> post_list = new ArrayList<GetPostListData>();
	TimeLineListView lv_heat;
	boolean isLoadSuccess = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_forum_heat, container,
				false);
		mInflater = inflater;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The receiver is created and registered here once; onDestroy unregisters it.
		mInitFragment=new InitSuccessReceiver();
		registerRefreshReceiver();
		initView();
		
	}

	private void initView() {
		lv_heat = (TimeLineListView) getView().findViewById(R.id.lv_heat);
		adapter = new ForumPostListAdapter(mContext, post_list, 1);
		lv_heat.setAdapter(adapter);
		lv_heat.setOnScrollListener(this);
		lv_heat.setOnItemClickListener(this);
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.loading_view, null);
		emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.view_empty, null);
		// EmptyLayout wraps lv_heat and switches it between the loading, error, empty and content
		// states.
		mEmptyAct = new EmptyLayout(mContext, lv_heat);
		mEmptyAct.setRefreshButtonListener(new ForumHeatRefreshListener(this));
		lv_heat.setonRefreshListener(new ForumHeatPullListener(this));
	}
	
	/**
	 * With page 2 and count 10 this sends keys type, page, count with values "2", "2", "10".
	 */
	void loadPostData(){
		key.clear();
		key.addAll(DistanceFormatter.buildKeys("type", "page", "count"));
		value.clear();
		value.addAll(DistanceFormatter.buildValues("2", page+"", count+""));
		LoadPostTask task = new LoadPostTask();
		task.setListener(listener);
		task.execute();
	}



	/**
	 * The page is incremented before the request; the listener decrements it again if that request
	 * fails.
	 */
	void loadActMore() {
		page++;
		loadPostData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Fires when the last row is on screen: first 5 plus visible 6 equals total 11, so the next
	 * page loads if allowed.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// 所有条目 = 第一个可见条目编号 + 可见页条目数量
		if ((firstVisibleItem + visibleItemCount) == totalItemCount
				&& isCanLoadMore && !isWaitData) {
			isWaitData = true;
			loadActMore();
			EventTracker.onEvent(mContext,"forum_home_hot_load_more");
		}
		// Runs on every scroll event, whether or not a load was started.
		lv_heat.setFirstItemIndex(firstVisibleItem);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The post index is position - 1; rows past the posts, such as the footer at position 11
		 // with 10 posts, are ignored.
		 if (position - 1 >= post_list.size()) {
			 return;
		 }
		 Intent intent = new Intent(getActivity(), PostDetialActivity.class);
		 intent.putExtra("post_id", post_list.get(position-1).getId());
		 mContext.startActivity(intent);
		 EventTracker.onEvent(getActivity(),"forum_post_list_click_post_entrance");
		
	}
	
	class LoadPostTask extends BaseTask{

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// Runs off the main thread and always returns OK, so the listener decides success only
			// by inspecting the stored response.
			MyssxfApi api = new MyssxfApi(mContext);
			mGetPostListResponse = api.getPostList(key, value);
			return TaskResult.OK; 
		}
		
	}
	
	private TaskListener listener = new ForumHeatTaskListener(this);
	class InitSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String issuccess=intent.getStringExtra(ApiConstants.INIT_RESULT_KEY);
				// initSuc makes the first page load only once, even if the success broadcast
				// repeats.
				if(issuccess.equals(ApiConstants.INIT_SUCCESS)&&!initSuc){
					initSuc=true;
					loadPostData();
				}
			}
		}
		
	}
	InitSuccessReceiver mInitFragment=null;
    @Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mInitFragment);
	}
    
	private void registerRefreshReceiver(){
		// Broadcast
		IntentFilter intentFilter = new IntentFilter(ApiConstants.INIT_ACTION);
		mContext.registerReceiver(mInitFragment, intentFilter);
	}
    boolean initSuc=false;

	static class ForumHeatTaskListener implements TaskListener {
		private final FragmentForumHeat fragment;

		ForumHeatTaskListener(FragmentForumHeat fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			FragmentForumHeat f = fragment;
			// The wait flag and refresh indicator are reset before the checks, so they also clear
			// on failure.
			f.isWaitData = false;
			f.lv_heat.onRefreshComplete();
			GetPostListResponse response = f.mGetPostListResponse;
			if (response == null || response.getErrcode() != 0 || response.getData() == null) {
				// A failed later page is asked for again on the next scroll.
				if (f.page > 1) {
					f.page--;
				} else {
					f.mEmptyAct.showError();
				}
				return;
			}
			f.isLoadSuccess = true;
			if (f.page == 1) {
				f.post_list.clear();
			}
			f.post_list.addAll(response.getData());
			// With count 10, a reply of 10 posts keeps paging on, while a reply of 7 turns it off
			// and removes the footer.
			f.isCanLoadMore = response.getData().size() >= f.count;
			// The footer is added only when none is attached, so repeated pages don't stack
			// footers.
			if (f.isCanLoadMore && f.lv_heat.getFooterViewsCount() == 0) {
				f.lv_heat.addFooterView(f.footView);
			} else if (!f.isCanLoadMore) {
				f.lv_heat.removeFooterView(f.footView);
			}
			if (f.post_list.isEmpty()) {
				f.mEmptyAct.showEmpty();
			} else {
				f.mEmptyAct.showView();
			}
			f.adapter.notifyDataSetChanged();
		}
	}

	static class ForumHeatRefreshListener implements View.OnClickListener {
		private final FragmentForumHeat fragment;

		ForumHeatRefreshListener(FragmentForumHeat fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Reloads using whatever page value is current.
			fragment.mEmptyAct.showLoading();
			fragment.loadPostData();
		}
	}

	static class ForumHeatPullListener implements TimeLineListView.OnRefreshListener {
		private final FragmentForumHeat fragment;

		ForumHeatPullListener(FragmentForumHeat fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			// A pull during a pending request just closes the spinner without starting another
			// load.
			if (fragment.isWaitData) {
				fragment.lv_heat.onRefreshComplete();
				return;
			}
			fragment.isWaitData = true;
			fragment.page = 1;
			fragment.loadPostData();
		}
	}
}
