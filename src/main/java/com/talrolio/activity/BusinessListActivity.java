/*
 * Shows a paged list of venues fetched through MyssxfApi, with three drop-down filters (category,
 * area, sort order) above it. findView reads the starting filters and paging from the launching
 * Intent. initData builds the adapters, wires the listeners, fills the filter lists in initList
 * and posts the first load 400 ms later. Each loadData call starts a BusinessesListTask that
 * captures the current page, and TaskCompletionListener applies only the newest task's result:
 * page 1 replaces the list and later pages append. Scrolling to the bottom, pull-to-refresh, the
 * refresh button and picking a filter item all reach loadData, with isWaitData and isCanLoadMore
 * guarding the scroll-triggered paging.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.ListViewAdapter;
import com.talrolio.adapter.SearchAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.BusinessResultBean;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LocationData;
import com.talrolio.data.RegionsBean;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 场馆列表
 */
public class BusinessListActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	Titlebar titlebar;
	LoadingView pb_loading;
	ImageView reflash_btn;

	/**
	 * reflash_layout is shown when a load fails while nothing is listed; nodata_layout is shown
	 * when a successful load leaves the list empty.
	 */
	RelativeLayout reflash_layout, nodata_layout;
	TimeLineListView lv_changguan;

	View footView;

	SearchAdapter adapter;
	/**
	 * Newest task started by loadData; TaskCompletionListener drops the result of any other task,
	 * so an older overlapping request never overwrites a newer one.
	 */
	BusinessesListTask mGetBusinessesListTask;

	/**
	 * Backing list shared with SearchAdapter; TaskCompletionListener mutates it in place and then
	 * calls notifyDataSetChanged.
	 */
	List<BusinessBean> list = new ArrayList<BusinessBean>();

	/**
	 * Set by onScroll when it starts a page request and cleared when any result arrives, so a
	 * bottom that stays visible while scrolling does not fire the same page request again.
	 */
	boolean isWaitData = false;
	Animation animation;

	/**
	 * 1-based page of the next or current request; findView replaces it with the "page" extra
	 * (default 1), and a failed load above page 1 steps it back by one.
	 */
	int page = 1;
	/**
	 * Page size sent to the API and the threshold for isCanLoadMore; findView replaces the initial
	 * 20 with the "count" extra, which defaults to 10.
	 */
	int count = 20;


	LinearLayout rlt_tiaojian;
	private RelativeLayout rlt_order, rlt_quyu, rlt_categories;
	private ImageView back_50off;
	TextView tv_category, tv_order, tv_quyu;
	RelativeLayout screen_layout;
	ListView pop_list_area, pop_list_categories, pop_list_sort;

	ImageView jiantou1, jiantou2, jiantou3;

	String category_id = "";// 分类id
	private String city_id = "";
	/**
	 * region_id and sort start as "0", the ids of the all-areas entry and the default-sort entry
	 * built in initList; findView overwrites them, together with category_id, sub_region and from,
	 * from Intent extras.
	 */
	String region_id = "0";
	String sub_region = "";
	/**
	 * Kept as strings because getBusinesses takes them as strings; initList sets them from the
	 * stored location, giving "0.0" for both when there is none.
	 */
	private String latitude = "";
	private String longitude = "";
	String sort = "0";

	String user_id = "";// 用户id

	ListViewAdapter aAdapter, cAdapter, sAdapter;
	
	String from = "";

	/**
	 * Which drop-down is open; the header click handlers close every other one before toggling
	 * their own, so at most one of these is true.
	 */
	boolean isShowA = false, isShowS = false, isShowC = false;
	/**
	 * categoriesList, areaList and sortList back the three drop-downs through ListViewAdapters;
	 * after a pick in FilterItemClickListener exactly one entry in that list is marked selected.
	 */
	List<SimpleItem> categoriesList = new ArrayList<SimpleItem>();

	List<SimpleItem> areaList = new ArrayList<SimpleItem>();

	List<SimpleItem> sortList = new ArrayList<SimpleItem>();

	List<CategoriesBean> cgList = new ArrayList<CategoriesBean>();
	
	/**
	 * True only after a successful page that returned at least count venues; onScroll will not
	 * request another page while it is false, which also stops the initially empty list from
	 * triggering paging.
	 */
	boolean isCanLoadMore = false;
	
	/**
	 * Hold the most recently loaded animations; animIn and animOut load fresh instances on every
	 * call.
	 */
	private Animation scaleAnimation=null;
	private Animation alphaAnimation=null;
	

	@Override
	protected int setLayout() {
		return R.layout.activity_business_list;
	}

	@Override
	protected void findView() {
		// getIntExtra falls back to 1 and 10 when an extra is missing, so the field initializers
		// of page and count never survive this method.
		Intent intent = getIntent();
		category_id = intent.getStringExtra("category_id");
		region_id = intent.getStringExtra("region_id");
		sort = intent.getStringExtra("sort");
		sub_region = intent.getStringExtra("sub_region");
		from = intent.getStringExtra("from");
		page = intent.getIntExtra("page", 1);
		count = intent.getIntExtra("count", 10);

		titlebar = (Titlebar) getViewById(R.id.titlebar);
		rlt_tiaojian = (LinearLayout) getViewById(R.id.rlt_tiaojian);
		reflash_layout = (RelativeLayout) getViewById(R.id.reflash_layout);
		nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
		reflash_btn = (ImageView) getViewById(R.id.reflash_btn);
		lv_changguan = (TimeLineListView) getViewById(R.id.lv_changguan);
		pb_loading = (LoadingView) getViewById(R.id.pb_loading);

		rlt_order = (RelativeLayout) getViewById(R.id.rlt_order);
		rlt_quyu = (RelativeLayout) getViewById(R.id.rlt_quyu);
		rlt_categories = (RelativeLayout) getViewById(R.id.rlt_categories);

		tv_category = (TextView) getViewById(R.id.tv_category);
		tv_order = (TextView) getViewById(R.id.tv_order);
		tv_quyu = (TextView) getViewById(R.id.tv_quyu);

		back_50off = (ImageView) getViewById(R.id.back_50off);
		screen_layout = (RelativeLayout) getViewById(R.id.screen_layout);
		pop_list_area = (ListView) getViewById(R.id.pop_list_area);
		pop_list_sort = (ListView) getViewById(R.id.pop_list_sort);
		pop_list_categories = (ListView) getViewById(R.id.pop_list_categories);
		jiantou1 = (ImageView) getViewById(R.id.jiantou1);
		jiantou2 = (ImageView) getViewById(R.id.jiantou2);
		jiantou3 = (ImageView) getViewById(R.id.jiantou3);

		footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
				null);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		user_id = AppUtils.getUserId(this);

		adapter = new SearchAdapter(this, list, false);
		lv_changguan.setAdapter(adapter);

		sAdapter = new ListViewAdapter(this, sortList);
		pop_list_sort.setAdapter(sAdapter);

		aAdapter = new ListViewAdapter(this, areaList);
		pop_list_area.setAdapter(aAdapter);

	
		cAdapter = new ListViewAdapter(this, categoriesList);
		pop_list_categories.setAdapter(cAdapter);

		setListener();

		// The Handler posts to this thread's looper, so the runnable cannot run before initList
		// below returns; city_id, latitude and longitude are therefore set before the first
		// request reads them.
		Handler handler = new Handler();
		handler.postDelayed(new DelayedLoadRunnable(this), 400);
		
		initList();
	}

	/**
	 * Item clicks in the three drop-downs go to FilterItemClickListener subclasses; header taps,
	 * the dimmed backdrop, the refresh button, list scrolling and venue taps go to this activity.
	 */
	private void setListener() {
		lv_changguan.setOnScrollListener(this);
		lv_changguan.setOnItemClickListener(this);
		lv_changguan.setonRefreshListener(new RefreshListener(this));
		back_50off.setOnClickListener(this);
		rlt_categories.setOnClickListener(this);
		reflash_btn.setOnClickListener(this);
		rlt_order.setOnClickListener(this);
		rlt_quyu.setOnClickListener(this);
		titlebar.setLeftClickListener(new LeftClickListener(this));
		titlebar.setRightClickListener(new RightClickListener(this));
		pop_list_area.setOnItemClickListener(new AreaItemClickListener(this));
		pop_list_sort.setOnItemClickListener(new SortItemClickListener(this));
		pop_list_categories
				.setOnItemClickListener(new CategoryItemClickListener(this));
	}

	private void initList() {

		// Categories come from the cached index response; each one whose id equals category_id is
		// marked selected and its name shown in the category header.
		mGetIndexResponse = AppUtils.getIndexResponse(this);
		if (mGetIndexResponse != null) {
			if (mGetIndexResponse.getData().getCategories().size() > 0) {
				cgList = mGetIndexResponse.getData().getCategories();
			}
		}

		if (cgList.size() > 0) {
			for (int i = 0; i < cgList.size(); i++) {
				SimpleItem item = new SimpleItem();
				item.setId(cgList.get(i).getCategory_id());
				item.setName(cgList.get(i).getCategory_name());
				if (category_id.equals(cgList.get(i).getCategory_id())) {
					item.setSelect(true);
					tv_category.setText(cgList.get(i).getCategory_name());
				} else
					item.setSelect(false);

				categoriesList.add(item);
			}
		}

		// Without stored location data both coordinates stay 0, so the request sends "0.0" for
		// latitude and longitude.
		LocationData ld = AppUtils.getLocationData(this);
		double longitude = 0;
		double latitude = 0;
		if (ld != null) {
			longitude = ld.getLongitude();

			latitude = ld.getLatitude();

		}
		this.latitude = latitude + "";
		this.longitude = longitude + "";

		areaList.clear();

		// With a current city, the area list is an all-areas entry with id "0" followed by that
		// city's regions; otherwise the cached area list is used and city_id is looked up by the
		// located city name, or by the literal default name when location or its city name is
		// missing.
		CitiesBean mCitiesBean = AppUtils.getCurrentCity(this);
		if (mCitiesBean != null) {
			city_id = mCitiesBean.getCity_id();

			SimpleItem item = new SimpleItem();
			item.setId("0");
			item.setName("所有区域");
			item.setSelect(true);

			areaList.add(item);
			for (int i = 0; i < mCitiesBean.getRegions().size(); i++) {
				SimpleItem item2 = new SimpleItem();
				item2.setId(((RegionsBean) mCitiesBean.getRegions().get(i)).getRegion_id());
				item2.setName(((RegionsBean) mCitiesBean.getRegions().get(i)).getRegion_name());
				item2.setSelect(false);

				areaList.add(item2);
			}

		} else {
			if (AppUtils.getAreaList(this).size() > 0) {
				areaList.addAll(AppUtils.getAreaList(this));
			}

			String cityName = "广州";
			if (ld != null) {
				cityName = "广州";
				if (ld.getCityName() != null)
					cityName = ld.getCityName();
			}

			city_id = getCityId(cityName);
		}
		// Marks the area whose id equals region_id and shows its name; a null or empty region_id
		// selects the first entry. For example, region_id "0" matches the all-areas entry built
		// above, while an id that matches nothing leaves every entry unselected and the header
		// unchanged.
		if (areaList.size() > 0) {
			if (region_id != null) {
				if (!region_id.equals("")) {
					for (int i = 0; i < areaList.size(); i++) {
						if (areaList.get(i).getId().equals(region_id)) {
							areaList.get(i).setSelect(true);
							tv_quyu.setText(areaList.get(i).getName());
						} else
							areaList.get(i).setSelect(false);
					}
				} else {
					areaList.get(0).setSelect(true);
				}
			} else {
				areaList.get(0).setSelect(true);
			}
		}

		// Each id is sent as the sort parameter; the display order differs from the id order,
		// giving ids 0, 8, 7, 1, 3, 4, 5 from top to bottom.
		SimpleItem item1 = new SimpleItem();
		SimpleItem item2 = new SimpleItem();
		SimpleItem item3 = new SimpleItem();
		SimpleItem item4 = new SimpleItem();
		SimpleItem item5 = new SimpleItem();
		SimpleItem item6 = new SimpleItem();
		SimpleItem item7 = new SimpleItem();

		item1.setId("0");
		item1.setName("默认排序");
		item1.setSelect(true);

		item2.setId("7");
		item2.setName("可预订");
		item2.setSelect(false);

		item3.setId("1");
		item3.setName("从近到远");
		item3.setSelect(false);

		item4.setId("3");
		item4.setName("价格最低");
		item4.setSelect(false);

		item5.setId("4");
		item5.setName("价格最高");
		item5.setSelect(false);

		item6.setId("5");
		item6.setName("人气最高");
		item6.setSelect(false);

		item7.setId("8");
		item7.setName("支持动club");
		item7.setSelect(false);

		sortList.add(item1);
		sortList.add(item7);
		sortList.add(item2);
		sortList.add(item3);
		sortList.add(item4);
		sortList.add(item5);
		sortList.add(item6);

		// Same matching as for areas: the entry whose id equals sort is selected and shown in the
		// order header, and an empty sort selects the first entry.
		if (!sort.equals("")) {
			for (int i = 0; i < sortList.size(); i++) {
				if (sortList.get(i).getId().equals(sort)) {
					sortList.get(i).setSelect(true);
					tv_order.setText(sortList.get(i).getName());
				} else
					sortList.get(i).setSelect(false);
			}
		} else {
			sortList.get(0).setSelect(true);
		}

		sAdapter.notifyDataSetChanged();
		aAdapter.notifyDataSetChanged();

	}

	/**
	 * Stores the response in taskBean and always returns OK, so whoever reads taskBean must
	 * handle a failed or empty result.
	 */
	class BusinessesListTask extends BaseTask {

		/**
		 * Captured on construction, so later changes to page do not alter which page this task
		 * requests or whether its result replaces the list.
		 */
		final int taskPage = page;
		BusinessResultBean taskBean;

		private BusinessesListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// The filter fields, unlike the page, are read when this runs rather than when the
			// task was created.
			MyssxfApi mSportsApi = new MyssxfApi(BusinessListActivity.this);
			taskBean = mSportsApi.getBusinesses(category_id, city_id, region_id,
					sort + "", latitude, longitude, count, taskPage, user_id,
					sub_region, from);

			return TaskResult.OK;
		}

	}

	/**
	 * The requested page comes from the page field through BusinessesListTask, so callers set page
	 * first; user_id is re-read so each request uses the currently stored user, and replacing
	 * mGetBusinessesListTask makes any task still running stale.
	 */
	void loadData(int page) {

		user_id = AppUtils.getUserId(this);

		mGetBusinessesListTask = new BusinessesListTask();
		mGetBusinessesListTask.setListener(listener);
		mGetBusinessesListTask.execute(new TaskParams[0]);

	}

	private TaskListener listener = new TaskCompletionListener(this);

	GetIndexResponse mGetIndexResponse;
	GetStaticData mGetStaticData;

	/**
	 * Scans the cached static cities and returns the id of the last city whose name is contained
	 * in mCityName, so a name such as "X市" matches a city named "X"; it returns "" when mCityName
	 * is null or nothing matches.
	 */
	String getCityId(String mCityName) {
		String result = "";

		if (mCityName != null) {
			mGetStaticData = AppUtils.getStaticData(this);// 获取静态数据

			List<CitiesBean> mCitiesBean = new ArrayList<CitiesBean>();
			mCitiesBean.clear();

			if (mGetStaticData != null) {
				if (mGetStaticData.getCities().size() > 0) {

					mCitiesBean.addAll(mGetStaticData.getCities());

					for (int i = 0; i < mCitiesBean.size(); i++) {
						if (mCityName.contains(mCitiesBean.get(i)
								.getCity_name())) {
							result = mCitiesBean.get(i).getCity_id();
						}
					}
				}
			}

			if (result == null) {
				result = "";
			}
		}

		return result;
	}

	/**
	 * Earth radius in kilometres, used by GetDistance.
	 */
	private static double EARTH_RADIUS = 6378.137;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Great-circle distance in kilometres between two coordinates.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula on radians. For two points one degree of latitude apart on the same
		// meridian, a is 0.017453, s is 2·asin(sin(0.008727)) = 0.017453, and times 6378.137 this
		// gives about 111.3 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The last row is visible when firstVisibleItem + visibleItemCount equals totalItemCount.
		// With 15, 6 and 21 the sum is 21, so page goes from 1 to 2 before the request;
		// TaskCompletionListener steps it back if that request fails.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && isCanLoadMore && !isWaitData ) {
			isWaitData = true;
			page++;

			loadData(page);

		}
		// Passed to the list on every scroll callback, whether or not a load starts.
		lv_changguan.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		// A header tap shows the overlay, sizes the backdrop to the list height, highlights that
		// header and closes any other open drop-down; tapping the header of the drop-down already
		// open closes it, resets the headers and hides the overlay.
		switch (v.getId()) {

		// 点击变化
		case R.id.rlt_categories:
			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, lv_changguan.getHeight()));

			tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
			tv_order.setTextColor(getResources().getColor(R.color.color_63));
			tv_category
					.setTextColor(getResources().getColor(R.color.title_color));
			if (isShowS) {
				animOut(pop_list_sort, jiantou3);
				isShowS = false;
			}
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;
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
		case R.id.rlt_quyu:
			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, lv_changguan.getHeight()));

			tv_quyu.setTextColor(getResources().getColor(R.color.title_color));
			tv_order.setTextColor(getResources().getColor(R.color.color_63));
			tv_category.setTextColor(getResources().getColor(R.color.color_63));
			
			if (isShowS) {
				animOut(pop_list_sort, jiantou3);
				isShowS = false;
			}
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
			}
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
		case R.id.rlt_order:
			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, lv_changguan.getHeight()));

			tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
			tv_order.setTextColor(getResources().getColor(R.color.title_color));
			tv_category.setTextColor(getResources().getColor(R.color.color_63));
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;
			}
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;
			}
			if (isShowS) {
				animOut(pop_list_sort, jiantou3);
				isShowS = false;

				setBack();
				screen_layout.setVisibility(View.GONE);
			} else {
				animIn(pop_list_sort, jiantou3);
				isShowS = true;
			}

			break;
		// Tapping the dimmed backdrop closes whichever drop-down is open and hides the overlay.
		case R.id.back_50off:
			if (isShowC) {
				animOut(pop_list_categories, jiantou1);
				isShowC = false;

			}
			if (isShowS) {
				animOut(pop_list_sort, jiantou3);
				isShowS = false;

			}
			if (isShowA) {
				animOut(pop_list_area, jiantou2);
				isShowA = false;

			}
			setBack();
			screen_layout.setVisibility(View.GONE);
			break;
		// Spins the refresh icon and reloads from page 1; TaskCompletionListener clears the spin
		// when the result arrives.
		case R.id.reflash_btn:
			if (animation == null) {
				animation = AnimationHelper.getRefreshAnimation();
			}
			reflash_btn.startAnimation(animation);

			page = 1;
			loadData(page);
			break;
		}

	}

	/**
	 * The drop-down becomes visible at once, but its arrow turns up only when the scale-in
	 * animation ends.
	 */
	void animIn(ListView v, ImageView jiantou) {
		v.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils
				.loadAnimation(this, R.anim.scale_anim_in);
		v.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new ScaleInAnimationListener(this,jiantou));
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		back_50off.startAnimation(alphaAnimation);
	}

	/**
	 * The drop-down stays visible while scaling out; ScaleOutAnimationListener hides it and turns
	 * its arrow down when the animation ends.
	 */
	void animOut(ListView v, ImageView jiantou) {

		scaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.scale_anim_out);
		v.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new ScaleOutAnimationListener(this,v,jiantou));
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		back_50off.startAnimation(alphaAnimation);
	}

	/**
	 * Returns all three headers to the unselected colour and all arrows to the down image.
	 */
	void setBack() {
		tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
		tv_order.setTextColor(getResources().getColor(R.color.color_63));
		tv_category.setTextColor(getResources().getColor(R.color.color_63));

		jiantou1.setImageResource(R.drawable.direction_down_nor);
		jiantou2.setImageResource(R.drawable.direction_down_nor);
		jiantou3.setImageResource(R.drawable.direction_down_nor);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		System.out.println("----------------------------1");

		Bundle bundle = new Bundle();
		// Position p opens list entry p - 1; position 0 and any position past list.size() are
		// ignored.
		if (position < 1 || position > list.size()) {
			return;
		}
		bundle.putString("category_id", list.get(position - 1).getCategory_id());
		bundle.putString("business_id", list.get(position - 1).getBusiness_id());
		startActivity(this, BusinessDetailActivity.class, bundle, 0);

	}

	/** 首次载入：按当前条件读取第一页 */
	static class DelayedLoadRunnable implements Runnable {
		final BusinessListActivity activity;

		DelayedLoadRunnable(BusinessListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.loadData(activity.page);
		}
	}

	/** 下拉刷新：从第一页重新读取 */
	static class RefreshListener implements TimeLineListView.OnRefreshListener {
		final BusinessListActivity activity;

		RefreshListener(BusinessListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.page = 1;
			activity.loadData(activity.page);
		}
	}

	static class LeftClickListener implements View.OnClickListener {
		final BusinessListActivity activity;

		LeftClickListener(BusinessListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 标题右侧：在地图上查看本分类的场馆 */
	static class RightClickListener implements View.OnClickListener {
		final BusinessListActivity activity;

		RightClickListener(BusinessListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("cid", activity.category_id);
			activity.startActivity(activity, BusinessListMapActivity.class, bundle, 0);
		}
	}

	/** 选中一项：标记选中，关闭下拉列表，从第一页重新读取 */
	static abstract class FilterItemClickListener implements AdapterView.OnItemClickListener {
		final BusinessListActivity activity;

		FilterItemClickListener(BusinessListActivity activity) {
			this.activity = activity;
		}

		/**
		 * Subclasses store the picked id in the matching filter field before calling this, so the
		 * reload at the end sends the new filter.
		 */
		void select(List<SimpleItem> items, int position, TextView header, ListView list, ImageView arrow) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setSelect(i == position);
			}
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			header.setText(items.get(position).getName());
			activity.animOut(list, arrow);
			// All three flags are cleared because only the drop-down being closed can be open.
			activity.isShowA = activity.isShowS = activity.isShowC = false;
			activity.setBack();
			activity.screen_layout.setVisibility(View.GONE);
			// Resetting to page 1 makes the new task's taskPage 1, so its result replaces the list
			// instead of appending.
			activity.page = 1;
			activity.loadData(activity.page);
		}
	}

	static class AreaItemClickListener extends FilterItemClickListener {
		AreaItemClickListener(BusinessListActivity activity) {
			super(activity);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.region_id = activity.areaList.get(position).getId();
			select(activity.areaList, position, activity.tv_quyu, activity.pop_list_area, activity.jiantou2);
		}
	}

	static class SortItemClickListener extends FilterItemClickListener {
		SortItemClickListener(BusinessListActivity activity) {
			super(activity);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.sort = activity.sortList.get(position).getId();
			select(activity.sortList, position, activity.tv_order, activity.pop_list_sort, activity.jiantou3);
		}
	}

	static class CategoryItemClickListener extends FilterItemClickListener {
		CategoryItemClickListener(BusinessListActivity activity) {
			super(activity);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.category_id = activity.categoriesList.get(position).getId();
			select(activity.categoriesList, position, activity.tv_category, activity.pop_list_categories, activity.jiantou1);
		}
	}

	/** 列表结果：第一页替换，之后追加；不足一页时停止加载更多 */
	static class TaskCompletionListener implements TaskListener {
		final BusinessListActivity activity;

		TaskCompletionListener(BusinessListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			BusinessListActivity a = activity;
			// Results from any task other than the newest one are discarded before touching the
			// views.
			if (task != a.mGetBusinessesListTask) {
				return;
			}
			BusinessesListTask t = (BusinessesListTask) task;
			a.lv_changguan.onRefreshComplete();
			a.pb_loading.setVisibility(View.GONE);
			a.reflash_btn.clearAnimation();
			a.isWaitData = false;
			// A null bean or a status other than "0000" counts as failure; page is stepped back,
			// so a failed page 3 returns page to 2 and the next scroll asks for 3 again, and
			// paging stops until a later success.
			if (t.taskBean == null || !"0000".equals(t.taskBean.getStatus())) {
				if (a.page > 1) {
					a.page--;
				}
				a.isCanLoadMore = false;
				a.reflash_layout.setVisibility(a.list.size() == 0 ? View.VISIBLE : View.GONE);
				return;
			}
			a.reflash_layout.setVisibility(View.GONE);
			// Only a page-1 result clears the list; later pages append to it.
			if (t.taskPage == 1) {
				a.list.clear();
			}
			List<BusinessBean> businesses = t.taskBean.getBusinesses();
			if (businesses != null) {
				a.list.addAll(businesses);
			}
			// With count 10, a page of 10 venues keeps paging on and shows the footer, while a
			// page of 7, or a missing list, turns paging off and hides it.
			a.isCanLoadMore = businesses != null && businesses.size() >= a.count;
			a.lv_changguan.setFootContentVisible(a.isCanLoadMore);
			a.nodata_layout.setVisibility(a.list.size() == 0 ? View.VISIBLE : View.GONE);
			a.adapter.notifyDataSetChanged();
		}
	}

	/** 下拉列表展开后，箭头朝上 */
	static class ScaleInAnimationListener implements Animation.AnimationListener {
		final BusinessListActivity activity;
		final ImageView arrow;

		ScaleInAnimationListener(BusinessListActivity activity, ImageView arrow) {
			this.activity = activity;
			this.arrow = arrow;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			arrow.setImageResource(R.drawable.direction_up_pre);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 下拉列表收起后隐藏，箭头朝下 */
	static class ScaleOutAnimationListener extends ScaleInAnimationListener {
		final ListView list;

		ScaleOutAnimationListener(BusinessListActivity activity, ListView list, ImageView arrow) {
			super(activity, arrow);
			this.list = list;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			list.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.direction_down_nor);
		}
	}
}
