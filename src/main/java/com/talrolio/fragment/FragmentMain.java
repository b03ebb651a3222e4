/*
 * Builds the home screen from one index request: loadCityAndIndex reads the selected city and
 * user, shows loading and sends the request through the base class, keeping its key.
 * requestSuccese matches that key, copies the reply's lists into fields, toggles section
 * visibility, builds the venue/course tab pager, caches the reply, and builds the ad carousel and
 * the category grid pages. The carousel repeats every 3 seconds: AdScrollTask advances adIndex and
 * messages AdScrollHandler, which moves the pager, while a touch pauses it and swipes resync the
 * index and dots. A "reflash" broadcast received while the fragment is resumed, the error-page
 * refresh button and a city chosen in the city picker all rerun loadCityAndIndex.
 */
package com.talrolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.activity.BusinessListMapActivity;
import com.talrolio.activity.CitySelectActivity;
import com.talrolio.activity.SearchActivity;
import com.talrolio.adapter.AdPagerAdapter;
import com.talrolio.adapter.CategoriesGirdAdapter;
import com.talrolio.adapter.CategoryPagerAdapter;
import com.talrolio.adapter.HomePagerAdapter;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetIndexDataAdList;
import com.talrolio.data.GetIndexDataVenueList;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.data.RecommendCourseData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.WrapContentViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageOptions;
import base.BaseResponse;
import network.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FragmentMain extends BaseFragment implements View.OnClickListener{

	private static final String TAG = FragmentMain.class.getSimpleName();

	/**
	 * 应用的Activity
	 */
	public static Context activity = null;

	/**
	 * 所在地区显示
	 */
	private ImageButton mapButton = null;
	private LinearLayout searchLayout = null;
	/**
	 * Static like activity, and cleared together with it in onDestroy.
	 */
	public static TextView locationText = null;
	private LinearLayout contentLayout = null;
	
    /**
     *整个下面部分的布局  
     */
    ViewPager adPager = null;
    private WrapContentViewPager contentPager = null;
    private HomePagerAdapter contentAdapter = null;
    
    /**
     * 场馆推荐部分
     */
    private RelativeLayout adLayout = null;
    private View adLine = null;
    private View adLine1 = null;
    private LinearLayout advertisementLayout = null;
    
    /**
     * 运动分类部分
     */
    private WrapContentViewPager categoriesPager = null;
    private LinearLayout categoriesLayout = null;
    
    /**
     * 切换“推荐”、“动态”部分
     */
    private LinearLayout hotLayout = null;
    private RelativeLayout recentLayout = null;
    private TextView hotText = null;
    private ImageView clubIcon = null;
    private TextView recentText = null;
    
    /**
     * 首页数据部分
     */
    private GetIndexResponse indexResponse = null;
    private List<GetIndexDataAdList> adList = new ArrayList<GetIndexDataAdList>();
    private ArrayList<GetIndexDataVenueList> venueList = new ArrayList<GetIndexDataVenueList>();
    private ArrayList<RecommendCourseData> courseList = new ArrayList<RecommendCourseData>();
    private List<CategoriesBean> categories = new ArrayList<CategoriesBean>();
    
    /**
     * 广告Pager相关
     */
	ImageView[] adDots = null;
	/**
	 * Current ad page, written by advanceAdIndex and by AdPageChangeListener on swipes, and read
	 * by AdScrollHandler.
	 */
	AtomicInteger adIndex = new AtomicInteger(0);
	/**
	 * False while a finger is on the ad pager, which stops the carousel from advancing.
	 */
	boolean autoScrollEnabled = true;
	
	/**
	 * 用户数据部分
	 */
    private CitiesBean city = null;
    /**
     * Fallback city id, kept when no city is selected and otherwise replaced in loadCityAndIndex.
     */
    private String cityId = "76";
    private String userId = "";
    
    /**
     * 网路请求Key
     */
    private String indexRequestKey = null;
    
    /**
     * 分类产品Pager
     */
	ImageView[] categoryDots = null;
	private CategoryPagerAdapter categoryAdapter = null;
	private List<GridView> categoryPages = new ArrayList<GridView>();
	
	/**
	 * 历史纪录
	 */
	private ArrayList<BusinessBean> historyList = new ArrayList<BusinessBean>();
	
	
    private EmptyLayout emptyLayout = null;
    private RefreshReceiver refreshReceiver = null;
    private boolean isRequesting = false;
    
	/**
	 * Sets the width to the screen width and scales the height from a 640-wide design, with
	 * integer division: screen 1080 and height 150 give 1080*150/640 = 253. It changes the pager's
	 * existing params in place and returns them.
	 */
	public ViewGroup.LayoutParams adjustPagerLayoutParams(ViewPager pager,
			int height) {
		ViewGroup.LayoutParams pagerLayoutParams = pager.getLayoutParams();
		pagerLayoutParams.width = AppUtils.getScreenWidth(getActivity());
		pagerLayoutParams.height = pagerLayoutParams.width * height / 640;
		return pagerLayoutParams;
	}
    
	@Override
	protected void initView() {
		activity = getActivity();
		locationText = (TextView)getView().findViewById(R.id.tv_reserve_location);
		locationText.setOnClickListener(this);
		contentLayout = (LinearLayout) getViewById(R.id.content_layout);
		
		mapButton = (ImageButton) getView().findViewById(R.id.ib_map);
		mapButton.setOnClickListener(this);
		searchLayout = (LinearLayout) getView().findViewById(R.id.llt_search);
		contentPager = (WrapContentViewPager) getViewById(R.id.viewpager);
		
		searchLayout.setOnClickListener(this);
		
		adLayout = (RelativeLayout) getViewById(R.id.advertisement_layout);
		adLine = getViewById(R.id.line);
		adLine1 = getViewById(R.id.line1);
		clubIcon = (ImageView) getViewById(R.id.iv_club);
		categoriesPager = (WrapContentViewPager) getViewById(R.id.vp_categories);
		categoriesPager.setFocusable(true);
		categoriesLayout = (LinearLayout) getViewById(R.id.llt_categories);
		
		adPager = (ViewPager) getViewById(R.id.vp_advertisement);
		adPager.setFocusable(true);
		advertisementLayout = (LinearLayout) getViewById(R.id.llt_advertisement);
		
        hotLayout = (LinearLayout) getViewById(R.id.llt_hot);
        hotLayout.setOnClickListener(this);
        
    	recentLayout = (RelativeLayout) getViewById(R.id.llt_recent);
    	recentLayout.setOnClickListener(this);
    	
    	
    	hotText = (TextView) getViewById(R.id.tv_hot);
    	recentText = (TextView) getViewById(R.id.tv_recent);

	}

	
	@Override
	protected void initData(Bundle bundle) {
		// Created here, registered in onResume and unregistered in onPause, so refresh broadcasts
		// only arrive while the fragment is resumed.
		refreshReceiver = new RefreshReceiver();
		adjustPagerLayoutParams(adPager, 150);
		
		historyList.clear();
		historyList.addAll(AppUtils.getVenueHistory(activity));
    	
    	emptyLayout = new EmptyLayout(activity, contentLayout);

		
		// The category pager starts with an empty page list until setupCategories fills it after a
		// reply.
		categoryPages = new ArrayList<GridView>();
		
		categoryAdapter = new CategoryPagerAdapter(activity, categoryPages);
		categoriesPager.setAdapter(categoryAdapter);
		categoriesPager.setTouchEnabled(true);
		categoryAdapter.notifyDataSetChanged();
		categoriesPager.setFocusable(true);
		categoriesPager.requestFocus();

		
		setListeners();
		
		loadCityAndIndex();

		
	}
	


	

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter refreshFilter = new IntentFilter(
				"reflash");
		// Listens for the "reflash" action, which RefreshReceiver answers by reloading everything.
		activity.registerReceiver(refreshReceiver, refreshFilter);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is not saved; super is deliberately not called.
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the carousel loop, which otherwise keeps reposting itself every 3 seconds.
		handler.removeCallbacks(adScrollTask);
		// The static fields are cleared only if they still hold this fragment's activity, so
		// values set by a newer instance are kept.
		if (activity == getActivity()) {
			activity = null;
			locationText = null;
		}
	}
	
	private void setListeners(){


		emptyLayout.setRefreshButtonListener(new ContentRefreshListener(this));
		categoriesPager.setOnPageChangeListener(new CategoryPageChangeListener(this));
		
	}


	/**
	 * The dot at index gets circle1 and every other dot gets circle2; null slots, which createDots
	 * leaves when there is a single page, are skipped.
	 */
	private void highlightDot(ImageView[] dots, int index) {
		for (int i = 0; i < dots.length; i++) {
			if (i == index) {
				if (dots[i] != null) {
					dots[i].setBackgroundResource(R.drawable.circle1);
				}
			} else {
				if (dots[i] != null) {
					dots[i].setBackgroundResource(R.drawable.circle2);
				}
			}
		}
	}

	/**
	 * The returned key is stored so requestSuccese can tell this reply from others delivered to
	 * the same callbacks.
	 */
	private void requestIndexData() {
		isRequesting = true;
		
		RequestParams params = new RequestParams();
		
		params.put("action", "get_index");
		params.put("ver", "1.7");
		params.put("user_id", userId);
		params.put("city_id", cityId);
		// Coordinates are sent only when a location is known; otherwise the request carries only
		// the city and user.
		if (AppUtils.getLocation(activity) != null) {
			double longitude = AppUtils.getLocation(activity).getLongitude();
			double latitude = AppUtils.getLocation(activity).getLatitude();
			params.put("longitude", "" + longitude);
			params.put("latitude", "" + latitude);
		}
		
		indexRequestKey = super.requestDate(params, GetIndexResponse.class);
			
	}
	
	/**
	 * With no selected city, the label shows the default name and cityId keeps the fallback id;
	 * with one, both come from the stored city.
	 */
	final void loadCityAndIndex() {
		city = AppUtils.getSelectedCity(activity);
		
		if (city == null) {
			locationText.setText("广州");
			cityId = "76";
		} else {
			locationText.setText(city.getCity_name());
			cityId = city.getCity_id();
		}
		
		userId = AppUtils.getUserId(activity);
		
		emptyLayout.showLoading();
		requestIndexData();
		
	}
	
	/**
	 * Builds one image per ad and one dot per ad, then restarts the carousel. Removing the
	 * callbacks before posting keeps repeated successful replies from running two loops, and
	 * because post runs the task at once, the pager moves from 0 to 1 straight away.
	 */
	private void setupAdPager() {
		List<View> adViews = new ArrayList<View>();
		
		if (adList.size() > 0) {
			// 推荐列表中场馆图片
			for (int i = 0; i < adList.size(); i++) {
				ImageView view = new ImageView(activity);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(adList.get(i).getImage_url(), view, ImageOptions.getDisplayOptions());
				view.setBackgroundResource(R.drawable.selector_click_tr_50off_bg);
				adViews.add(view);
			}
		}
		adDots = new ImageView[adList.size()];
		createDots(adDots, advertisementLayout);
		
		adPager.setAdapter(new AdPagerAdapter(activity, adViews , adList));
		adPager.setOnPageChangeListener(new AdPageChangeListener(this));
		adPager.setOnTouchListener(new AdTouchListener(this));
		
		handler.removeCallbacks(adScrollTask);
		handler.post(adScrollTask);
	}
	
	/**
	 * Wraps the index to zero past the last ad: with 3 dots, index 2 becomes 3, and since 3 is
	 * greater than 2 it drops by 3 to 0.
	 */
	final void advanceAdIndex() {
		adIndex.incrementAndGet();
		if (adIndex.get() > adDots.length - 1) {
			adIndex.getAndAdd(-adDots.length);
		}
	}
	
	Runnable adScrollTask = new AdScrollTask(this);
	final Handler handler = new AdScrollHandler(this);
	
	/**
	 * Splits the categories into pages of 8, rounding up: 10 gives 2 pages, 16 gives 2, and 0
	 * gives none. More than 4 categories fill a second row of the 4-column grid, so double height
	 * is turned on.
	 */
	void setupCategories() {
		if (categoryPages.size()>0){
			categoryPages.clear();
		}
		
		int pageCount = (categories.size() % 8 == 0) ? (categories.size() / 8)
				: (categories.size() / 8 + 1);
		
		createCategoryGrids(pageCount);
		categoryDots = new ImageView[pageCount];
		createDots(categoryDots, categoriesLayout);
		
		categoryAdapter = new CategoryPagerAdapter(activity, categoryPages);
		categoriesPager.setAdapter(categoryAdapter);
		if (categories.size() > 4) {
			categoriesPager.setDoubleHeight(true);
		} else {
			categoriesPager.setDoubleHeight(false);
		}
		categoryAdapter.notifyDataSetChanged();
		categoriesPager.setFocusable(true);
		categoriesPager.requestFocus();
	
		
	}
	
	private void createCategoryGrids(int pageCount) {
		categoryPages.clear();
		for (int i = 0; i < pageCount; i++) {
			GridView categoriesGrid = new GridView(activity);
			// Each grid's adapter gets the whole category list plus its page number i.
			CategoriesGirdAdapter gridAdapter = new CategoriesGirdAdapter(activity, categories, i);
			categoriesGrid.setAdapter(gridAdapter);
			categoriesGrid.setGravity(Gravity.CENTER_VERTICAL);
			categoriesGrid.setClickable(true);
			categoriesGrid.setFocusable(true);
			categoriesGrid.setNumColumns(4);
			// A transparent selector removes the grid's default pressed highlight.
			categoriesGrid.setSelector(new ColorDrawable(0));
			categoryPages.add(categoriesGrid);
		}
	}
	
	/**
	 * Clears the old dots first. Images are only created when there are at least two pages, so a
	 * single page shows no indicator and its array slot stays null.
	 */
	private void createDots(ImageView[] dots, ViewGroup parent) {
		parent.removeAllViews();
		for (int i = 0; i < dots.length; i++) {
			
			if (dots.length > 1) {
				ImageView img = new ImageView(activity);
				img.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				params.setMargins(0, 0, 10, 0);
				img.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
				// This last call with the 10-pixel right margin replaces the two plain 15x15
				// params set above.
				img.setLayoutParams(params);
				dots[i] = img;
				parent.addView(img);
			}
			
		}
		
		highlightDot(dots, 0);
	}
	
	 /**
	  * Index 0 styles the hot tab as pressed and recent as normal, any other index the reverse,
	  * and both branches move the content pager to that page.
	  */
	 final void selectTab(int index) {
		if (index == 0) {
			recentLayout.setBackgroundResource(R.drawable.order_title_style_nomal);
			recentText.setTextAppearance(activity, R.style.order_title_textstyle_nomal);
			
			hotText.setTextAppearance(activity, R.style.order_title_textstyle_press);
			hotLayout.setBackgroundResource(R.drawable.order_title_style_press);
			contentPager.setCurrentItem(index);
		} else {
			
			hotLayout.setBackgroundResource(R.drawable.order_title_style_nomal);
			hotText.setTextAppearance(activity, R.style.order_title_textstyle_nomal);
			
			recentText.setTextAppearance(activity, R.style.order_title_textstyle_press);
			recentLayout.setBackgroundResource(R.drawable.order_title_style_press);
			contentPager.setCurrentItem(index);
		}
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llt_search:
              startActivity(new Intent(getActivity(),SearchActivity.class));
			break;

		case R.id.ib_map:	
			EventTracker.onEvent(activity, "click_map_from_home");
			Intent mapIntent = new Intent(getActivity(),
					BusinessListMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("cid", "1");
			mapIntent.putExtras(bundle);
			startActivity(mapIntent);
			break;
			
		case R.id.tv_reserve_location:
			startActivityForResult(new Intent(getActivity(),
					CitySelectActivity.class), 10001);
			break;
			
		case R.id.llt_hot:
			selectTab(0);
			EventTracker.onEvent(activity, "click_home_recommend_venue");
			break;
			
		case R.id.llt_recent:
			selectTab(1);
			updateRecentTab();
			EventTracker.onEvent(activity, "click_home_recommend_course");
			break;
			
			
		case R.id.reflash_btn:
			// Resends the request with the current city and user, without rereading them or
			// showing the loading state.
			requestIndexData();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Uses the same empty check as buildFragments, so the tab label matches the second page:
	 * history when there are no courses, recommended classes otherwise.
	 */
	private void updateRecentTab() {
		if (courseList == null || courseList.isEmpty()) {
			clubIcon.setVisibility(View.GONE);
			recentText.setText(getString(R.string.recently_history));
			
		} else {
			clubIcon.setVisibility(View.VISIBLE);
			recentText.setText(getString(R.string.recommended_class));
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a city picked in the picker (result 11001) reloads the data, and then a
		// "ChangeCity" broadcast tells other receivers about it.
		if(requestCode==10001 && resultCode==11001){
			emptyLayout.showLoading();
			
			loadCityAndIndex();

			Intent intent = new Intent("ChangeCity");
			activity.sendBroadcast(intent);
			
		}
	}
	
	/**
	 * A new adapter is built on each successful reply; swiping is turned off, so pages change only
	 * through the tabs and the listener.
	 */
	private void setupContentPager() {
		List<Fragment> fragments = buildFragments();
		contentAdapter = new HomePagerAdapter(getFragmentManager(), fragments);
		contentPager.setTouchEnabled(false);
		contentPager.setAdapter(contentAdapter);
		selectTab(0);
		updateRecentTab();
		contentPager.setOnPageChangeListener(new  ContentPageChangeListener(this));
	}
	
	/**
	 * The venue page is always first. The second page shows history when there are no courses and
	 * courses otherwise, reading has_more_course from indexResponse, which requestSuccese assigns
	 * before this runs.
	 */
	private List<Fragment> buildFragments() {
		List<Fragment> list = new ArrayList<Fragment>();
		FragmentVenue fVenue = new FragmentVenue();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("venue_list", venueList);
		fVenue.setArguments(bundle);
		list.add(fVenue);
		
		if (courseList == null || courseList.isEmpty()) {
			FragmentVenueHistory fHistory = new FragmentVenueHistory();
			Bundle historyBundle = new Bundle();
			historyBundle.putParcelableArrayList("venue_history_list", historyList);
			fHistory.setArguments(historyBundle);
			list.add(fHistory);
		} else {
			FragmentCourse fCourse = new FragmentCourse();
			Bundle courseBundle = new Bundle();
			courseBundle.putParcelableArrayList("course_list", courseList);
			courseBundle.putInt("has_more_course", indexResponse.getData().getHas_more_course());
			fCourse.setArguments(courseBundle);
			list.add(fCourse);
		}
		
		return list;
	}
	
	final void setContentPagerHeight(int height) {
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentPager.getLayoutParams();
		contentParams.height = height;
		contentPager.setLayoutParams(contentParams);
	}
	
	@Override
	protected int setLayout() {
		return R.layout.fragment_main;
	}
	
	@Override
	public void requestSuccese(String key, BaseResponse result) {
		super.requestSuccese(key, result);
		
		isRequesting = false;
		// Replies for any other key are ignored.
		if (key.equals(indexRequestKey)) {
			//发起网路请求成功
			indexResponse = (GetIndexResponse) result;
			
			// Must run before setupContentPager and setupAdPager, because buildFragments reads the
			// lists and the number of dots comes from adList.
			fillFromResponse(indexResponse);
			updateVisibility();
			
			setupContentPager();

			
			AppUtils.saveIndexResponse(indexResponse, activity);
			
			setupAdPager();
			setupCategories();
			
			emptyLayout.showView();
			
		}


	}
	
	private void updateVisibility() {
		if (categories.isEmpty()) {
			categoriesPager.setVisibility(View.GONE);
		} else {
			categoriesPager.setVisibility(View.VISIBLE);
		}
		
		if (adList.isEmpty()) {
			adLayout.setVisibility(View.GONE);
			adLine.setVisibility(View.GONE);
			adLine1.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
			adLine.setVisibility(View.VISIBLE);
			adLine1.setVisibility(View.VISIBLE);
		}
	}
	
	private void fillFromResponse(GetIndexResponse response) {
		// All five lists are cleared first so repeated replies don't pile up; a null sublist just
		// leaves its list empty, and history is reloaded from storage.
		clearData();
		
		if (response.getData().getAd_list() != null) {
			adList.addAll(response.getData().getAd_list());
		}
		if (response.getData().getVenue_list() != null) {
			venueList.addAll(response.getData().getVenue_list());
		}
		if (response.getData().getCategories() != null) {
			categories.addAll(response.getData().getCategories());
		}
		
		historyList.addAll(AppUtils.getVenueHistory(activity));
		
		if (response.getData().getRecommend_course_list() != null) {
			courseList.addAll(response.getData().getRecommend_course_list());
		}
	}
	
	private void clearData() {
		adList.clear();
		venueList.clear();
		categories.clear();
		historyList.clear();
		courseList.clear();
	}

	
	@Override
	public void requestError(String key, String message, BaseResponse result) {
		super.requestError(key, message, result);
		
		emptyLayout.showError();
		
		isRequesting = false;
	}

	@Override
	public void requestException(String key, String message, BaseResponse result) {
		super.requestException(key, message, result);
		
		emptyLayout.showError();
		
		// Shows the message carried in the failed response.
		Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_LONG).show();	
		
		isRequesting = false;
	}
	
    private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "reflash" broadcast reloads the city, the user and the index data.
			loadCityAndIndex();

		}
	}

	/** 广告自动轮播：未被触摸时每3秒切到下一张 */
	static class AdScrollTask implements Runnable {
		private final FragmentMain fragment;

		AdScrollTask(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// The task reposts itself whether or not scrolling is enabled, so a touch only skips
			// advancing and the loop never stops until onDestroy.
			if (fragment.autoScrollEnabled) {
				fragment.advanceAdIndex();
				fragment.handler.sendEmptyMessage(0);
			}
			fragment.handler.postDelayed(this, 3000);
		}
	}

	static class AdScrollHandler extends Handler {
		private final FragmentMain fragment;

		AdScrollHandler(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Moves the pager to whatever index was stored when the message is handled.
			fragment.adPager.setCurrentItem(fragment.adIndex.get());
		}
	}

	/** 手指按住广告时暂停轮播 */
	static class AdTouchListener implements View.OnTouchListener {
		private final FragmentMain fragment;

		AdTouchListener(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			int action = event.getAction();
			// Up or cancel re-enables scrolling, and every other action, such as down or move,
			// pauses it; returning false lets the pager still handle the touch.
			fragment.autoScrollEnabled = action == android.view.MotionEvent.ACTION_UP
					|| action == android.view.MotionEvent.ACTION_CANCEL;
			return false;
		}
	}

	static class AdPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final FragmentMain fragment;

		AdPageChangeListener(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageSelected(int position) {
			// A manual swipe resets adIndex so the next automatic step continues from the page
			// being shown.
			fragment.adIndex.set(position);
			fragment.highlightDot(fragment.adDots, position);
		}
	}

	static class CategoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final FragmentMain fragment;

		CategoryPageChangeListener(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageSelected(int position) {
			fragment.highlightDot(fragment.categoryDots, position);
		}
	}

	/** 场馆/课程切换：选中标签，高度随当前页的列表 */
	static class ContentPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final FragmentMain fragment;

		ContentPageChangeListener(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageSelected(int position) {
			fragment.selectTab(position);
			// Sizes the pager to the selected page's list height, casting each page to
			// BaseFragment.
			fragment.setContentPagerHeight(((BaseFragment) fragment.contentAdapter.getItem(position)).getListViewHeight());
		}
	}

	static class ContentRefreshListener implements EmptyLayout.OnRefreshButtonListener {
		private final FragmentMain fragment;

		ContentRefreshListener(FragmentMain fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefreshButton() {
			fragment.loadCityAndIndex();
		}
	}
}
