/*
 * Shows a paged list of courses that can be filtered by area, course category and date, loaded in
 * the background and rendered through a timeline list view. initView finds the views, builds the
 * filter lists in initList and starts the first load. loadClass packs the current filters and page
 * into parallel key and value lists, then starts a CourseLoadTask that copies them.
 * CourseTaskListener applies a result only if its task is still the latest one: page 1 replaces
 * the list and later pages append. Three drop-down panels share one dimmed overlay, and at most
 * one panel is open at a time.
 */
package com.talrolio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.ListViewAdapter;
import com.talrolio.adapter.RecommendCourseAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LocationData;
import com.talrolio.data.RecommendCourseData;
import com.talrolio.data.RecommendCourseResponse;
import com.talrolio.data.RegionsBean;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.EmptyLayoutTest;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import common.DateUtil;

/**
 * 课程列表
 */
public class CourseListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Built over course_list, so a change to that list shows up only after notifyDataSetChanged.
	 */
	RecommendCourseAdapter adapter;
	TimeLineListView lv_class;
	RecommendCourseResponse mRecommendCourseResponse;
	/**
	 * Set after each good response when the page came back full, and read by onScroll to decide
	 * whether to request the next page.
	 */
	boolean isCanLoadMore = false;
	/**
	 * The page number sent with the next request; pull refresh, the retry button and every filter
	 * change reset it to 1.
	 */
	int page = 1;
	/**
	 * Page size, and also the threshold for a full page: a response with at least this many items
	 * allows loading more.
	 */
	int count = 10;
	List<RecommendCourseData> course_list = new ArrayList<RecommendCourseData>();
	Context mContext;
	View footView;
	/**
	 * True from the moment a scroll-triggered load starts until the current task's result arrives,
	 * so hitting the bottom repeatedly does not queue extra pages.
	 */
	boolean isWaitData;
	/**
	 * Left empty when no location is known; then both coordinates go to the request as empty
	 * strings.
	 */
	String longitude = "";
	String latitude = "";
	private Titlebar mTitlebar = null;
	/** 请求时附带的参数 */
	List<String> key = new ArrayList<String>();
	/**
	 * Paired with key by index, so entry i of value is the value of parameter key i.
	 */
	List<String> value = new ArrayList<String>();
	EmptyLayoutTest mEmptyLayoutTest;

	@Override
	protected int setLayout() {
		return R.layout.activity_course_list;
	}

	@Override
	protected void findView() {
		mContext = this;
		initView();
	}

	GetIndexResponse mGetIndexResponse;

	private void initView() {
		// Every view used by initList must be found first, because initList writes to tv_quyu and
		// calls notifyDataSetChanged on the panel adapters.
		lv_class = (TimeLineListView) getViewById(R.id.lv_class);
		mTitlebar = (Titlebar) getViewById(R.id.titlebar);

		mEmptyLayoutTest = (EmptyLayoutTest) getViewById(R.id.mEmptyLayoutTest);
		mEmptyLayoutTest.setView(lv_class);
		mEmptyLayoutTest
				.setRefreshButtonListener(new RefreshButtonListener(this));

		adapter = new RecommendCourseAdapter(mContext, course_list, 1);

		lv_class.setAdapter(adapter);
		lv_class.setOnScrollListener(this);
		lv_class.setOnItemClickListener(this);
		lv_class.setonRefreshListener(new PullRefreshListener(this));

		footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view,
				null);

		/** 筛选 **/
		rlt_time = (RelativeLayout) getViewById(R.id.rlt_time);
		rlt_quyu = (RelativeLayout) getViewById(R.id.rlt_quyu);
		rlt_categories = (RelativeLayout) getViewById(R.id.rlt_categories);
		tv_category = (TextView) getViewById(R.id.tv_category);
		tv_time = (TextView) getViewById(R.id.tv_time);
		tv_quyu = (TextView) getViewById(R.id.tv_quyu);
		back_50off = (ImageView) getViewById(R.id.back_50off);
		screen_layout = (RelativeLayout) getViewById(R.id.screen_layout);
		pop_list_area = (ListView) getViewById(R.id.pop_list_area);
		pop_list_time = (ListView) getViewById(R.id.pop_list_time);
		pop_list_categories = (ListView) getViewById(R.id.pop_list_categories);
		jiantou1 = (ImageView) getViewById(R.id.jiantou1);
		jiantou2 = (ImageView) getViewById(R.id.jiantou2);
		jiantou3 = (ImageView) getViewById(R.id.jiantou3);
		rlt_categories.setOnClickListener(this);
		rlt_quyu.setOnClickListener(this);
		rlt_time.setOnClickListener(this);

		aAdapter = new ListViewAdapter(mContext, areaList);
		pop_list_area.setAdapter(aAdapter);
		cAdapter = new ListViewAdapter(mContext, categoriesList);
		pop_list_categories.setAdapter(cAdapter);
		tAdapter = new ListViewAdapter(mContext, timeList);
		pop_list_time.setAdapter(tAdapter);
		// The hour is taken from server time, not device time, so the default date follows the
		// server clock.
		String currentHour = DateUtil
				.format(AppUtils.getServerTime(mContext), "H");
		long currentDate = AppUtils.getServerTime(mContext);
		try {
			// 20点以后默认显示第二天
			if (Integer.valueOf(currentHour) >= 20) {
				// 24 * 3600 is treated as one day, which matches a time value in seconds, as the
				// date list in initList also assumes.
				currentDate = AppUtils.getServerTime(mContext)
						+ (long) 24 * 3600;
				isNextday = true;
			}
		} catch (Exception e) {

		}
		// date is the request value and the label text is the display form of the same day.
		date = DateUtil.format(currentDate, "yyyy-MM-dd");
		tv_time.setText(DateUtil.format(currentDate, "M月dd日"));
		// Must run after the hour check above, because initList reads isNextday to choose which of
		// the seven dates is selected.
		initList();
		setListener();
		if (AppUtils.getLocation(mContext) != null) {
			longitude = AppUtils.getLocation(mContext).getLongitude() + "";
			latitude = AppUtils.getLocation(mContext).getLatitude() + "";
		}
		loadClass();
	}

	/**
	 * 加载健身课
	 */
	void loadClass() {

		// Parameter order here must match the order of values below; the two lists are paired only
		// by position.
		setKey("page", "count", "category_id", "city_id", "region_id", "date",
				"longitude", "latitude");
		setValue(page + "", count + "", category_id, city_id, region_id, date,
				longitude, latitude);
		// Recording the task as current makes results of older tasks be dropped in onPostExecute.
		CourseLoadTask task = new CourseLoadTask();
		mCurrentTask = task;
		task.setListener(listener);
		task.execute();
	}

	/**
	 * 加载更多课程
	 */
	void loadClassMore() {
		// If this page fails, onPostExecute undoes the increment so the next scroll asks for the
		// same page again.
		page++;
		loadClass();
	}

	/** Activity数据处理异步任务类 */
	class CourseLoadTask extends BaseTask {
		/**
		 * Copies are made when the task is constructed, so a later setKey or setValue call for a
		 * newer request can't change what this task sends.
		 */
		final List<String> mKey = new ArrayList<String>(key);
		final List<String> mValue = new ArrayList<String>(value);
		RecommendCourseResponse mResponse;

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(mContext);
			// Always reports OK; failure is signalled only by a null or bad response, which the
			// listener checks.
			mResponse = api.getCourseList(mKey, mValue);
			return TaskResult.OK;
		}
	}

	CourseLoadTask mCurrentTask;

	/** 回调接口 */
	private TaskListener listener = new CourseTaskListener(this);

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row. Example: first 5, 6 visible, 11 total
		// gives 5 + 6 = 11, so the next page loads once.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& isCanLoadMore && !isWaitData) {
			isWaitData = true;
			loadClassMore();
		}
		// Passes the top row index to the timeline list on every scroll event, whether or not a
		// page loads.
		lv_class.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private RelativeLayout rlt_time, rlt_quyu, rlt_categories;
	private ImageView back_50off;
	RelativeLayout screen_layout;
	/** 区域、时间、类型 **/
	ListView pop_list_area, pop_list_categories, pop_list_time;
	TextView tv_category, tv_time, tv_quyu;
	ImageView jiantou1, jiantou2, jiantou3;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_quyu:
			screen_layout.setVisibility(View.VISIBLE);
			// Sizes the dimming overlay to the list's current height so it covers only the list
			// area below the filter bar.
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, lv_class
							.getHeight()));
			tv_quyu.setTextColor(getResources().getColor(R.color.title_color));
			tv_category.setTextColor(getResources().getColor(R.color.color_63));
			tv_time.setTextColor(getResources().getColor(R.color.color_63));
			// The other two panels are closed first so that only one panel is ever open.
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
			}
			if (isShowT) {
				animOut(pop_list_time, jiantou3);
				isShowT = false;
			}

			// A second tap on the same header closes its panel and hides the whole filter layer;
			// the first tap opens it.
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;
				setBack();
				screen_layout.setVisibility(View.GONE);
			} else {
				animIn(pop_list_area, jiantou2);
				isShowA = true;
			}
			break;
		case R.id.rlt_categories:
			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, lv_class
							.getHeight()));
			tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
			tv_time.setTextColor(getResources().getColor(R.color.color_63));
			tv_category
					.setTextColor(getResources().getColor(R.color.title_color));
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;
			}
			if (isShowT) {
				animOut(pop_list_time, jiantou3);
				isShowT = false;
			}
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
				setBack();
				screen_layout.setVisibility(View.GONE);
			} else {
				animIn(pop_list_categories, jiantou1);
				isShowC = true;
			}
			break;
		case R.id.rlt_time:

			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, lv_class
							.getHeight()));
			tv_time.setTextColor(getResources().getColor(R.color.title_color));
			tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
			tv_category.setTextColor(getResources().getColor(R.color.color_63));
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
			}
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;
			}
			if (isShowT) {
				animOut(pop_list_time, jiantou3);
				isShowT = false;

				setBack();
				screen_layout.setVisibility(View.GONE);
			} else {
				animIn(pop_list_time, jiantou3);
				isShowT = true;
			}

			break;
		// Tapping the dimmed area closes whichever panel is open and hides the filter layer
		// without changing any filter.
		case R.id.back_50off:
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
			}
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;
			}
			if (isShowT) {
				animOut(pop_list_time, jiantou3);
				isShowT = false;
			}
			setBack();
			screen_layout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Returns all three headers to the normal text colour and downward arrow.
	 */
	void setBack() {
		tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
		tv_category.setTextColor(getResources().getColor(R.color.color_63));
		tv_time.setTextColor(getResources().getColor(R.color.color_63));
		jiantou1.setImageResource(R.drawable.direction_down_nor);
		jiantou2.setImageResource(R.drawable.direction_down_nor);
		jiantou3.setImageResource(R.drawable.direction_down_nor);
	}

	private Animation scaleAnimation = null;
	private Animation alphaAnimation = null;
	boolean isShowA = false;
	boolean isShowT = false;
	boolean isShowC = false;

	/**
	 * jiantou1, jiantou2 and jiantou3 belong to the category, area and time panels; callers must
	 * pass the arrow that matches the list.
	 */
	void animIn(final ListView lv, final ImageView iv) {
		lv.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_anim_in);
		lv.startAnimation(scaleAnimation);
		// The arrow flips up when the scale-in animation starts; the list was made visible above
		// so the animation can be seen.
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv.setImageResource(R.drawable.direction_up_pre);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 显示遮罩层
		alphaAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in);
		back_50off.startAnimation(alphaAnimation);
	}

	/**
	 * The list stays visible while it animates out and is hidden only when the animation ends.
	 */
	void animOut(final ListView lv, final ImageView iv) {
		scaleAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_anim_out);
		lv.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The arrow is reset here as well as in setBack, so it ends pointing down even
				// when animOut is called without setBack.
				lv.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.direction_down_nor);
			}
		});
		// 收回遮罩层
		alphaAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out);
		back_50off.startAnimation(alphaAnimation);
	}

	ListViewAdapter tAdapter, cAdapter, aAdapter;

	/**
	 * Starts as "0", the id given to the whole-city entry in initList, so that entry is selected
	 * at start when a current city exists.
	 */
	String region_id = "0";
	/**
	 * Starts equal to the id of the "所有" category entry that initList puts first.
	 */
	String category_id = "";
	private String city_id = "";
	String date = "";
	List<SimpleItem> categoriesList = new ArrayList<SimpleItem>();
	List<SimpleItem> areaList = new ArrayList<SimpleItem>();
	List<SimpleItem> timeList = new ArrayList<SimpleItem>();
	List<CategoriesBean> cgList = new ArrayList<CategoriesBean>();
	GetStaticData mGetStaticData;
	boolean isNextday = false;
	boolean isLoadSuccess = false;
	boolean isAllFirst = false;
	boolean isPushFirst = false;

	/**
	 * 根据城市名称查找城市ID
	 * 
	 * @param str
	 */
	String getCityId(String str) {
		// Scans every city in the static data. Returns an empty string when str is null, the data
		// is missing or no city name is contained in str.
		String id = "";
		if (str != null) {
			mGetStaticData = AppUtils.getStaticData(mContext);
			final List<CitiesBean> cities = new ArrayList<CitiesBean>();
			cities.clear();
			if (mGetStaticData != null
					&& mGetStaticData.getCities().size() > 0) {
				cities.addAll(mGetStaticData.getCities());
				for (int i = 0; i < cities.size(); i++) {
					// A contains test with no break, so when str contains several city names the
					// last matching city in the list wins.
					if (str.contains(cities.get(i).getCity_name())) {
						id = cities.get(i).getCity_id();
					}
				}
			}
		}
		// Guards against a city whose id is null, so callers always receive a non-null string.
		if (id == null) {
			id = "";
		}
		return id;
	}

	/** 设置监听事件 **/
	private void setListener() {
		back_50off.setOnClickListener(this);
		pop_list_area.setOnItemClickListener(new AreaItemClickListener(this));
		pop_list_categories
				.setOnItemClickListener(new CategoryItemClickListener(this));
		pop_list_time.setOnItemClickListener(new TimeItemClickListener(this));
	}

	/**
	 * Fills the three panel lists: categories from the index response, areas from the current city
	 * or the default areas, and seven dates from server time.
	 */
	private void initList() {
		mGetIndexResponse = AppUtils.getIndexResponse(mContext);
		if (mGetIndexResponse != null
				&& mGetIndexResponse.getData().getMoncard_categories().size() > 0) {
			// The list from the index response replaces the empty default; if the response is
			// missing or has no categories, only the "所有" entry is shown.
			cgList = mGetIndexResponse.getData().getMoncard_categories();
		}
		SimpleItem itemAll = new SimpleItem();
		itemAll.setId("");
		itemAll.setName("所有");
		// The "所有" entry always comes first, before any category from the response.
		categoriesList.add(itemAll);
		if (cgList.size() > 0) {
			for (int i = 0; i < cgList.size(); i++) {
				SimpleItem item = new SimpleItem();
				item.setId(cgList.get(i).getCategory_id());
				item.setName(cgList.get(i).getCategory_name());
				item.setSelect(false);
				categoriesList.add(item);
			}
		}
		LocationData ld = AppUtils.getLocation(mContext);
		areaList.clear();
		CitiesBean cb = AppUtils.getCurrentCity(mContext);
		// With a current city, its id and its regions are used, with a whole-city entry of id "0"
		// placed first.
		if (cb != null) {
			city_id = cb.getCity_id();
			SimpleItem allItem = new SimpleItem();
			allItem.setId("0");
			allItem.setName("全城");
			allItem.setSelect(true);
			areaList.add(allItem);
			for (int i = 0; i < cb.getRegions().size(); i++) {
				SimpleItem item = new SimpleItem();
				item.setId(((RegionsBean) cb.getRegions().get(i)).getRegion_id());
				item.setName(((RegionsBean) cb.getRegions().get(i)).getRegion_name());
				item.setSelect(false);
				areaList.add(item);
			}
		} else {
			// Without a current city, the default areas are used and the city id is looked up by
			// name, from the location's city name or else the fixed name below.
			if (AppUtils.getDefaultAreas(mContext).size() > 0) {
				areaList.addAll(AppUtils.getDefaultAreas(mContext));
			}
			String str = "广州";
			if (ld != null) {
				if (ld.getCityName() != null) {
					str = ld.getCityName();
				}
			}
			city_id = getCityId(str);
		}

		// Marks the entry whose id equals region_id as selected and shows its name in the header.
		// If none matches, nothing is selected; an empty region_id selects the first entry.
		if (areaList.size() > 0) {
			if (region_id != null) {
				if (!region_id.equals("")) {
					for (int i = 0; i < areaList.size(); i++) {
						if (areaList.get(i).getId().equals(region_id)) {
							areaList.get(i).setSelect(true);
							tv_quyu.setText(areaList.get(i).getName());
						} else {
							areaList.get(i).setSelect(false);
						}
					}
				} else {
					areaList.get(0).setSelect(true);
				}
			} else {
				areaList.get(0).setSelect(true);
			}
		}
		aAdapter.notifyDataSetChanged();
		long currentDate = AppUtils.getServerTime(mContext);
		// Builds today plus the next six days. Each id is the request value and each name is the
		// label.
		for (int i = 0; i < 7; i++) {
			SimpleItem item = new SimpleItem();
			item.setName(DateUtil.format(currentDate, "M月dd日"));
			item.setId(DateUtil.format(currentDate, "yyyy-MM-dd"));
			// Index 1 is selected after 20:00, because initView then moved the default date to the
			// next day.
			if (i == (isNextday ? 1 : 0)) {
				item.setSelect(true);
			} else {
				item.setSelect(false);
			}
			timeList.add(item);
			currentDate = currentDate + 24 * 3600;
		}
		tAdapter.notifyDataSetChanged();
	}

	/** 初始化请求参数容器数据 key为键值 ；value为对应的值 */
	void setKey(String... param) {
		// Replaces the whole key list on each call, so keys from an earlier request never remain.
		key.clear();
		for (int i = 0; i < param.length; i++) {
			key.add(param[i]);
		}
	}

	/**
	 * Replaces the value list; the caller must pass values in the same order as the keys.
	 */
	void setValue(String... param) {
		value.clear();
		for (int i = 0; i < param.length; i++) {
			value.add(param[i]);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The title bar's left button closes the screen with a slide-out transition.
		mTitlebar.setLeftClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			
		});
	}


	static class RefreshButtonListener implements EmptyLayoutTest.EmptyLayoutTestRefreshListener {
		final CourseListActivity a;

		RefreshButtonListener(CourseListActivity a) {
			this.a = a;
		}

		@Override
		public void onRefreshButton() {
			// The retry button on the error view reloads from the first page with the current
			// filters.
			a.page = 1;
			a.loadClass();
		}
	}

	static class PullRefreshListener implements TimeLineListView.OnRefreshListener {
		final CourseListActivity a;

		PullRefreshListener(CourseListActivity a) {
			this.a = a;
		}

		@Override
		public void onRefresh() {
			// Pull to refresh reloads page 1; onPostExecute then clears the list before adding the
			// result.
			a.page = 1;
			a.loadClass();
		}
	}

	/** 一页课程：第一页替换列表，满页时可继续加载 */
	static class CourseTaskListener implements TaskListener {
		final CourseListActivity a;

		CourseTaskListener(CourseListActivity a) {
			this.a = a;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			// The full loading view is shown only when the list is empty, so a refresh over
			// existing courses keeps them on screen.
			if (a.page == 1 && a.course_list.isEmpty()) {
				a.mEmptyLayoutTest.showLoading();
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Results from a task replaced by a newer loadClass are ignored, which keeps older
			// responses from mixing with the current filters.
			if (task != a.mCurrentTask) {
				return;
			}
			// Clearing these here ends both the scroll-load lock and the pull-refresh state,
			// whether the load succeeded or not.
			a.isWaitData = false;
			a.lv_class.onRefreshComplete();
			RecommendCourseResponse response = ((CourseLoadTask) task).mResponse;
			// A response counts as good only if it exists, its status equals "0000" and it carries
			// data.
			if (response == null || !"0000".equals(response.getStatus()) || response.getData() == null) {
				// A failed first page shows the error view; a failed later page only rolls back
				// the page number and keeps the shown list.
				if (a.page == 1) {
					a.mEmptyLayoutTest.showError();
				} else {
					// Example: a failed load of page 3 sets page back to 2, so the next scroll
					// asks for page 3 again.
					a.page--;
				}
				return;
			}
			// Page 1 replaces the list, which covers refreshes and filter changes; later pages
			// append.
			if (a.page == 1) {
				a.course_list.clear();
			}
			a.course_list.addAll(response.getData());
			// Example: with count 10, a page of 10 items allows another load, while a page of 7
			// ends paging and removes the footer.
			a.isCanLoadMore = response.getData().size() >= a.count;
			// The footer count check keeps the loading footer from being added twice.
			if (a.isCanLoadMore && a.lv_class.getFooterViewsCount() == 0) {
				a.lv_class.addFooterView(a.footView);
			} else if (!a.isCanLoadMore) {
				a.lv_class.removeFooterView(a.footView);
			}
			a.adapter.notifyDataSetChanged();
			// An empty result on page 1 shows the empty view instead of a blank list.
			if (a.course_list.isEmpty()) {
				a.mEmptyLayoutTest.showEmpty();
			} else {
				a.mEmptyLayoutTest.showView();
			}
		}
	}

	static class AreaItemClickListener implements AdapterView.OnItemClickListener {
		final CourseListActivity a;

		AreaItemClickListener(CourseListActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Marks only the tapped area as selected, so the adapter shows a single choice.
			for (int i = 0; i < a.areaList.size(); i++) {
				a.areaList.get(i).setSelect(i == position);
			}
			a.aAdapter.notifyDataSetChanged();
			// The id of the tapped entry becomes the region_id sent with the new request.
			a.region_id = a.areaList.get(position).getId();
			a.tv_quyu.setText(a.areaList.get(position).getName());
			// Filter changes restart at page 1 before loading, so the result replaces the list
			// rather than being appended.
			a.page = 1;
			a.loadClass();
			// Closes the panel and hides the filter layer after the request has been started.
			a.animOut(a.pop_list_area, a.jiantou2);
			a.isShowA = false;
			a.setBack();
			a.screen_layout.setVisibility(View.GONE);
		}
	}

	static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
		final CourseListActivity a;

		CategoryItemClickListener(CourseListActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < a.categoriesList.size(); i++) {
				a.categoriesList.get(i).setSelect(i == position);
			}
			a.cAdapter.notifyDataSetChanged();
			// The tapped category's id becomes the next request's category_id; "所有" has an empty
			// id.
			a.category_id = a.categoriesList.get(position).getId();
			a.tv_category.setText(a.categoriesList.get(position).getName());
			a.page = 1;
			a.loadClass();
			a.animOut(a.pop_list_categories, a.jiantou1);
			a.isShowC = false;
			a.setBack();
			a.screen_layout.setVisibility(View.GONE);
		}
	}

	static class TimeItemClickListener implements AdapterView.OnItemClickListener {
		final CourseListActivity a;

		TimeItemClickListener(CourseListActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < a.timeList.size(); i++) {
				a.timeList.get(i).setSelect(i == position);
			}
			a.tAdapter.notifyDataSetChanged();
			// The selected entry's id is the date in the request format, and its name is copied to
			// the header.
			a.date = a.timeList.get(position).getId();
			a.tv_time.setText(a.timeList.get(position).getName());
			a.page = 1;
			a.loadClass();
			a.animOut(a.pop_list_time, a.jiantou3);
			a.isShowT = false;
			a.setBack();
			a.screen_layout.setVisibility(View.GONE);
		}
	}
}
