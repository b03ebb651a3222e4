/*
 * Shows a paged, filterable list of activities under two header rows, and opens the release screen
 * or an activity's detail screen on taps. Each load copies the current page and filter fields into
 * a LoadActTask. The shared listener accepts only the task saved in lastTask, then either replaces
 * or extends act_list and decides whether the loading footer and further paging are allowed.
 * Scrolling to the last row asks for the next page, guarded by isWaitData. The project, theme and
 * sort dialogs change pro_id, act_name or sort as soon as a row is tapped, and their confirm
 * button resets page to 1 and reloads.
 */
package com.talrolio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.activity.ActDetialActivity;
import com.talrolio.activity.ActReleaseActivity;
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

import common.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own filter bar clicks, to list scrolling for paging and the sticky bar, and to
 * list item clicks.
 */
public class FragmentSportAct extends Fragment implements OnClickListener,
		OnScrollListener, OnItemClickListener {
	// 活动列表
	TimeLineListView lv_act;
	/**
	 * Wraps lv_act to show an error with a refresh button when the first page fails; the refresh
	 * reloads with the current page value.
	 */
	EmptyLayout mEmptyAct;
	ActListAdapter adapter;
	// 获取活动列表
	GetActivityListResponse mGetActivityListResponse;
	/**
	 * Rows shown by adapter; cleared only when a successful response for page 1 arrives, otherwise
	 * each successful page is appended.
	 */
	List<GetActivityListData> act_list = new ArrayList<GetActivityListData>();
	/**
	 * Request parameter names and values, paired by index; rebuilt by loadActData just before each
	 * task copies them.
	 */
	List<String> key = new ArrayList<String>();
	List<String> value = new ArrayList<String>();
	/**
	 * One-based page number sent with each request; raised before a next-page load and lowered
	 * back if that load fails.
	 */
	int page = 1;
	/**
	 * Page size sent as count and used to judge whether another page may exist.
	 */
	int getActCount = 20;
	/**
	 * True only after a successful load filled every page so far, e.g. 40 rows once page 2 has
	 * arrived.
	 */
	boolean isCanLoadMore = false;
	LayoutInflater mInflater;
	/**
	 * Loading row placed under the list while more pages may exist; taken off at the start of each
	 * successful result.
	 */
	View footView;
	/**
	 * True from the start of a load until the newest task reports back; onScroll starts no next
	 * page while it is set.
	 */
	boolean isWaitData;
	/**
	 * Filter fields sent in every request; user_id, type and status are not changed anywhere in
	 * this class, so they go out empty.
	 */
	String user_id = "";
	String type = "";
	String pro_id = "";
	String act_name = "";
	/**
	 * Filled from AppUtils.getLocation on each load when a location is available; otherwise the
	 * previous values, initially empty, are sent.
	 */
	String latitude = "";
	String longitude = "";
	String sort = "";
	String status = "";
	/**
	 * Second copy of the filter bar, shown over the list only once the list has scrolled down.
	 */
	LinearLayout llt_stick;

	// 3个分类选项栏
	RelativeLayout rlt_project, rlt_theme, rlt_sort;

	String str_project = "";
	String str_theme = "";
	String str_sort = "";

	Context mContext;

	boolean isLoadSuccess = false;

	// The most recently started load; results from older loads are ignored.
	LoadActTask lastTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View lv = inflater.inflate(R.layout.fragment_sport_act, container,
				false);
		// Kept so the select dialogs can inflate their layouts later.
		mInflater = inflater;
		return lv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		initView();
		// Starts page 1 with all filters empty.
		loadActData();
		initDialogData();
		initProject();
	}

	private void initView() {
		lv_act = (TimeLineListView) getView().findViewById(R.id.lv_act);
		llt_stick = (LinearLayout) getView().findViewById(R.id.llt_stick);
		// 3个选择栏
		rlt_sort = (RelativeLayout) getView().findViewById(R.id.rlt_sort);
		rlt_theme = (RelativeLayout) getView().findViewById(R.id.rlt_theme);
		rlt_project = (RelativeLayout) getView().findViewById(R.id.rlt_project);

		rlt_sort.setOnClickListener(this);
		rlt_theme.setOnClickListener(this);
		rlt_project.setOnClickListener(this);

		// Labels on the fragment's own bar that the dialogs update with the chosen row's name.
		tv_project = (TextView) getView().findViewById(R.id.tv_project);
		tv_theme = (TextView) getView().findViewById(R.id.tv_theme);
		tv_sort = (TextView) getView().findViewById(R.id.tv_sort);

		// header_act holds the two release entries and header_stick a second set of filter cells;
		// both are inflated without a parent.
		View header_act = LayoutInflater.from(mContext).inflate(
				R.layout.sport_act_header, null);
		View header_stick = LayoutInflater.from(mContext).inflate(
				R.layout.sport_act_stick, null);
		// Headers are added before setAdapter, which older ListView versions require.
		lv_act.addHeaderView(header_act);
		lv_act.addHeaderView(header_stick);

		setHeaderListener(header_act, header_stick);

		adapter = new ActListAdapter(mContext, act_list);
		lv_act.setAdapter(adapter);

		lv_act.setOnScrollListener(this);
		lv_act.setOnItemClickListener(this);

		// Inflated once and then added or removed by the result listener as paging allows.
		footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view,
				null);

		// Its refresh button reloads using whatever page value is current.
		mEmptyAct = new EmptyLayout(mContext, lv_act);
		mEmptyAct.setRefreshButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadActData();
			}
		});
	}

	// 初始化主题和排序的数据
	void initDialogData() {
		String str_theme[] = mContext.getResources().getStringArray(
				R.array.act_theme);
		String str_sort[] = mContext.getResources().getStringArray(
				R.array.act_sort);
		// Each id is the row's array index as text, e.g. the third theme gets "2"; the theme
		// dialog sends that id as act_name and the sort dialog sends it as sort.
		for (int i = 0; i < str_theme.length; i++) {
			SimpleItem item = new SimpleItem();
			item.setName(str_theme[i]);
			item.setId(i + "");
			item.setSelect(false);
			themeList.add(item);
		}
		for (int i = 0; i < str_sort.length; i++) {
			SimpleItem item = new SimpleItem();
			item.setName(str_sort[i]);
			item.setId(i + "");
			item.setSelect(false);
			sortList.add(item);
		}
	}

	// 初始化项目信息
	final void initProject() {
		// With no static data the lists stay empty, and the project click handlers call this again
		// before opening the dialog.
		GetStaticData data = AppUtils.getStaticData(mContext);
		if (data != null) {
			project.clear();
			project.addAll(data.getProject());

			// sportList is appended to and never cleared here, so callers only rerun this while it
			// is empty; the leading 全部 row has an empty id, so picking it sends an empty pro_id.
			SimpleItem item0 = new SimpleItem();
			item0.setName("全部");
			item0.setId("");
			item0.setSelect(false);
			sportList.add(item0);

			for (int i = 0; i < project.size(); i++) {
				SimpleItem item = new SimpleItem();
				item.setName(project.get(i).getPro_name());
				item.setId(project.get(i).getPro_id());
				item.setSelect(false);
				sportList.add(item);
			}
		}
	}

	/**
	 * Wires the header rows: both entries in header_act open ActReleaseActivity, and the filter
	 * cells in header_stick open the same dialogs as the fragment's own bar.
	 */
	void setHeaderListener(View head_act, View head_stick) {
		LinearLayout rlt_act = (LinearLayout) head_act
				.findViewById(R.id.rlt_act);
		LinearLayout rlt_publish = (LinearLayout) head_act
				.findViewById(R.id.rlt_publish);

		RelativeLayout rlt_stick_sort = (RelativeLayout) head_stick
				.findViewById(R.id.rlt_sort);
		RelativeLayout rlt_stick_theme = (RelativeLayout) head_stick
				.findViewById(R.id.rlt_theme);
		RelativeLayout rlt_stick_project = (RelativeLayout) head_stick
				.findViewById(R.id.rlt_project);

		rlt_act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActReleaseActivity.class);
				FragmentSportAct.this.startActivity(i);

			}
		});

		rlt_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActReleaseActivity.class);
				FragmentSportAct.this.startActivity(i);
			}
		});

		rlt_stick_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSortDialog();
			}
		});

		rlt_stick_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectThemeDialog();
			}
		});

		rlt_stick_project.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries building the project list when static data was missing earlier.
				if (sportList.size() <= 0) {
					initProject();
				}
				selectSportDialog();
			}
		});

	}

	/**
	 * Replaces key with the given names in order; setValue must get the values in the same order,
	 * since the two lists are paired by index.
	 */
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

	/**
	 * Each call sends the current page and filter fields. The task copies key and value when it is
	 * created, so both must keep the same order.
	 */
	void loadActData() {
		// When getLocation returns null, the latitude and longitude from the last successful read
		// are kept.
		if (AppUtils.getLocation(mContext) != null) {
			latitude = AppUtils.getLocation(mContext).getLatitude() + "";
			longitude = AppUtils.getLocation(mContext).getLongitude() + "";
		}
		setKey("page", "count", "user_id", "type", "pro_id", "act_name",
				"sort", "latitude", "longitude", "status");
		setValue(page + "", getActCount + "", user_id, type, pro_id, act_name,
				sort, latitude, longitude, status);
		// The task copies key and value in its field initialisers, so it must be built after
		// setKey and setValue; saving it in lastTask makes any earlier pending task's result be
		// dropped.
		LoadActTask task = new LoadActTask();
		lastTask = task;
		// No next page is asked for while this request is pending.
		isWaitData = true;
		task.setListener(listener);
		task.execute();
	}

	/**
	 * Asks for the next page with the current filters; a failed result steps page back down.
	 */
	void loadActMore() {
		page++;
		loadActData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs the activity-list request off the UI thread and always reports TaskResult.OK, so the
	 * listener judges success from the response itself.
	 */
	class LoadActTask extends BaseTask {
		// Each task keeps its own copy of the request fields and its own response.
		List<String> taskKey = new ArrayList<String>(key);
		List<String> taskValue = new ArrayList<String>(value);
		GetActivityListResponse taskResponse;

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi api = new MyssxfApi(mContext);
			taskResponse = api.getActivityList(taskKey, taskValue);
			return TaskResult.OK;
		}
	}

	/**
	 * Applies the newest load's response to the list, footer and error view; paging uses page and
	 * getActCount as they are when the result arrives.
	 */
	private TaskListener listener = new TaskListener() {

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// A dropped result leaves isWaitData set, so scrolling waits for the newest task.
			if (task != lastTask) {
				return;
			}
			mGetActivityListResponse = ((LoadActTask) task).taskResponse;
			// Cleared before the success check so a failed next page can be retried by scrolling
			// again.
			isWaitData = false;
			boolean success = mGetActivityListResponse.isSuccessful();
			if (success) {
				// Page 1 means a fresh list, for example after a filter change, so old rows are
				// cleared; later pages are appended.
				if (page == 1) {
					lv_act.removeFooterView(footView);
					mEmptyAct.dismiss();
					act_list.clear();
				} else {
					lv_act.removeFooterView(footView);
				}
				if (mGetActivityListResponse.getData() != null) {
					act_list.addAll(mGetActivityListResponse.getData());
				}

				// A short page means no more data: with getActCount 20, page 2 and 35 rows in
				// total gives 35 < 40, so paging stops; 40 rows re-adds the footer and allows page
				// 3.
				if (act_list.size() < page * getActCount) {

					isCanLoadMore = false;
				} else {
					lv_act.addFooterView(footView);
					isCanLoadMore = true;
				}
				isLoadSuccess = true;
				adapter.notifyDataSetChanged();

			} else {

				// A first-page failure shows the error view with its refresh button; a later-page
				// failure only shows a toast and steps page back, so the next scroll asks for the
				// same page again.
				if (page == 1) {
					mEmptyAct.showError();
					mEmptyAct.setErrorMessage(mGetActivityListResponse
							.getError().getErrstr());
				} else {
					page--;
					Toast.makeText(mContext, mGetActivityListResponse
							.getError().getErrstr(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the first visible position reaches 2 the sticky filter bar is shown; above that it
		// is hidden.
		if (firstVisibleItem >= 2) {
			llt_stick.setVisibility(View.VISIBLE);
		} else {
			llt_stick.setVisibility(View.GONE);
		}
		// 若数据可继续翻页
		if (visibleItemCount + firstVisibleItem == totalItemCount
				&& isCanLoadMore) {
			// Runs when the last row is in view and more pages are allowed; setting isWaitData
			// keeps repeated scroll callbacks from starting a second next-page load.
			if (!isWaitData) {
				isWaitData = true;
				loadActMore();
			}
		}
		lv_act.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent i = new Intent(getActivity(), ActDetialActivity.class);
		// List position 3 maps to act_list index 0; positions that fall outside act_list after
		// that shift of 3 are ignored.
		if (arg2 - 3 < 0 || arg2 - 3 >= act_list.size()) {
			return;
		}
		i.putExtra("act_id", act_list.get(arg2 - 3).getAct_id());
		i.putExtra("gender", act_list.get(arg2 - 3).getGender());
		mContext.startActivity(i);
	}

	/**
	 * Each holds the dialog most recently shown by its select method; a new one is made on every
	 * open.
	 */
	Dialog dialog3;
	Dialog dialog4;
	Dialog dialog5;

	MySportAdapter sAdapter;
	List<SimpleItem> sportList = new ArrayList<SimpleItem>();
	private List<ProjectBean> project = new ArrayList<ProjectBean>();

	TextView tv_project;
	TextView tv_theme;
	TextView tv_sort;

	/**
	 * Index of the selected row in sportList, sortList and themeList; all start at 0, so the first
	 * tap clears item 0's flag before setting the new one.
	 */
	int sIndex = 0;
	int sortIndex = 0;
	int themeIndex = 0;

	MySportAdapter sortAdapter;
	List<SimpleItem> sortList = new ArrayList<SimpleItem>();

	MySportAdapter themeAdapter;
	List<SimpleItem> themeList = new ArrayList<SimpleItem>();

	/**
	 * Handles the fragment's own filter bar; the matching cells in header_stick are wired in
	 * setHeaderListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 请选择适合自己的体育项目
		case R.id.rlt_project:
			// Same retry as the project cell in header_stick.
			if (sportList.size() <= 0) {
				initProject();
			}
			selectSportDialog();

			break;

		// 选择主题
		case R.id.rlt_theme:
			selectThemeDialog();
			break;

		// 选择排序
		case R.id.rlt_sort:
			selectSortDialog();
			break;

		default:
			break;
		}
	}

	// 选择运动信息
	final void selectSportDialog() {
		// DialogUtil returns the dialog that is actually shown, and that returned one is what the
		// buttons dismiss.
		dialog3 = new Dialog(mContext);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		dialog3 = DialogUtil.showDialog(mContext, view, dialog3, true);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list_sport = (ListView) view.findViewById(R.id.list_sport);

		// A new adapter is built on each open over the same sportList, so select flags from
		// earlier picks carry over.
		sAdapter = new MySportAdapter(mContext, sportList);
		list_sport.setAdapter(sAdapter);
		list_sport
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A tap changes pro_id and the bar label at once; cancel only closes the
						// dialog, so the pick still goes out with the next load.
						sportList.get(sIndex).setSelect(false);
						sportList.get(arg2).setSelect(true);
						sAdapter.notifyDataSetChanged();
						sIndex = arg2;
						pro_id = sportList.get(arg2).getId();
						tv_project.setText(sportList.get(arg2).getName());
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
				dialog3.dismiss();
				// Resetting page to 1 makes the result replace act_list instead of being appended
				// to it.
				page = 1;
				loadActData();
			}
		});
	}

	// 选择排序
	final void selectSortDialog() {
		dialog4 = new Dialog(mContext);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		dialog4 = DialogUtil.showDialog(mContext, view, dialog4, true);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list_sport = (ListView) view.findViewById(R.id.list_sport);

		sortAdapter = new MySportAdapter(mContext, sortList);
		list_sport.setAdapter(sortAdapter);
		list_sport.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sortList.get(sortIndex).setSelect(false);
				sortList.get(arg2).setSelect(true);
				sortAdapter.notifyDataSetChanged();
				sortIndex = arg2;
				// Stores the row's index id as the sort value sent with the next load.
				sort = sortList.get(arg2).getId();
				tv_sort.setText(sortList.get(arg2).getName());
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
				dialog4.dismiss();
				// Same confirm flow as the project dialog: page 1, then reload.
				page = 1;
				loadActData();
			}
		});
	}

	// 选择主题
	final void selectThemeDialog() {
		dialog5 = new Dialog(mContext);
		View view = mInflater.inflate(R.layout.dialog_user_select_sport, null);
		dialog5 = DialogUtil.showDialog(mContext, view, dialog5, true);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		ListView list_sport = (ListView) view.findViewById(R.id.list_sport);

		themeAdapter = new MySportAdapter(mContext, themeList);
		list_sport.setAdapter(themeAdapter);
		list_sport.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				themeList.get(themeIndex).setSelect(false);
				themeList.get(arg2).setSelect(true);
				themeAdapter.notifyDataSetChanged();
				themeIndex = arg2;
				// The theme row's index id is sent as act_name.
				act_name = themeList.get(arg2).getId();
				tv_theme.setText(themeList.get(arg2).getName());
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog5.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog5.dismiss();
				// Same confirm flow as the other two dialogs.
				page = 1;
				loadActData();
			}
		});

	}

}
