/*
 * Shows a paged, filterable list of venues. onActivityCreated binds the views, builds the area and
 * category filter lists from cached app data, and requests page 1. Each request goes through
 * loadVenuesData, which fills the parallel key/value lists and starts a VenuesLoadTask that copies
 * them. The shared TaskListener accepts only the newest task's result, then resets or extends
 * venues_list and sets the EmptyLayoutTest state. Scrolling to the bottom, picking a filter,
 * pull-to-refresh and the retry button each set page and call loadVenuesData again, while isShowA
 * and isShowC record which of the two filter panels sharing screen_layout and back_50off is open.
 */
package com.talrolio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.MonthVenueIntroductionActivity;
import com.talrolio.adapter.ListViewAdapter;
import com.talrolio.adapter.VenuesListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.GetVenuesListData;
import com.talrolio.data.GetVenuesListResponse;
import com.talrolio.data.LocationData;
import com.talrolio.data.RegionsBean;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayoutTest;
import com.welsanor.widget.TimeLineListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 月月练场馆列表
 */
public class FragmentMonthlyExercise extends Fragment implements
		OnClickListener, OnScrollListener, OnItemClickListener {

	TimeLineListView lv_exercise;
	View footView, emptyView;
	Context mContext;
	VenuesListAdapter adapter;
	GetVenuesListResponse mGetVenuesListResponse;
	GetIndexResponse mGetIndexResponse;
	GetStaticData mGetStaticData;

	EmptyLayoutTest mEmptyLayoutTest;

	/**
	 * Rows shown by adapter; a non-empty page 1 replaces them and later pages are appended.
	 */
	List<GetVenuesListData> venues_list = new ArrayList<GetVenuesListData>();
	/**
	 * Parameter names for the next request; index i here pairs with index i in value, so setKey
	 * and setValue must list them in the same order.
	 */
	List<String> key = new ArrayList<String>();
	List<String> value = new ArrayList<String>();
	/**
	 * Page sent with the next request; filter changes, pull-to-refresh and retry set it back to 1
	 * before loading, and loadActMore increments it.
	 */
	int page = 1;
	/**
	 * Requested page size; onPostExecute compares the returned row count with the literal 20, so
	 * the two must change together.
	 */
	int getActCount = 20;

	/**
	 * Set whenever a non-empty page arrives and cleared again if that page was short; onScroll
	 * asks for the next page only while this is true and isWaitData is false.
	 */
	boolean isCanLoadMore = false;
	/**
	 * Set when onScroll starts a next-page request and cleared only when a full page arrives, so
	 * one bottom scroll starts at most one request.
	 */
	boolean isWaitData;

	// 筛选
	RelativeLayout rlt_quyu, rlt_categories;
	TextView tv_quyu, tv_category;
	RelativeLayout screen_layout;
	ListView pop_list_area, pop_list_categories;
	ImageView jiantou1, jiantou2;
	private ImageView back_50off;

	/**
	 * Whether pop_list_area is open; isShowC does the same for pop_list_categories. onClick uses
	 * both to toggle a panel and to close the other one first.
	 */
	boolean isShowA = false;
	boolean isShowC = false;

	ListViewAdapter aAdapter, cAdapter;
	List<SimpleItem> categoriesList = new ArrayList<SimpleItem>();
	List<SimpleItem> areaList = new ArrayList<SimpleItem>();

	List<CategoriesBean> cgList = new ArrayList<CategoriesBean>();

	/**
	 * "0" equals the id initList gives the leading area item, and category_id's default "" equals
	 * the id of the leading category item, so the first request matches the preselected entries.
	 */
	String region_id = "0";
	String category_id = "";
	private String city_id = "";
	/**
	 * Coordinates as strings, left empty when AppUtils has no location, and sent as request
	 * parameters.
	 */
	String longitude = "";
	String latitude = "";

	LayoutInflater mInflater;
	LinearLayout lay_switch_item;

	/**
	 * Set on the first non-empty page 1 so the footer, empty view and refresh listener are
	 * attached to the list only once.
	 */
	boolean isLoadSuccess = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_monthly_exercise,
				container, false);
		mInflater = inflater;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext must be set before initView and loadVenuesData, since inflation, the adapters
		// and the API client all use it; initView also needs getView(), which exists once
		// onCreateView has returned.
		mContext = getActivity();
		initView();
		loadVenuesData();
	}

	boolean isAllFirst = false;
	boolean isPushFirst = false;
	/**
	 * The most recently started task; onPostExecute drops results from any other task, so a slow
	 * reply for an old filter or page cannot overwrite newer rows.
	 */
	VenuesLoadTask venuesTask;
	private TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {

			// RequestStatusUtil.isRequestNull chooses between the network-error state and the
			// loading state before the request runs.
			if (RequestStatusUtil.isRequestNull(mContext)) {
				mEmptyLayoutTest.setErrorType(EmptyLayoutTest.NETWORK_ERROR);
			} else {
				mEmptyLayoutTest.setErrorType(EmptyLayoutTest.NETWORK_LOADING);
				FragmentMonthly.isError = false;
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Stale-result guard: if a region change starts task B while task A is still running,
			// A's late result reaches here and is ignored.
			if (task != venuesTask) {
				return;
			}
			mGetVenuesListResponse = ((VenuesLoadTask) task).response;
			if (mGetVenuesListResponse != null
					&& mGetVenuesListResponse.getCode() == 0) {
				if (mGetVenuesListResponse.getData().size() > 0) {
					// A non-empty page 1 replaces the old rows instead of appending, which is how
					// filter changes and refreshes reset the list.
					if (page == 1) {
						FragmentMonthly.isError = false;
						// On older ListView versions a footer can be added only before setAdapter,
						// so the adapter is set again right after addFooterView.
						if (!isLoadSuccess) {
							lv_exercise.addFooterView(footView);
							lv_exercise.setAdapter(adapter);
							lv_exercise.setonRefreshListener(new GalleryLoadCallback(
									FragmentMonthlyExercise.this));
							lv_exercise.setEmptyView(emptyView);
							isLoadSuccess = true;
						} else {
							emptyView.setVisibility(View.GONE);
						}
						venues_list.clear();
					}
					isCanLoadMore = true;
					venues_list.addAll(mGetVenuesListResponse.getData());
					adapter.notifyDataSetChanged();
					mEmptyLayoutTest
							.setErrorType(EmptyLayoutTest.NETWORK_LOADING_COMPLETE);

					// A short page ends paging: 7 rows on page 3 stops scroll loads and removes
					// the loading footer, while a full 20 rows clears isWaitData so the next
					// bottom scroll fetches page 4.
					if (mGetVenuesListResponse.getData().size() < 20) {
						isCanLoadMore = false;
						lv_exercise.onBottomComplete();
						lv_exercise.removeFooterView(footView);
						FragmentMonthly.isError = true;
					} else {
						isWaitData = false;
					}
				} else {
					// An empty page 1 (a filter with no venues) drops the old rows; an empty later page
					// changes nothing, so isWaitData stays true and no further page is requested.
					if (page == 1) {
						venues_list.clear();
						adapter.notifyDataSetChanged();
					}
					// Only when both this reply and the kept rows are empty does the screen switch
					// to the no-data state with its retry button.
					if ((mGetVenuesListResponse.getData().size() == 0)
							&& (venues_list.size() == 0)) {
						mEmptyLayoutTest
								.setErrorType(EmptyLayoutTest.NODATA_ENABLE_CLICK);
						mEmptyLayoutTest.setErrorMessage("好像没有搜索到结果~");
						FragmentMonthly.isError = true;
					}
				}
				if (isAdded()) {
					FragmentMonthly.isError = true;
				}
			} else {
				// A null reply or a non-zero code shows the loading-error state, and the refresh
				// listener is registered again so pull-to-refresh stays bound to this fragment.
				if (isAdded()) {
					lv_exercise.setonRefreshListener(new GalleryLoadCallback(
							FragmentMonthlyExercise.this));
					mEmptyLayoutTest
							.setErrorType(EmptyLayoutTest.NETWORK_LOADING_ERROR);

					if (isAdded()) {
						FragmentMonthly.isError = true;
					}
				}
			}
		}

		@Override
		public void onCancelled(BaseTask task) {

		}
	};

	/**
	 * Looks up every view through getView(), wires the list and the two filter panels with their
	 * adapters, then fills the filter lists and reads the stored location.
	 */
	private void initView() {

		lv_exercise = (TimeLineListView) this.getView().findViewById(
				R.id.lv_exercise);
		mEmptyLayoutTest = (EmptyLayoutTest) this.getView().findViewById(
				R.id.mEmptyLayoutTest);
		// The empty layout is tied to lv_exercise, and its retry button reloads page 1 through
		// RefreshOnClickListener.
		mEmptyLayoutTest.setView(lv_exercise);
		mEmptyLayoutTest.setRefreshButtonListener(new RefreshOnClickListener(
				this));

		lay_switch_item = (LinearLayout) this.getView().findViewById(
				R.id.lay_switch_item);

		rlt_quyu = (RelativeLayout) this.getView().findViewById(R.id.rlt_quyu);
		rlt_categories = (RelativeLayout) this.getView().findViewById(
				R.id.rlt_categories);
		rlt_quyu.setOnClickListener(this);
		rlt_categories.setOnClickListener(this);

		tv_category = (TextView) this.getView().findViewById(
				R.id.tv_category);
		tv_quyu = (TextView) this.getView().findViewById(R.id.tv_quyu);

		adapter = new VenuesListAdapter(mContext, venues_list);
		lv_exercise.setAdapter(adapter);
		lv_exercise.setOnScrollListener(this);
		lv_exercise.setOnItemClickListener(this);
		lv_exercise.setonRefreshListener(new GalleryLoadCallback(
				FragmentMonthlyExercise.this));

		// Both views are inflated without a parent and stay detached until the first non-empty
		// page 1 in onPostExecute.
		footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view,
				null);
		emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty,
				null);

		screen_layout = (RelativeLayout) this.getView().findViewById(
				R.id.screen_layout);

		pop_list_area = (ListView) this.getView().findViewById(R.id.pop_list_area);
		pop_list_categories = (ListView) this.getView().findViewById(
				R.id.pop_list_categories);
		jiantou1 = (ImageView) this.getView().findViewById(R.id.jiantou1);
		jiantou2 = (ImageView) this.getView().findViewById(R.id.jiantou2);
		back_50off = (ImageView) this.getView().findViewById(R.id.back_50off);

		aAdapter = new ListViewAdapter(mContext, areaList);
		pop_list_area.setAdapter(aAdapter);
		cAdapter = new ListViewAdapter(mContext, categoriesList);
		pop_list_categories.setAdapter(cAdapter);

		initList();
		setListener();
		// If AppUtils.getLocation returns null, longitude and latitude stay empty strings.
		if (AppUtils.getLocation(mContext) != null) {
			longitude = AppUtils.getLocation(mContext).getLongitude() + "";
			latitude = AppUtils.getLocation(mContext).getLatitude() + "";
		}
	}

	private void setListener() {

		back_50off.setOnClickListener(this);

		// Marks the tapped area as the only selected one; tapping the already-selected item starts
		// no request, but the panel still closes.
		pop_list_area.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				EventTracker.trackEvent(mContext,
						EventIdContants.app_month_exercise_select_local);
				for (int i = 0; i < areaList.size(); i++) {
					if (i == arg2) {
						if (areaList.get(i).isSelect()) {

						} else {
							areaList.get(i).setSelect(true);
							region_id = areaList.get(i).getId();
							tv_quyu.setText(areaList.get(i).getName());
							// page is reset before loading so the new filter starts from page 1,
							// which makes onPostExecute replace the list.
							page = 1;
							loadVenuesData();
						}
					} else {
						areaList.get(i).setSelect(false);
					}
				}
				aAdapter.notifyDataSetChanged();
				animOut(pop_list_area, jiantou2);
				isShowA = false;
				setBack();
				screen_layout.setVisibility(View.GONE);
			}
		});
		// Same selection and reload steps as the area list, applied to category_id and
		// tv_category.
		pop_list_categories.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				EventTracker.trackEvent(mContext,
						EventIdContants.app_month_exercise_select_category);
				for (int i = 0; i < categoriesList.size(); i++) {
					if (i == arg2) {
						if (categoriesList.get(i).isSelect()) {

						} else {
							categoriesList.get(i).setSelect(true);
							category_id = categoriesList.get(i).getId();
							tv_category.setText(categoriesList.get(i).getName());
							page = 1;
							loadVenuesData();
						}
					} else {
						categoriesList.get(i).setSelect(false);
					}
				}
				cAdapter.notifyDataSetChanged();
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
				setBack();
				screen_layout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Builds the category list with a leading entry of id "" that starts selected, followed by
	 * getMoncard_categories from the cached index response, then builds the area list.
	 */
	private void initList() {
		categoriesList.clear();
		cgList.clear();
		mGetIndexResponse = AppUtils.getIndexResponse(mContext);
		if (mGetIndexResponse != null) {
			if (mGetIndexResponse.getData().getMoncard_categories().size() > 0) {
				cgList.addAll(mGetIndexResponse.getData()
						.getMoncard_categories());
			}
		}
		SimpleItem simpleItem = new SimpleItem();
		simpleItem.setId("");
		simpleItem.setName("所有");
		simpleItem.setSelect(true);
		categoriesList.add(simpleItem);
		if (cgList.size() > 0) {
			for (int i = 0; i < cgList.size(); i++) {
				SimpleItem simple = new SimpleItem();
				simple.setId(cgList.get(i).getCategory_id());
				simple.setName(cgList.get(i).getCategory_name());
				simple.setSelect(false);
				categoriesList.add(simple);
			}
		}

		// 取得当前城市及其区域
		LocationData locationData = AppUtils.getLocation(mContext);
		// With a cached CitiesBean, the city id and regions come from it and the list starts with
		// a selected entry of id "0"; otherwise the items come from AppUtils.getAreaItems and the
		// city id is looked up by the location's city name, or by a fixed default name when none
		// is known.
		areaList.clear();
		CitiesBean b = AppUtils.getCitiesBean(mContext);
		if (b != null) {
			city_id = b.getCity_id();
			SimpleItem simpleItem1 = new SimpleItem();
			simpleItem1.setId("0");
			simpleItem1.setName("全城");
			simpleItem1.setSelect(true);
			areaList.add(simpleItem1);
			for (int i = 0; i < b.getRegions().size(); i++) {
				SimpleItem simple = new SimpleItem();
				simple.setId(((RegionsBean) b.getRegions().get(i)).getRegion_id());
				simple.setName(((RegionsBean) b.getRegions().get(i)).getRegion_name());
				simple.setSelect(false);
				areaList.add(simple);
			}
		} else {
			if (AppUtils.getAreaItems(mContext).size() > 0) {
				areaList.addAll(AppUtils.getAreaItems(mContext));
			}
			String cityName = "广州";
			if (locationData != null) {
				if (locationData.getCityName() != null) {
					cityName = locationData.getCityName();
				}
			}
			city_id = getCityId(cityName);
		}

		cAdapter.notifyDataSetChanged();
		aAdapter.notifyDataSetChanged();
	}

	/**
	 * @desc 通过城市名称取得城市id
	 *
	 * @param cityName
	 */
	String getCityId(String cityName) {
		// Returns the id of a cached static city whose name occurs inside cityName; if several
		// match, the last one wins. For example a location name "Abc City" contains the city name
		// "Abc", so that city's id is returned. The result is "" when cityName is null, nothing
		// matches or no static data is cached.
		String cityId = "";
		if (cityName != null) {
			mGetStaticData = AppUtils.getStaticData(mContext);
			List<CitiesBean> citiesBeans = new ArrayList<CitiesBean>();
			citiesBeans.clear();
			if (mGetStaticData != null) {
				if (mGetStaticData.getCities().size() > 0) {
					citiesBeans.addAll(mGetStaticData.getCities());
					for (int i = 0; i < citiesBeans.size(); i++) {
						if (cityName.contains(citiesBeans.get(i)
								.getCity_name())) {
							cityId = citiesBeans.get(i).getCity_id();
						}
					}
				}
			}
			// A matched city whose id is null still yields "".
			if (cityId == null) {
				cityId = "";
			}
		}

		return cityId;
	}

	// 设置网络请求参数
	void setKey(String... v) {
		// Replaces rather than appends, so each request carries only the arguments of this call.
		key.clear();
		for (int i = 0; i < v.length; i++) {
			key.add(v[i]);
		}
	}

	// 设置网络请求参数
	void setValue(String... v) {
		value.clear();
		for (int i = 0; i < v.length; i++) {
			value.add(v[i]);
		}
	}

	// 加载列表
	void loadVenuesData() {
		// Seven names and seven values in matching order; the task copies both lists, so a later
		// call can refill them without changing a request already in flight.
		setKey("page", "count", "category_id", "city_id", "region_id",
				"longitude", "latitude");
		setValue(page + "", getActCount + "", category_id, city_id, region_id,
				longitude, latitude);
		VenuesLoadTask getVideoListTask = new VenuesLoadTask();
		// Recorded before execute so onPostExecute accepts this task's result and rejects any
		// earlier one.
		venuesTask = getVideoListTask;
		getVideoListTask.setListener(listener);
		getVideoListTask.execute();
	}

	/**
	 * Requests the page after the current one with the same filters; called only from onScroll.
	 */
	void loadActMore() {
		page++;
		loadVenuesData();
	}

	// 加载列表
	class VenuesLoadTask extends BaseTask {

		/**
		 * Field initializers run when the task is constructed, before execute, which freezes this
		 * request's parameters before key and value can be refilled.
		 */
		private final List<String> taskKey = new ArrayList<String>(key);
		private final List<String> taskValue = new ArrayList<String>(value);
		/**
		 * Written in doInBackground and read by onPostExecute, where null or a non-zero code
		 * counts as failure.
		 */
		GetVenuesListResponse response;

		private VenuesLoadTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(mContext);
			response = api.getVenuesList(taskKey, taskValue);
			// Always reports OK; success or failure is judged from response instead.
			return TaskResult.OK;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, e.g. 15 first plus 5 visible equals 20
		// total. isWaitData is set before loading, so repeated scroll callbacks at the same bottom
		// start only one request.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
			if (isCanLoadMore == true) {
				if ((isWaitData) == false) {
					isWaitData = true;
					loadActMore();
				}
			}
		}
		// Passes the first visible index on to the TimeLineListView on every scroll.
		lv_exercise.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// List positions are one higher than venues_list indexes, so position 1 is row 0; a
		// position past the rows, such as the footer at venues_list.size() + 1, returns without
		// action.
		if (position - 1 >= venues_list.size()) {
			return;
		}
		// The tracked event name depends on whether the venue's getIs_recommend is "1".
		if (venues_list.get(position - 1).getIs_recommend().equals("1")) {
			EventTracker.trackEvent(mContext,
					"month_click_recommend_venues_list");
		} else {
			EventTracker.trackEvent(mContext,
					"month_click_all_venues_list");
		}
		Intent intent = new Intent(getActivity(), MonthVenueIntroductionActivity.class);
		// The detail screen gets the venue id under "business_id", plus its category id.
		intent.putExtra("business_id", venues_list
				.get(position - 1).getVenues_id());
		intent.putExtra("category_id", venues_list
				.get(position - 1).getCategory_id());
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens or toggles the area panel: back_50off is sized to the list height, the area
			// label is highlighted, and an open category panel is closed first so only one panel
			// shows.
			case R.id.rlt_quyu:
				screen_layout.setVisibility(View.VISIBLE);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, lv_exercise.getHeight());
				back_50off.setLayoutParams(layoutParams);
				tv_quyu.setTextColor(getResources().getColor(
						R.color.title_color));
				tv_category.setTextColor(getResources().getColor(
						R.color.color_63));
				if (isShowC == true) {
					animOut(pop_list_categories, jiantou1);
					isShowC = false;
				}
				if (isShowA == false) {
					animIn(pop_list_area, jiantou2);
					isShowA = true;
				} else {
					animOut(pop_list_area, jiantou2);
					isShowA = false;
					// Closing also resets both labels and arrows and hides screen_layout.
					setBack();
					screen_layout.setVisibility(View.GONE);
				}
				break;
			case R.id.rlt_categories:
				screen_layout.setVisibility(View.VISIBLE);
				LayoutParams layoutParams1 = new LayoutParams(
						LayoutParams.MATCH_PARENT, lv_exercise.getHeight());
				back_50off.setLayoutParams(layoutParams1);
				tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
				tv_category.setTextColor(getResources().getColor(
						R.color.title_color));
				if (isShowA == true) {
					animOut(pop_list_area, jiantou2);
					isShowA = false;
				}
				if (isShowC == false) {
					animIn(pop_list_categories, jiantou1);
					isShowC = true;
				} else {
					animOut(pop_list_categories, jiantou1);
					isShowC = false;
					setBack();
					screen_layout.setVisibility(View.GONE);
				}
				break;
			// Tapping back_50off closes whichever panel is open and hides the whole filter layer.
			case R.id.back_50off:
				if (isShowA == true) {
					animOut(pop_list_area, jiantou2);
					isShowA = false;
				}
				if (isShowC == true) {
					animOut(pop_list_categories, jiantou1);
					isShowC = false;
				}
				setBack();
				screen_layout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Restores both filter labels to the normal color and both arrows to the down icon.
	 */
	void setBack() {
		tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
		tv_category.setTextColor(getResources().getColor(R.color.color_63));
		jiantou1.setImageResource(R.drawable.direction_down_nor);
		jiantou2.setImageResource(R.drawable.direction_down_nor);
	}

	private Animation scaleAnimation = null;
	private Animation alphaAnimation = null;

	/**
	 * Makes the list visible at once so the scale-in can be seen, switches the arrow to up when it
	 * ends, and fades back_50off in.
	 */
	void animIn(final ListView listView, final ImageView imageView) {

		listView.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_anim_in);
		listView.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setImageResource(R.drawable.direction_up_nor);
			}
		});

		alphaAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in);
		back_50off.startAnimation(alphaAnimation);

	}

	/**
	 * Leaves the list visible while the scale-out runs and hides it only in onAnimationEnd, while
	 * back_50off fades out.
	 */
	void animOut(final ListView listView, final ImageView imageView) {

		scaleAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_anim_out);
		listView.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.direction_down_nor);
			}
		});

		alphaAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out);
		back_50off.startAnimation(alphaAnimation);

	}


	/**
	 * Retry button of the empty layout: reloads from page 1 with the current filters.
	 */
	static class RefreshOnClickListener implements EmptyLayoutTest.EmptyLayoutTestRefreshListener {
		final FragmentMonthlyExercise f;

		RefreshOnClickListener(FragmentMonthlyExercise f) {
			this.f = f;
		}

		@Override
		public void onRefreshButton() {
			f.page = 1;
			f.loadVenuesData();
		}
	}

	/** 下拉刷新：从第一页重新加载 */
	static class GalleryLoadCallback implements TimeLineListView.OnRefreshListener {
		final FragmentMonthlyExercise f;

		GalleryLoadCallback(FragmentMonthlyExercise f) {
			this.f = f;
		}

		@Override
		public void onRefresh() {
			f.page = 1;
			f.loadVenuesData();
			// The refresh is marked complete right after the request starts, not when its result
			// arrives.
			f.lv_exercise.onRefreshComplete();
		}
	}
}
