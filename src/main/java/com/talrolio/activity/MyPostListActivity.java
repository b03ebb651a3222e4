/*
 * Lists forum posts page by page and opens a post's detail when a row is tapped. Intent "code" 0
 * shows the posts of one coterie, and code 1 shows the posts of one user. loadPostData turns the
 * mode, the id, the page and the page size into parallel key and value lists, and each
 * PostListLoadTask copies those lists and fetches one page. The listener handles only the latest
 * task, replacing the list on page 1 and appending after that. For a coterie, a full first page is
 * saved to a cache list kept through AppUtils, and when a coterie load fails PostListHandler can
 * show that cache instead. In coterie mode the right title button opens the post editor, and a
 * matching return from it reloads from page 1.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrolio.R;
import com.talrolio.adapter.ForumPostListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CacheListCoterieDataList;
import com.talrolio.data.GetPostListData;
import com.talrolio.data.GetPostListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DistanceFormatter;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class MyPostListActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	Titlebar titlebar;
	TimeLineListView lv_heat;
	ForumPostListAdapter adapter;
	int page = 1;
	/**
	 * Page size sent with each request; a response with at least this many posts enables loading
	 * the next page.
	 */
	int count = 10;
	View footView;
	EmptyLayout mEmptyAct;
	boolean isCanLoadMore = false;
	boolean isWaitData;
	/**
	 * key and value are parallel lists rebuilt on each load, so key i names value i.
	 */
	List<String> key = new ArrayList<>();
	List<String> value = new ArrayList<>();
	List<GetPostListData> post_list = new ArrayList<>();
	GetPostListResponse mGetPostListResponse;
	/**
	 * Defaults to 1; 0 selects coterie mode and 1 selects user mode, and it also decides the code
	 * passed to the detail screen.
	 */
	int code = 1;
	String type = "";
	String coterie_id = "";
	String coterie_name = "";
	String user_id = "";
	boolean isLoadSuccess=false;
	@Override
	protected int setLayout() {
		return R.layout.activity_my_post_list;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		code = getIntent().getIntExtra("code", 1);
		if (code == 0) {
			type = "0";
			coterie_id = getIntent().getStringExtra("coterie_id");
			coterie_name = getIntent().getStringExtra("coterie_name");
			titlebar.setTitle(coterie_name);
			titlebar.setRightIcon(R.drawable.icon_write_post);
		} else if (code == 1) {
			type = "1";
			user_id = getIntent().getStringExtra("user_id");
			// Comparing the logged-in id with the intent's user_id chooses between the own-posts
			// title and the other-user title.
			if (AppUtils.getUserId(this).equals(user_id)) {
				titlebar.setTitle(getString(R.string.my_post));
			} else {
				titlebar.setTitle(getString(R.string.his_post));
			}
		}
		lv_heat = (TimeLineListView) getViewById(R.id.lv_heat);
		adapter = new ForumPostListAdapter(this, post_list, code);
		lv_heat.setAdapter(adapter);
		lv_heat.setOnScrollListener(this);
		lv_heat.setOnItemClickListener(this);
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
				null);
		mEmptyAct = new EmptyLayout(this, lv_heat);
		mEmptyAct.setRefreshButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPostData();
			}
		});
		lv_heat.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				loadPostData();
			}
		});
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		// Built on the looper of the thread running findView, so cached data is applied on that
		// thread.
		handler = new PostListHandler(Looper.myLooper());
	}

	PostListHandler handler;

	@Override
	protected void initData(Bundle savedInstanceState) {
		mEmptyAct.showLoading();
		loadPostData();
	}

	/**
	 * Any type other than "0" or "1" leaves both lists empty. Example for a user on page 2: keys
	 * type, user_id, page, count with values "1", the user id, "2", "10".
	 */
	void loadPostData() {
		value.clear();
		key.clear();
		if (type.equals("0")) {
			key.addAll(DistanceFormatter.buildKeys(new String[] { "type",
					"coterie_id", "page", "count" }));
			value.addAll(DistanceFormatter.buildValues(type, coterie_id, page
					+ "", count + ""));
		} else if (type.equals("1")) {
			key.addAll(DistanceFormatter.buildKeys(new String[] { "type",
					"user_id", "page", "count" }));
			value.addAll(DistanceFormatter.buildValues(type, user_id, page + "",
					count + ""));
		}
		PostListLoadTask task = new PostListLoadTask();
		// Recorded so that the listener can drop the results of any earlier task that is still
		// running.
		currentTask = task;
		task.setListener(listener);
		task.execute();
	}

	/**
	 * Moves to the next page before loading; if that load fails, the listener steps page back.
	 */
	void loadActMore() {
		page++;
		loadPostData();
	}

	PostListLoadTask currentTask;

	class PostListLoadTask extends BaseTask {
		/**
		 * Copied when the task is constructed, so the next loadPostData clearing key and value
		 * does not change this request.
		 */
		final List<String> taskKey = new ArrayList<>(key);
		final List<String> taskValue = new ArrayList<>(value);
		GetPostListResponse response;

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MyPostListActivity.this);
			response = api.getPostList(taskKey, taskValue);
			return TaskResult.OK;
		}
	}

	private TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {

		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Results from a task that a newer loadPostData call has replaced are ignored.
			if (task != currentTask)
				return;
			mGetPostListResponse = ((PostListLoadTask) task).response;
			lv_heat.stopRefresh();
			if (result == TaskResult.OK) {
				if (mGetPostListResponse.getErrcode() == 0 && mGetPostListResponse.getData() != null) {
						mEmptyAct.showView();
						// With count 10, 10 posts enable load-more and add the footer, while 6
						// posts disable it and remove the footer.
						if (mGetPostListResponse.getData().size() >= count) {
							isCanLoadMore = true;
							if (lv_heat.getFooterViewsCount() == 0)
								lv_heat.addFooterView(footView);
						} else {
							isCanLoadMore = false;
							lv_heat.removeFooterView(footView);
						}
						if (page == 1) {
							if(type.equals("0"))
							{
								// Only a coterie's full first page (count items) is cached, and
								// only while isLoadSuccess is false.
								if(mGetPostListResponse.getData().size()==count&&!isLoadSuccess)
								{
								setCache();
								}
							}
							post_list.clear();
						}
						post_list.addAll(mGetPostListResponse.getData());
						adapter.notifyDataSetChanged();
				} else {
					// A failed later page steps page back so the next scroll asks for the same
					// page again; e.g. a failed page 3 returns page to 2.
					if (page > 1)
						page--;
					// In coterie mode, when cache_list has entries, cached posts are tried instead
					// of the error message.
					if(type.equals("0")&&cache_list.size()>0)
					{
					    showCachedData();
					}else
					mEmptyAct.showError(mGetPostListResponse.getMsg());
				}
			} else {
				if (page > 1)
					page--;
				if(type.equals("0")&&cache_list.size()>0)
				{
					showCachedData();
				}else
			    mEmptyAct.showError();
			}
			// Cleared after every handled result so scrolling can request more again.
			isWaitData = false;
		}

		// Looks up the cached posts of this coterie and hands the result to the handler
		private void showCachedData()
		{
			int index = 0;
			// This empty message reaches handleMessage with no flag and shows the error view; the
			// message carrying flag and index arrives 2 seconds later.
			handler.sendEmptyMessage(1);
			boolean isHasCache = false;
			// Takes the first cached entry whose id equals coterie_id; when none matches, index
			// stays 0 and flag false tells the handler to show the error.
			for (int i = 0; i < AppUtils.getCacheList(MyPostListActivity.this).size(); i++) {
				if (AppUtils.getCacheList(MyPostListActivity.this).get(i).getId()
						.equals(coterie_id)) {
					isHasCache = true;
					index = i;
					break;
				}
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", isHasCache);
			bundle.putInt("index", index);
			msg.setData(bundle);

			handler.sendMessageDelayed(msg, 2000);
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// E.g. firstVisibleItem 5 + visibleItemCount 6 == totalItemCount 11 loads the next page,
		// unless a page is already pending or the last page was short.
		if (visibleItemCount + firstVisibleItem == totalItemCount
				&& isCanLoadMore && !isWaitData) {
			isWaitData = true;
			loadActMore();
			EventTracker.track(MyPostListActivity.this,
					"forum_detail_load_more");
		}
		lv_heat.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 and rows past post_list.size() are not posts, so row n maps to post_list[n - 1];
		// e.g. position 1 opens the first post.
		if (position < 1 || position > post_list.size())
			return;
		EventTracker.track(MyPostListActivity.this,
				"forum_post_list_click_post_entrance");
		Bundle bundle = new Bundle();
		bundle.putString("post_id", post_list.get(position - 1).getId());
		// The detail screen receives code 1 from coterie mode and code 0 from user mode.
		if (code == 0)
			bundle.putInt("code", 1);
		else
			bundle.putInt("code", 0);
		startActivity(MyPostListActivity.this, PostDetialActivity.class,
				bundle, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right:
			// The right button acts only in coterie mode, and a user who is not logged in is sent
			// to login instead of the editor.
			if (code == 0) {
				EventTracker.track(MyPostListActivity.this,
						"forum_detail_click_create");
				if (AppUtils.getLoginUser(this) == null) {
					startActivity(this, LoginActivity.class, null, 0);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("coterie_id", coterie_id);
					startActivity(MyPostListActivity.this,
							ForumReleaseActivity.class, bundle,
							10001);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 only when the editor started with request 10001 finishes with result
		// 10002.
		if((requestCode==10001)&&(resultCode==10002))
		{
			page=1;
			loadPostData();
		}
	}
	/**
	 * Working copy of the stored coterie caches: setCache fills it from AppUtils and saves it
	 * back, and the listener checks it for entries.
	 */
	List<CacheListCoterieDataList> cache_list = new ArrayList<>();
	CacheListCoterieDataList cache_data ;
	/**
	 * Stores the current first page under coterie_id. An existing entry (the last one with that
	 * id) gets the new posts; otherwise a new entry is appended, after removing the entry at index
	 * 0 when the list holds 20. Example: 20 stored coteries and a new id drop the first entry and
	 * add the new one at the end, keeping 20.
	 */
	final void setCache()
	{
		
		cache_data = new CacheListCoterieDataList();
		boolean isHave = false;
		int index = 0;
		if (AppUtils.getCacheList(this) != null
				&& AppUtils.getCacheList(this).size() > 0) {
			cache_list.clear();
			cache_list.addAll(AppUtils.getCacheList(this));
			for (int i = 0; i < cache_list.size(); i++) {
				if (cache_list.get(i).getId().equals(coterie_id)) {
					isHave = true;
					index = i;
				}
			}
		}

		if (!isHave) {
			if (cache_list.size() == 20) {
				cache_list.remove(index);
				cache_data.setId(coterie_id);
				cache_data.setData(mGetPostListResponse.getData());
			} else {
				cache_data.setId(coterie_id);
				cache_data.setData(mGetPostListResponse.getData());
			}
			cache_list.add(cache_data);
		} else {
			cache_list.get(index).setData(mGetPostListResponse.getData());
		}
	    AppUtils.saveCacheList(this, cache_list);
	
	}
	
	class PostListHandler extends Handler
	{

		public PostListHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// A message sent without data gives an empty bundle, so flag reads false and the error
			// view is shown.
			Bundle bundle=msg.getData();
			boolean flag=bundle.getBoolean("flag",false);
			int index=bundle.getInt("index",0);
			if(flag)
			{
				// The cached first page replaces the list, so paging goes on from page 1.
				page = 1;
				post_list.clear();
				post_list.addAll(AppUtils.getCacheList(MyPostListActivity.this).get(index).getData());
				mEmptyAct.showView();
				adapter.notifyDataSetChanged();
			}else
			mEmptyAct.showError();
		}
	}
}
