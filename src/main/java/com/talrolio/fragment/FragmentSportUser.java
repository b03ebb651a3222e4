/*
 * Shows a paged list of nearby users that can be filtered by sport and by gender, and opens a
 * profile screen when a row is tapped. On start, onActivityCreated reads the cached location,
 * requests page 1 through LoadUserListTask, and builds the two filter lists. The task stores the
 * server reply in mGetUserListResponse, and the shared listener reads it back in onPostExecute to
 * fill user_list or to show the empty/error layout. Scrolling to the bottom requests the next
 * page. Confirming either filter dialog sets page to 1 and reloads, which replaces the list.
 */
package com.talrolio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.InfoActivity;
import com.talrolio.activity.UserInfoActivity;
import com.talrolio.adapter.MySportAdapter;
import com.talrolio.adapter.UserListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.GetUserListData;
import com.talrolio.data.GetUserListResponse;
import com.talrolio.data.LocationData;
import com.talrolio.data.ProjectBean;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.CacheUtil;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;

import common.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, scroll and item-click listener, so each callback below serves the
 * views wired up in initView.
 */
public class FragmentSportUser extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	TimeLineListView lv_prople;
	/**
	 * One-based page number sent to the API. loadPeopleMore increments it, and each filter
	 * confirmation resets it to 1.
	 */
	int page = 1;
	List<GetUserListData> user_list = new ArrayList<GetUserListData>();
	UserListAdapter adapter;
	Context mContext;
	GetUserListResponse mGetUserListResponse;
	View footView;
	/**
	 * Page size. A reply holding fewer items than this is taken as the last page.
	 */
	int getUserCount = 20;
	/**
	 * Set only in onPostExecute, once a full page has arrived. onScroll reads it to decide whether
	 * to fetch more.
	 */
	boolean isCanLoadMore = false;
	/**
	 * Request parameters. An empty gender or interested_sport matches the "no filter" entries
	 * built in initSex and initProject.
	 */
	String latitude = "", longitude = "", gender = "", interested_sport = "";
	EmptyLayout mEmptyUser;
	LinearLayout llt_people;
	/**
	 * Set just before a load-more request and cleared in onPostExecute, so one bottom-of-list
	 * scroll cannot start several requests at once.
	 */
	boolean isWaitData;
	RelativeLayout rlt_sport, rlt_sex;
	Dialog dialog3, dialog4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_sport_user, container,
				false);
		// Kept because both filter dialogs inflate their layout with this inflater.
		mInflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// initView must run before initData, because the load started there ends in onPostExecute,
		// which uses the adapter, list view and empty layout created in initView.
		initView();
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		lv_prople = (TimeLineListView) getView().findViewById(R.id.lv_prople);
		llt_people = (LinearLayout) getView().findViewById(R.id.llt_people);
		lv_prople.setOnItemClickListener(this);
		lv_prople.setOnScrollListener(this);

		rlt_sport = (RelativeLayout) getView().findViewById(R.id.rlt_sport);
		rlt_sex = (RelativeLayout) getView().findViewById(R.id.rlt_sex);
		rlt_sport.setOnClickListener(this);
		rlt_sex.setOnClickListener(this);
		tv_sport = (TextView) getView().findViewById(R.id.tv_sport);
		tv_sex = (TextView) getView().findViewById(R.id.tv_sex);
		adapter = new UserListAdapter(mContext, user_list);
		lv_prople.setAdapter(adapter);
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.loading_view, null);
		// The empty/error view is swapped in and out of llt_people in place of the list. Its
		// refresh button simply repeats the request with the current page and filters.
		mEmptyUser = new EmptyLayout(mContext, lv_prople);
		mEmptyUser.setRefreshButtonListener(new View.OnClickListener() {
			// 重新加载数据
			@Override
			public void onClick(View v) {
				loadPeopleData();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LocationData location = CacheUtil.getLocation(mContext);
		if (location != null) {
			// Coordinates are sent as strings. Without a cached location they stay "" for the
			// request.
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
		}
		gender = "";
		interested_sport = "";
		loadPeopleData();// 加载user数据
		initSex();
		initProject();
	}

	/**
	 * 响应界面事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_sport:
			// The sport list may still be empty if static data was not cached at start, so it is
			// rebuilt here once. The dialog opens only if that produced items.
			if (sportList.size() <= 0) {
				initProject();
			}
			if (sportList.size() > 0) {
				selectSportDialog();
			}
			break;

		case R.id.rlt_sex:
			selectSexDialog();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are handled as one-based, so position n maps to user_list index n-1.
		// Tapping your own entry opens InfoActivity, and anyone else's opens UserInfoActivity.
		if (position > user_list.size()) {
			return;
		}
		if (user_list.get(position - 1).getUser_id()
				.equals(CacheUtil.getUserId(getActivity()))) {
			Intent intent = new Intent(getActivity(), InfoActivity.class);
			intent.putExtra("user_id", user_list.get(position - 1).getUser_id());
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			intent.putExtra("user_id", user_list.get(position - 1).getUser_id());
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. For example, first 10 plus 10 visible equals a total
		// of 20.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (isCanLoadMore && !isWaitData) {
				isWaitData = true;
				loadPeopleMore();
			}
		}
		// Passes the top visible row to the custom list view on every scroll.
		lv_prople.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	

	/**
	 * 加载用户列表
	 */
	void loadPeopleData() {
		LoadUserListTask task = new LoadUserListTask();
		task.setListener(listener);
		task.execute();
	}

	/**
	 * 加载下一页用户
	 */
	void loadPeopleMore() {
		// Advances the page before reusing the normal load path, so the request asks for the
		// following 20 users.
		page++;
		loadPeopleData();
	}

	class LoadUserListTask extends BaseTask {

		private LoadUserListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(mContext);
			// Runs off the main thread and only stores the reply in the shared field. All UI work
			// waits for the listener's onPostExecute.
			mGetUserListResponse = api.getUserList(latitude, longitude, gender,
					interested_sport, page, getUserCount);
			return TaskResult.OK;
		}
	}
/**
 * 加载列表数据
 */
	private TaskListener listener = new TaskListener() { 

		@Override
		public void onCancelled(BaseTask task) {

		}

		@Override
		public void onPreExecute(BaseTask task) {

		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Cleared on every completion, including errors, so a later scroll can trigger loading
			// again.
			isWaitData = false;
			if (task instanceof LoadUserListTask) { // instanceof关键字的作用就是判断左边的对象是否是右边类（接口）的实例
				if (mGetUserListResponse.isSuccess()) {
					// Page 1 replaces the contents, either from the first load or after a filter
					// change. Later pages append.
					if (page == 1) {
						if (mGetUserListResponse.getData() != null
								&& mGetUserListResponse.getData().size() > 0) {
							user_list.clear();
							// Puts the list view back if an earlier empty or error result had
							// removed it.
							llt_people.removeView(mEmptyUser);
							if (lv_prople.getParent() == null) {
								llt_people.addView(lv_prople);
							}
							mEmptyUser.showView();
							user_list.addAll(mGetUserListResponse.getData());
							adapter.setData(user_list);
							adapter.notifyDataSetChanged(); // 更新相关UI
							if (user_list.size() > 0) {
								// A first page of exactly 20 items enables paging and shows the
								// loading footer. Fewer, say 12, disables paging.
								if (user_list.size() >= getUserCount) {
									isCanLoadMore = true;
									lv_prople.addFooterView(footView);
								} else {
									isCanLoadMore = false;
									lv_prople.removeFooterView(footView);
								}
							} else {
								lv_prople.removeFooterView(footView);
							}

						} else {
							// A successful reply with no users shows the empty layout in the
							// no-data state in place of the list.
							llt_people.removeView(lv_prople);
							llt_people.removeView(mEmptyUser);
							llt_people.addView(mEmptyUser);
							mEmptyUser.setErrorType(EmptyLayout.NETWORK_NO_DATA);
							lv_prople.removeFooterView(footView);
						}
					} else {
						if (mGetUserListResponse.getData() != null
								&& mGetUserListResponse.getData().size() > 0) {
							user_list.addAll(mGetUserListResponse.getData());
							adapter.setData(user_list);
							adapter.notifyDataSetChanged();
							// The footer is removed and added again, so it sits after the newly
							// appended rows.
							lv_prople.removeFooterView(footView);
							lv_prople.addFooterView(footView);
						}
						// A short or missing page ends paging. For example, 7 of 20 hides the
						// footer and stops further requests.
						if (mGetUserListResponse.getData() == null
								|| mGetUserListResponse.getData().size() < getUserCount) {
							lv_prople.removeFooterView(footView);
							isCanLoadMore = false;
						} else {
							isCanLoadMore = true;
						}
					}

				} else {
					// A failed request replaces the list with the network-error layout, whatever
					// page was asked for.
					llt_people.removeView(lv_prople);
					llt_people.removeView(mEmptyUser);
					llt_people.addView(mEmptyUser);
					mEmptyUser.setErrorType(EmptyLayout.NETWORK_ERROR);
					lv_prople.removeFooterView(footView);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
	};

	/**
	 * 人群分类
	 */
	private void selectSexDialog() {
		dialog4 = new Dialog(mContext);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		// A new dialog and a new adapter are built on each open. The selection flags kept in
		// sexList carry the previous choice over.
		dialog4 = DialogUtil.createDialog(mContext, view, dialog4, true);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list = (ListView) view.findViewById(R.id.list_sport);
		sexAdapter = new MySportAdapter(mContext, sexList);
		list.setAdapter(sexAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the index for the confirm button and keeps exactly one item marked as
				// selected.
				sexIndex = position;
				for (int i = 0; i < sexList.size(); i++) {
					sexList.get(i).setSelect(false);
				}
				sexList.get(position).setSelect(true);
				sexAdapter.notifyDataSetChanged();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog4.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only confirming applies the choice. Cancel leaves gender and the label unchanged
				// even after a row was tapped.
				tv_sex.setText(sexList.get(sexIndex).getName());
				gender = sexList.get(sexIndex).getId();
				dialog4.dismiss();
				// Resetting to page 1 makes onPostExecute clear user_list and refill it with the
				// filtered results.
				page = 1;
				loadPeopleData();
			}
		});
	}

	/**
	 * 运动分类
	 */
	private void selectSportDialog() {
		dialog3 = new Dialog(mContext);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		dialog3 = DialogUtil.createDialog(mContext, view, dialog3, true);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list = (ListView) view.findViewById(R.id.list_sport);
		sAdapter = new MySportAdapter(mContext, sportList);
		list.setAdapter(sAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sIndex = position;
				for (int i = 0; i < sportList.size(); i++) {
					sportList.get(i).setSelect(false);
				}
				sportList.get(position).setSelect(true);
				sAdapter.notifyDataSetChanged();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog3.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the gender dialog. The chosen item's id becomes the
				// interested_sport filter, where "" means every sport.
				tv_sport.setText(sportList.get(sIndex).getName());
				interested_sport = sportList.get(sIndex).getId();
				dialog3.dismiss();
				page = 1;
				loadPeopleData();
			}
		});
	}

	/**
	 * Filter state shared by initView, the dialogs and the init methods. sIndex and sexIndex start
	 * at 0, the "no filter" entry, so confirming without tapping a row clears that filter.
	 */
	TextView tv_sport, tv_sex;
	List<SimpleItem> sportList = new ArrayList<SimpleItem>();
	private List<ProjectBean> project = new ArrayList<ProjectBean>();
	int sIndex = 0;
	MySportAdapter sAdapter;
	MySportAdapter sexAdapter;
	List<SimpleItem> sexList = new ArrayList<SimpleItem>();
	int sexIndex = 0;
	LayoutInflater mInflater;

	/**
	 * Builds three fixed entries in this order: any, male ("m") and female ("f"). That order fixes
	 * the index stored in sexIndex.
	 */
	private void initSex() {
		SimpleItem allUser = new SimpleItem();
		allUser.setName("不限");
		// An empty id means the request is sent with no gender filter.
		allUser.setId("");
		allUser.setSelect(false);
		SimpleItem man = new SimpleItem();
		man.setName("男");
		man.setId("m");
		man.setSelect(false);
		SimpleItem woman = new SimpleItem();
		woman.setName("女");
		woman.setId("f");
		woman.setSelect(false);
		sexList.add(allUser);
		sexList.add(man);
		sexList.add(woman);
	}

	/**
	 * 初始化运动列表
	 */
	private void initProject() {
		// Builds the sport choices from cached static data. If no data is cached, sportList stays
		// empty and onClick retries later.
		GetStaticData data = CacheUtil.getStaticData(mContext);
		if (data != null) {
			project.clear();
			project.addAll(data.getProject());

			// The "all" entry always comes first with an empty id, followed by one entry per
			// project in cache order.
			SimpleItem allProject = new SimpleItem();
			allProject.setName("全部");
			allProject.setId("");
			allProject.setSelect(false);
			sportList.add(allProject);
			for (int i = 0; i < project.size(); i++) {
				SimpleItem item = new SimpleItem();
				item.setName(project.get(i).getPro_name());
				item.setId(project.get(i).getPro_id());
				item.setSelect(false);
				sportList.add(item);
			}
		}
	}

}
