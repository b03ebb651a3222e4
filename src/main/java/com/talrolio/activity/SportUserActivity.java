/*
 * Lists nearby users, filtered by sport and gender, with pull-to-refresh and paging. initData
 * reads the stored location, then loadPeopleData runs LoadUserListTask, which fetches one page
 * into the shared mGetUserListResponse field. The listener's onPostExecute reads that field to
 * replace or extend user_list and to decide whether more pages may exist. The filter dialogs, the
 * refresh gesture and the empty-view button all reset or reuse page and call loadPeopleData again.
 * onScroll asks for the next page when the end of the list is on screen.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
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
import com.talrolio.util.AppUtils;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import common.DialogUtil;

public class SportUserActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	Titlebar titlebar;
	LinearLayout llt_radio;
	TimeLineListView lv_prople;
	LinearLayout llt_people;
	EmptyLayout mEmptyUser;
	
	RelativeLayout rlt_sport,rlt_sex;
	TextView tv_sport, tv_sex;
	
	LayoutInflater mInflater;
	View footView;
	GetUserListResponse mGetUserListResponse;
	/**
	 * Set before a paging request so that repeated onScroll calls at the list end don't start
	 * overlapping loads; cleared when any load finishes.
	 */
	boolean isWaitData;
	/**
	 * Page number sent to the server, starting at 1; when it is 1, onPostExecute clears user_list
	 * before adding the results.
	 */
	int page = 1;
	List<GetUserListData> user_list = new ArrayList<GetUserListData>();
	UserListAdapter adapter;
	/**
	 * Page size; a response with at least this many rows is taken to mean another page may exist.
	 */
	int getUserCount =20;
	boolean isCanLoadMore = false;
	String latitude = "";
	String longitude = "";
	String gender = "";
	String interested_sport = "";
	@Override
	protected int setLayout() {
		return R.layout.activity_sport_user;
	}

	@Override
	protected void findView() {
		mInflater = getLayoutInflater();
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		llt_radio = (LinearLayout) getViewById(R.id.llt_radio);
		
		lv_prople  = (TimeLineListView) getViewById(R.id.lv_prople);
		llt_people = (LinearLayout) getViewById(R.id.llt_people);
		lv_prople.setOnItemClickListener(this);
		lv_prople.setOnScrollListener(this);
		rlt_sport = (RelativeLayout) getViewById(R.id.rlt_sport);
		rlt_sex = (RelativeLayout) getViewById(R.id.rlt_sex);
		rlt_sport.setOnClickListener(this);
		rlt_sex.setOnClickListener(this);
		tv_sport = (TextView) getViewById(R.id.tv_sport);
		tv_sex = (TextView) getViewById(R.id.tv_sex);
		adapter = new UserListAdapter(this, user_list);
		lv_prople.setAdapter(adapter);
		lv_prople.setonRefreshListener(new TimeLineListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Going back to page 1 makes the result replace the current list instead of being
				// appended to it.
				page = 1;
				loadPeopleData();
				
			}
		});
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		// Wraps the list and is switched by onPostExecute between the empty message and the
		// content.
		mEmptyUser = new EmptyLayout(this,lv_prople);
		mEmptyUser.setGravity(llt_radio, Gravity.LEFT);
		mEmptyUser.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {
			
			@Override
			public void onRefreshButton() {
				mEmptyUser.showLoading();
				loadPeopleData();
				
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Coordinates are sent as strings; without a stored location both stay empty.
		LocationData location = AppUtils.getLocation(this);
		if(location!= null){
			latitude = location.getLatitude()+"";
			longitude = location.getLongitude()+"";
		}
		
		// These empty values match the empty ids of the "全部" and "不限" dialog items, so the first
		// load has no filter.
		gender = "";
		interested_sport = "";
		loadPeopleData();
		initSex();
		initProject();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.rlt_sport:
			// Static data may have been missing when initData ran, so the sport list is built on
			// first open if it is still empty.
			if(sportList.size() <= 0){
				initProject();
			}
			selectSportDialog();
			break;
		case R.id.rlt_sex:
			selectSexDialog();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		if(user_list.get(position-1).getUser_id().equals(AppUtils.getUserId(this))){
			Bundle  bundle = new Bundle();
			bundle.putString("user_id", user_list.get(position-1).getUser_id());
			startActivity(this, InfoActivity.class, bundle, 0);
		}else{
			Bundle  bundle = new Bundle();
			bundle.putString("user_id", user_list.get(position-1).getUser_id());
			startActivity(this, UserInfoActivity.class, bundle, 0);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lv_prople.setFirstItemIndex(firstVisibleItem);
		// True when the last row is on screen; for example, first 15 plus 6 visible equals a total
		// of 21.
		boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
		if (loadMore && isCanLoadMore &&!isWaitData) {
			isWaitData = true;
			loadPeopleMore();
		}
	}

	/**
	 * Fetches in the background with the current filter fields and page. It returns OK whatever
	 * the response, so onPostExecute judges the result only from mGetUserListResponse.
	 */
	class LoadUserListTask extends BaseTask {

		private LoadUserListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(SportUserActivity.this);
			mGetUserListResponse = api.getUserList(latitude, longitude, gender, interested_sport, page, getUserCount);
			return TaskResult.OK;
		}

	}
	
	void loadPeopleData() {
		LoadUserListTask task = new LoadUserListTask();
		task.setListener(listener);
		task.execute();
	}

	/**
	 * Moves to the next page before fetching, so the result is appended; after page 2 comes back
	 * with 20 rows, the next scroll fetches page 3.
	 */
	void loadPeopleMore() {
		page++;
		loadPeopleData();
	}

	private TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			if(task instanceof LoadUserListTask){
				// Both flags are cleared first; isCanLoadMore is set again only if this page came
				// back full.
				isCanLoadMore = false;
				isWaitData = false;
				lv_prople.onRefreshComplete();
				// With no response the rows already loaded stay; the empty message appears only if
				// nothing was loaded before.
				if(AppUtils.isEmpty(mGetUserListResponse)){
					if(user_list.size() <= 0){
						mEmptyUser.showEmpty("还没有球友，快来邀请好友加入这里吧");
					}else{
						mEmptyUser.showView();
					}
				}else{
					// Only status "1" changes the list; any other status keeps the current rows
					// and only updates the empty view.
					if("1".equals(mGetUserListResponse.getStatus())){
						// With getUserCount at 20, a page of 20 rows turns paging on, while a page
						// of 13 rows means the last page has been reached.
						if(mGetUserListResponse.getData()!=null && mGetUserListResponse.getData().size() >= getUserCount){
							isCanLoadMore = true;
						}
						if(page == 1){
							user_list.clear();
						}
						if(mGetUserListResponse.getData()!=null){
							user_list.addAll(mGetUserListResponse.getData());
						}
						adapter.notifyDataSetChanged();
					}
					if(user_list.size() <= 0){
						mEmptyUser.showEmpty("还没有球友，快来邀请好友加入这里吧");
					}else{
						mEmptyUser.showView();
					}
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
	}

	/**
	 * Items for the sport dialog. Once built, index 0 is the "全部" entry with an empty id, followed
	 * by one entry per project in static-data order.
	 */
	List<SimpleItem>  sportList = new ArrayList<SimpleItem>();
	private List<ProjectBean> project = new ArrayList<ProjectBean>();
	/**
	 * Does nothing when there is no static data. project is refreshed on each call, but sportList
	 * is appended to without being cleared.
	 */
	private void initProject() {
		GetStaticData mGetStaticData = AppUtils.getStaticData(this);
		if (mGetStaticData!=null) {
			project.clear();
			project.addAll(mGetStaticData.getProject());
			
			SimpleItem selectAll = new SimpleItem();
			selectAll.setName("全部");
			selectAll.setId("");
			selectAll.setSelect(true);
			sportList.add(selectAll);
			
			for (int i = 0; i < project.size(); i++) {
				SimpleItem item = new SimpleItem();
				item.setName(project.get(i).getPro_name());
				item.setId(project.get(i).getPro_id());
				item.setSelect(false);
				sportList.add(item);
			}
		}
	}
	
	Dialog dialog3;

	private void selectSportDialog() {
		// A new dialog and a new adapter are built each time it opens, over the same sportList.
		dialog3 = new Dialog(this);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		dialog3 = DialogUtil.showDialog(this, view, dialog3, true);

		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list_sport = (ListView) view.findViewById(R.id.list_sport);

		sAdapter = new MySportAdapter(this, sportList);
		list_sport.setAdapter(sAdapter);
		list_sport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping a row only moves the highlight; the filter changes only when the confirm
				// button is pressed.
				sAdapter.setIndex(arg2);
				sIndex = arg2;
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
				// Confirm reads the adapter's index, shows that item's name, uses its id as the
				// sport filter and reloads from page 1.
				tv_sport.setText(sportList.get(sAdapter.getIndex()).getName());
				interested_sport = sportList.get(sAdapter.getIndex()).getId();
				page = 1;
				loadPeopleData();
				dialog3.dismiss();
			}
		});
	}

	MySportAdapter sAdapter;
	MySportAdapter sexAdapter;

	Dialog dialog4;
	int sIndex = 0;
	List<SimpleItem>  sexList = new ArrayList<SimpleItem>();
	/**
	 * Three fixed options: "不限" with an empty id for no filter, then "m" and "f"; these ids are
	 * sent as the gender filter.
	 */
	private void initSex() {
		SimpleItem allSex = new SimpleItem();
		allSex.setName("不限");
		allSex.setId("");
		allSex.setSelect(false);
		SimpleItem man = new SimpleItem();
		man.setName("男");
		man.setId("m");
		man.setSelect(false);
		SimpleItem woman = new SimpleItem();
		woman.setName("女");
		woman.setId("f");
		woman.setSelect(false);
		sexList.add(allSex);
		sexList.add(man);
		sexList.add(woman);
	}
	int sexIndex = 0;
	/**
	 * Reuses the sport dialog layout with sexList and follows the same flow as selectSportDialog.
	 */
	private void selectSexDialog() {
		dialog4 = new Dialog(this);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		dialog4 = DialogUtil.showDialog(this, view, dialog4, true);

		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list_sport = (ListView) view.findViewById(R.id.list_sport);

		sexAdapter = new MySportAdapter(this, sexList);
		list_sport.setAdapter(sexAdapter);
		list_sport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				sexAdapter.setIndex(arg2);
				sexIndex = arg2;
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

				tv_sex.setText(sexList.get(sexAdapter.getIndex()).getName());
				// Sets the gender filter and starts again at page 1, so the list is replaced with
				// the matching users.
				gender = sexList.get(sexAdapter.getIndex()).getId();
				page = 1;
				loadPeopleData();
				dialog4.dismiss();
			}
		});
	}


	
}
