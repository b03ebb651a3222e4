/*
 * Shows a paged, filterable list of sport activities. loadActData writes the request parameters
 * into the parallel key/value lists and starts a LoadActivityTask, which copies those lists and
 * becomes currentTask. The listener applies only currentTask's result: page 1 replaces the list
 * and later pages append to it. Reaching the bottom of the list loads the next page when
 * isCanLoadMore is set and no request is pending. Pull-to-refresh and the project, sort and theme
 * dialogs all reset to page 1 and reload. A separate llt_stick bar shows once the list has
 * scrolled past its first items.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.DialogUtil;

import com.talrolio.R;
import com.talrolio.adapter.ActListAdapter;
import com.talrolio.adapter.MySportAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetActivityListData;
import com.talrolio.data.GetActivityListResponse;
import com.talrolio.data.GetStaticData;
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

//运动活动
public class SportActActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnItemClickListener{
	
	GetActivityListResponse mGetActivityListResponse;
	Titlebar titlebar;
	TimeLineListView lv_act;
	ActListAdapter adapter;
	/**
	 * The adapter's backing list; every change is followed by a notify call on the main thread.
	 */
	List<GetActivityListData> act_list=new ArrayList<GetActivityListData>();
	View footView;
	/**
	 * key and value are parallel lists, rebuilt by each loadActData call in matching order.
	 */
	List<String> key=new ArrayList<String>();
	List<String> value=new ArrayList<String>();
	/**
	 * Counts pages from 1. It is incremented before a next-page request and decremented when that
	 * page fails, so a retry asks for the same page.
	 */
	int page=1;
	/**
	 * The page size sent as "count", and also the threshold for a full page.
	 */
	int getActCount=20;
	/**
	 * Starts false; a full first page, pull-to-refresh, a filter confirm or a failed later page set
	 * it true, and a short first page sets it false.
	 */
	boolean isCanLoadMore=false;
	EmptyLayout mEmptyAct;
	String user_id="";
	String type="";
	String pro_id="";
	String act_name="";
	/**
	 * Filled from AppUtils.getLocation when a location is known; otherwise they keep their
	 * previous values.
	 */
	String latitude="";
	String longitude="";
	String sort="";
	String status="";
	
	RelativeLayout rlt_sort,rlt_theme,rlt_project;
	TextView tv_sort,tv_theme,tv_project;
	
	String str_project="";
	String str_theme="";
	String str_sort="";
	//是否加载数据成功
	boolean isLoadSuccess=false;
	
	//加载数据监听器
	private TaskListener listener=new TaskListener() {
		
		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {}
		
		@Override
		public void onPreExecute(BaseTask task) {}
		
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			if (SportActActivity.this.isFinishing()) {
				return;
			}
			// Only the latest request is applied; an older one still running is ignored.
			if (task != currentTask) {
				return;
			}
			// The response is read from the finished task itself, not from a shared field.
			mGetActivityListResponse=((LoadActivityTask) task).response;
			if (result != TaskResult.OK) {
				if (page>1) {
					page--;
					mEmptyAct.setErrorRetryMessage("点击重试");
					isCanLoadMore=true;
				}else{
					mEmptyAct.setErrorRetryMessage("点击重试");
					lv_act.setSelection(1);
				}
				return;
			}
			if (mGetActivityListResponse != null) {
				// The server's "no activities" message is treated as an empty result. On page 1 it
				// clears the list and shows the empty view; on a later page it shows the message
				// and stops paging.
				if (mGetActivityListResponse.getMsg().equals("暂无活动")) {
					isLoadSuccess=false;
	    			if (page==1) {
	    				act_list.clear();
	    				mEmptyAct.showEmpty();
					  }else{
						mEmptyAct.showMessage(mGetActivityListResponse.getMsg());
						isCanLoadMore=false;
					    }
				}else if (mGetActivityListResponse.getCode() == 0) {
					isLoadSuccess=false;
					mEmptyAct.setErrorRetryMessage(mGetActivityListResponse.getMsg());
					if (page>1) {
						page--;
					}else{
						lv_act.setSelection(1);
					}
					
				}else if (mGetActivityListResponse.getCode() == 1) {
					isLoadSuccess=true;
					mEmptyAct.showView();
					// Page 1 replaces the list, and paging goes on only if it is full (20 items). On
					// later pages, fewer than 20 items means the end: paging stops and the footer is removed.
					if (page==1) {
						act_list.clear();
						isCanLoadMore=mGetActivityListResponse.getData() != null && mGetActivityListResponse.getData().size() >= getActCount;
					}else if (mGetActivityListResponse == null || mGetActivityListResponse.getData() == null
					|| mGetActivityListResponse.getData().size() < getActCount) {
						isCanLoadMore=false;
						if (footView != null) {
							lv_act.removeFooterView(footView);
							footView = null;
						}
					}
					// Example: page 1 returns 20 items and page 2 returns 7, so the list holds 27
					// and paging stops.
					if (mGetActivityListResponse.getData() != null) {
						act_list.addAll(mGetActivityListResponse.getData());
					}
					adapter.notifyDataSetInvalidated();
				}
			} else {
				if (page>1) {
					page--;
					mEmptyAct.setErrorRetryMessage("点击重试");
					isCanLoadMore=true;
				}else{
					mEmptyAct.setErrorRetryMessage("点击重试");
					lv_act.setSelection(1);
				}
			}
			// Clearing isWaitData lets onScroll ask for the next page again.
			isWaitData=false;
			lv_act.onRefreshComplete();
		}
		
		@Override
		public void onCancelled(BaseTask task) {
			// A cancelled task only ends the refresh animation; page and flags stay as they were.
			lv_act.onRefreshComplete();
		}
	};
	
	@Override
	protected void findView() {
		mInflater = getLayoutInflater();
		titlebar= (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		lv_act=(TimeLineListView) getViewById(R.id.lv_act);
		llt_stick=(LinearLayout) getViewById(R.id.llt_stick);
		rlt_sort=(RelativeLayout) getViewById(R.id.rlt_sort);
		rlt_theme=(RelativeLayout) getViewById(R.id.rlt_theme);
		rlt_project=(RelativeLayout) getViewById(R.id.rlt_project);
		rlt_sort.setOnClickListener(this);
		rlt_theme.setOnClickListener(this);
		rlt_project.setOnClickListener(this);
		tv_project=(TextView) getViewById(R.id.tv_project);
		tv_theme=(TextView) getViewById(R.id.tv_theme);
		tv_sort=(TextView) getViewById(R.id.tv_sort);
		View mActHeaderView = LayoutInflater.from(this).inflate(R.layout.sport_act_header, null);
		View mActStickView = LayoutInflater.from(this).inflate(R.layout.sport_act_stick, null);
		//添加头布局
		lv_act.addHeaderView (mActHeaderView);
		//添加悬停布局
		lv_act.addHeaderView(mActStickView);
		//设置头布局监听
		setHeaderListener(mActHeaderView,mActStickView);
		adapter=new ActListAdapter(this,act_list);
		lv_act.setAdapter(adapter);
		lv_act.setOnScrollListener(this);
		lv_act.setOnItemClickListener(this);
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		mEmptyAct=new EmptyLayout(this, lv_act);
		mEmptyAct.setGravity(titlebar, Gravity.LEFT);
		mEmptyAct.setRefreshButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a successful load the empty-view button opens ActReleaseActivity;
				// otherwise it leaves the screen.
				if (isLoadSuccess) {
					Intent intent=new Intent(SportActActivity.this, ActReleaseActivity.class);
					startActivity(intent);
				}else{
					onBackPressed();
				}
			}
		});
		lv_act.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh empties the list at once, returns to page 1 and re-enables paging before
				// reloading.
				act_list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				isCanLoadMore=true;
				loadActData();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		loadActData();
		//初始化dialog数据源
		initDialogData();
		initProject();
	}
	
	//需要运动数组和key数组
	List<SimpleItem> sportList=new ArrayList<SimpleItem>();
	private List<ProjectBean> project=new ArrayList<ProjectBean>();
	
	void initDialogData(){
		// Theme and sort ids are array indices as strings; for example, the second theme's id is
		// "1".
		String[] theme=getResources().getStringArray(R.array.act_theme);
		String[] sort=getResources().getStringArray(R.array.act_sort);
		SimpleItem si;
		for (int i = 0; i < theme.length; i++) {
			si=new SimpleItem();
			si.setName(theme[i]);
			si.setId(i+"");
			si.setSelect(false);
			themeList.add(si);
		}
		for (int i = 0; i < sort.length; i++) {
			si=new SimpleItem();
			si.setName(sort[i]);
			si.setId(i+"");
			si.setSelect(false);
			sortList.add(si);
		}
	}
	final void initProject(){
		// Without static data, sportList stays empty and the project button retries this method
		// before opening its dialog.
		GetStaticData gsd=AppUtils.getStaticData(this);
		if (gsd!=null) {
			project.clear();
			project.addAll(gsd.getProject());
			SimpleItem si=new SimpleItem();
			// The leading "All" entry has an empty id, so choosing it sends an empty pro_id.
			si.setName("全部");
			si.setId("");
			si.setSelect(false);
			sportList.add(si);
			for (int i = 0; i < project.size(); i++) {
				si=new SimpleItem();
				si.setName(project.get(i).getPro_name());
				si.setId(project.get(i).getPro_id());
				si.setSelect(false);
				sportList.add(si);
			}
		}
	}
	//设置头布局监听
	void setHeaderListener(View headerView,View stickView){
		// These locals shadow the fields of the same names; the listeners here go on the copy of
		// the filter bar inside the list header.
		LinearLayout llt_act=(LinearLayout) headerView.findViewById(R.id.rlt_act);
		LinearLayout llt_publish=(LinearLayout) headerView.findViewById(R.id.rlt_publish);
		RelativeLayout rlt_sort=(RelativeLayout) stickView.findViewById(R.id.rlt_sort);
		RelativeLayout rlt_theme=(RelativeLayout) stickView.findViewById(R.id.rlt_theme);
		RelativeLayout rlt_project=(RelativeLayout) stickView.findViewById(R.id.rlt_project);
		llt_act.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.getUser(SportActActivity.this) == null) {
					startActivity(SportActActivity.this, LoginActivity.class, null,0);
				}else{
					Intent intent=new Intent(SportActActivity.this, ActReleaseActivity.class);
					startActivity(intent);
				}
			}
		});
		llt_publish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppUtils.getUser(SportActActivity.this) == null) {
					startActivity(SportActActivity.this, LoginActivity.class, null,0);
				}else{
					Intent intent=new Intent(SportActActivity.this, ActReleaseActivity.class);
					startActivity(intent);
				}
			}
		});
		rlt_sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectSortDialog();
			}
		});
		rlt_theme.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectThemeDialog();
			}
		});
		rlt_project.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fills the project list lazily if static data was missing when the activity was
				// created.
				if (sportList.size()<=0) {
					initProject();
				}
				selectSportDialog();
			}
		});
	}
	//设置请求参数名
	void setKey(String... strs){
		// Replaces the previous names so that each request holds only the names set here.
		key.clear();
		for (int i = 0; i < strs.length; i++) {
			key.add(strs[i]);
		}
	}
	//设置请求参数值
	void setValue(String... strs){
		value.clear();
		for (int i = 0; i < strs.length; i++) {
			value.add(strs[i]);
		}
	}
	//加载运动活动数据
	void loadActData(){
		// The location is looked up once for the check and once for each coordinate.
		if (AppUtils.getLocation(this) != null) {
			latitude = AppUtils.getLocation(this).getLatitude() + "";
			longitude = AppUtils.getLocation(this).getLongitude() + "";
		}
		//设置参数Key的值
		setKey("page","count","user_id","type","pro_id","act_name","sort","latitude","longitude","status");
		//设置参数值
		setValue(page+"",getActCount+"",user_id,type,pro_id,act_name,sort,latitude,longitude,status);
		//新建异步线程任务开始任务
		LoadActivityTask task=new LoadActivityTask();
		// Any task started before this one is now ignored when it finishes.
		currentTask=task;
		// No next page is asked for while this request is pending.
		isWaitData=true;
		task.setListener(listener);
		task.execute();
	}
	//加载更多数据
	void loadActMore(){
		// The page is advanced before the request, and the listener rolls it back on failure.
		page++;
		loadActData();
	}
	// The most recent request; only its result is applied.
	LoadActivityTask currentTask;
	//加载任务类
	class LoadActivityTask extends BaseTask{
		// Copies taken on the main thread when the task is created.
		private final List<String> taskKey=new ArrayList<String>(key);
		private final List<String> taskValue=new ArrayList<String>(value);
		private GetActivityListResponse response;

		private LoadActivityTask() {}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api=new MyssxfApi(SportActActivity.this);
			// Returns OK whatever the response is; a null response is handled by the listener's
			// last branch.
			response=api.getActivityList(taskKey, taskValue);
			return TaskResult.OK;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	boolean isWaitData;
	LinearLayout llt_stick;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The bar shows once the first visible position is 2 or more, that is, once the list has
		// scrolled past its first two positions.
		if (firstVisibleItem>=2) {
			llt_stick.setVisibility(View.VISIBLE);
		}else{
			llt_stick.setVisibility(View.GONE);
		}
		// Example: with first item 15, 6 visible and 21 in total, 15 + 6 == 21, so the next page
		// is requested once.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& isCanLoadMore && isWaitData==false) {
			isWaitData=true;
			loadActMore();
		}
		// Passes the first visible position on to TimeLineListView.
		lv_act.setFirstItemIndex(firstVisibleItem);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//前3项为头布局
		int index=position-3;
		// Example: position 3 maps to act_list index 0. Header positions and any position beyond
		// the list are ignored.
		if (index<0 || index>=act_list.size()) {
			return;
		}
		Bundle bd=new Bundle();
		bd.putString("act_id", act_list.get(index).getAct_id());
		bd.putString("gender", act_list.get(index).getGender());
		startActivity(this, ActDetialActivity.class, bd,0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.rlt_project:
			if (sportList.size()<=0) {
				initProject();
			}
			selectSportDialog();
			break;
		case R.id.rlt_theme:
			selectThemeDialog();
			break;
		case R.id.rlt_sort:
			selectSortDialog();
			break;
		default:
			break;
		}
	}
	
	
	Dialog dialog3;
	LayoutInflater mInflater;
	MySportAdapter sAdapter;
	/**
	 * Keeps the last row tapped across openings of the dialog; it starts at 0, which is "All" when
	 * static data loaded.
	 */
	int sIndex=0;
	final void selectSportDialog(){
		dialog3=new Dialog(this);
        View dialog3View=mInflater.inflate(R.layout.dialog_user_select_sport, null);
        dialog3=DialogUtil.createChoiceDialog(this, dialog3View, dialog3,true);
        Button cancle=(Button) dialog3View.findViewById(R.id.btn_cancle);
        Button sure=(Button) dialog3View.findViewById(R.id.btn_sure);
        ListView lv=(ListView) dialog3View.findViewById(R.id.list_sport);
        sAdapter=new MySportAdapter(this,sportList);
        lv.setAdapter(sAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping only highlights a row; the filter changes only on confirm.
				sIndex=position;
				sAdapter.setIndex(position);
				sAdapter.notifyDataSetChanged();
			}
		});
        cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog3.dismiss();
			}
		});
        sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog3.dismiss();
				// Confirming sets the project filter, empties the list and reloads from page 1
				// with paging on.
				pro_id=sportList.get(sIndex).getId();
				act_list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				isCanLoadMore=true;
				loadActData();
			}
		});
	}
	
	Dialog dialog4;
	MySportAdapter sortAdapter;
	int sortIndex=0;
	List<SimpleItem> sortList=new ArrayList<SimpleItem>();
	final void selectSortDialog(){
		dialog4=new Dialog(this);
        // The sort dialog reuses the sport dialog's layout and adapter type, with its own list and
        // index.
        View dialog3View=mInflater.inflate(R.layout.dialog_user_select_sport, null);
        dialog4=DialogUtil.createChoiceDialog(this, dialog3View, dialog4,true);
        Button cancle=(Button) dialog3View.findViewById(R.id.btn_cancle);
        Button sure=(Button) dialog3View.findViewById(R.id.btn_sure);
        ListView lv=(ListView) dialog3View.findViewById(R.id.list_sport);
        sortAdapter=new MySportAdapter(this,sortList);
        lv.setAdapter(sortAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sortIndex=position;
				sortAdapter.setIndex(position);
				sortAdapter.notifyDataSetChanged();
			}
		});
        cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.dismiss();
			}
		});
        sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog4.dismiss();
				// sort gets the chosen row's index-based id; the list then reloads from page 1.
				sort=sortList.get(sortIndex).getId();
				act_list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				isCanLoadMore=true;
				loadActData();
			}
		});
	}
	MySportAdapter themeAdapter;
	int themeIndex=0;
	List<SimpleItem> themeList=new ArrayList<SimpleItem>();
	Dialog dialog5;
	final void selectThemeDialog(){
		dialog5=new Dialog(this);
        View dialog3View=mInflater.inflate(R.layout.dialog_user_select_sport, null);
        dialog5=DialogUtil.createChoiceDialog(this, dialog3View, dialog5,true);
        Button cancle=(Button) dialog3View.findViewById(R.id.btn_cancle);
        Button sure=(Button) dialog3View.findViewById(R.id.btn_sure);
        ListView lv=(ListView) dialog3View.findViewById(R.id.list_sport);
        themeAdapter=new MySportAdapter(this,themeList);
        lv.setAdapter(themeAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				themeIndex=position;
				themeAdapter.setIndex(position);
				themeAdapter.notifyDataSetChanged();
			}
		});
        cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog5.dismiss();
			}
		});
        sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog5.dismiss();
				// act_name gets the theme's index-based id.
				act_name=themeList.get(themeIndex).getId();
				// Like the other filters, confirming clears the list and reloads from page 1.
				act_list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				isCanLoadMore=true;
				loadActData();
			}
		});

	}

	@Override
	protected int setLayout() {
		return R.layout.activity_sport_act;
	}
}
