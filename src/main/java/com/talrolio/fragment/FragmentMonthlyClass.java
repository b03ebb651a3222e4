/*
 * Shows a paged list of courses filtered by category, region and date, chosen from three dropdown
 * lists that slide in over a dimmed overlay. initView wires the views, fills the three filter
 * lists from cached index data, the current city and the server time, then starts the first load.
 * Each load writes the filters and the page number into the parallel key/value lists. A
 * RecommendCourseTask copies those lists and queries MyssxfApi in the background, and
 * TaskResultListener applies only the latest task's response, replacing the list on page 1 and
 * appending otherwise. Scrolling to the bottom fetches the next page while the last page came back
 * full, and pull-to-refresh, the retry button and every filter choice restart from page 1.
 */
package com.talrolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import common.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Its own scroll, item-click and click callbacks are registered on the course list, the three
 * dropdown headers and the overlay in initView and setListener.
 */
public class FragmentMonthlyClass extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	Context mContext;
	
	GetIndexResponse mGetIndexResponse;
	GetStaticData mGetStaticData;
	
	RecommendCourseAdapter adapter;
	private RelativeLayout rlt_categories;
	private RelativeLayout rlt_quyu;
	private RelativeLayout rlt_time;
	TextView tv_category;
	/**
	 * Flags for whether the area, time and category dropdowns are open; onClick keeps at most one
	 * of them true and uses them to choose between opening and closing.
	 */
	boolean isShowA = false;
	boolean isShowT = false;
	boolean isShowC = false;
	ListViewAdapter aAdapter;
	ListViewAdapter tAdapter;
	ListViewAdapter cAdapter;
	List<SimpleItem> categoriesList = new ArrayList<SimpleItem>();
	List<SimpleItem> areaList = new ArrayList<SimpleItem>();
	List<SimpleItem> timeList = new ArrayList<SimpleItem>();
	List<CategoriesBean> cgList = new ArrayList<CategoriesBean>();
	TextView tv_time;
	TextView tv_quyu;
	/**
	 * Starts as "0", the id initList gives the whole-city entry, so that entry is the first
	 * selected region and is sent with the first request.
	 */
	String region_id = "0";
	String category_id = "";
	private String city_id = "";
	/**
	 * Holds a "yyyy-MM-dd" string sent as the date filter; initView sets it, and picks from the
	 * time list replace it.
	 */
	String date = "";
	EmptyLayoutTest mEmptyLayoutTest;
	TimeLineListView lv_class;
	List<RecommendCourseData> course_list = new ArrayList<RecommendCourseData>();
	RecommendCourseResponse mRecommendCourseResponse;
	View footView;
	/**
	 * Set when a next-page request starts and cleared when the current task finishes, so repeated
	 * scroll callbacks at the bottom start only one request.
	 */
	boolean isWaitData;
	/**
	 * True only while the last page returned at least count items; scrolling to the end loads more
	 * only when this is set.
	 */
	boolean isCanLoadMore = false;
	/**
	 * page is 1-based; count is both the page size sent to the server and the threshold for
	 * deciding whether another page may exist.
	 */
	int page = 1;
	int count = 10;
	/**
	 * Parallel request parameters: entry i of key names entry i of value. loadClass fills both
	 * just before each task copies them.
	 */
	List<String> key = new ArrayList<String>();
	List<String> value = new ArrayList<String>();
	boolean isNextday = false;
	String longitude = "";
	String latitude = "";
	
	ImageView jiantou1;
	ImageView jiantou2;
	ImageView jiantou3;
	
	RelativeLayout screen_layout;
	private ImageView back_50off;
	private Animation scaleAnimation = null;
	private Animation alphaAnimation = null;
	ListView pop_list_area;
	ListView pop_list_time;
	ListView pop_list_categories;
	
	boolean isLoadSuccess = false;
	
	boolean isAllFirst = false;
	
	boolean isPushFirst = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_monthly_class,
				container,false);
		return contentView;
	}

	/**
	 * mContext is assigned before initView because every adapter, animation and AppUtils call
	 * below needs it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		initView();
		
	}

	/**
	 * The order matters: the adapters must exist before initList notifies them, isNextday must be
	 * known before initList marks the selected day, and city_id and the coordinates must be set
	 * before loadClass sends them.
	 */
	private void initView() {
		
		lv_class = (TimeLineListView) getView().findViewById(R.id.lv_class);
		mEmptyLayoutTest = (EmptyLayoutTest) getView().findViewById(R.id.mEmptyLayoutTest);
		mEmptyLayoutTest.setView(lv_class);
		mEmptyLayoutTest.setRefreshButtonListener(new RefreshButtonListener(this));
		
		adapter = new RecommendCourseAdapter(mContext,course_list,1);
		lv_class.setAdapter(adapter);
		
		lv_class.setOnScrollListener(this);
		lv_class.setOnItemClickListener(this);
		
		lv_class.setonRefreshListener(new PullRefreshListener(this));
		
		footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
		
		//初始化控件Button
		rlt_time = (RelativeLayout) getView().findViewById(R.id.rlt_time);
		rlt_quyu = (RelativeLayout) getView().findViewById(R.id.rlt_quyu);
		rlt_categories = (RelativeLayout) getView().findViewById(R.id.rlt_categories);
		tv_category = (TextView) getView().findViewById(R.id.tv_category);
		tv_time = (TextView) getView().findViewById(R.id.tv_time);
		tv_quyu = (TextView) getView().findViewById(R.id.tv_quyu);
		back_50off = (ImageView) getView().findViewById(R.id.back_50off);
		screen_layout = (RelativeLayout) getView().findViewById(R.id.screen_layout);
		pop_list_area = (ListView) getView().findViewById(R.id.pop_list_area);
		pop_list_time = (ListView) getView().findViewById(R.id.pop_list_time);
		pop_list_categories = (ListView) getView().findViewById(R.id.pop_list_categories);
		jiantou1 = (ImageView) getView().findViewById(R.id.jiantou1);
		jiantou2 = (ImageView) getView().findViewById(R.id.jiantou2);
		jiantou3 = (ImageView) getView().findViewById(R.id.jiantou3);
		
		rlt_categories.setOnClickListener(this);
		rlt_quyu.setOnClickListener(this);
		rlt_time.setOnClickListener(this);
		
		//实例化三个pop的listViewAdapter
		aAdapter = new ListViewAdapter(mContext,areaList);
		pop_list_area.setAdapter(aAdapter);
		
		cAdapter = new ListViewAdapter(mContext,categoriesList);
		pop_list_categories.setAdapter(cAdapter);
		
		tAdapter = new ListViewAdapter(mContext,timeList);
		pop_list_time.setAdapter(tAdapter);

		String hour = DateUtil.format(AppUtils.getServerTime(mContext),"H");
		long serverTime = AppUtils.getServerTime(mContext);
		
		//check date
		try{
			// From 20:00 on, the default date moves to tomorrow by adding 86400, the same one-day
			// step initList uses; if the hour fails to parse, the date stays today and isNextday
			// stays false.
			if(Integer.valueOf(hour) >= 20){
				serverTime = AppUtils.getServerTime(mContext) + 24*60*60;
				isNextday = true;
			}
		}catch(Exception ex){
			
		}
		
		date = DateUtil.format(serverTime,"yyyy-MM-dd");
		// The header shows the same day as date, in short month-day form.
		tv_time.setText(DateUtil.format(serverTime,"M月dd日"));
		
		initList();
		setListener();
		
		// Coordinates stay empty strings when no location is cached, and they are sent that way.
		if(AppUtils.getLocation(mContext) != null){
			longitude = ""+AppUtils.getLocation(mContext).getLongitude();
			latitude = ""+AppUtils.getLocation(mContext).getLatitude();
		}
		
		loadClass();
		
	}
	
	/**
	 * The keys and values are set before the task is built, because the task copies both lists in
	 * its field initializers. mCurrentTask then marks this task as the only one whose result will
	 * be shown.
	 */
	void loadClass(){
		
		setKey("page","count","category_id","city_id","region_id","date","longitude","latitude");
		setValue(""+page,""+count,category_id,city_id,region_id,date,longitude,latitude);
		
		RecommendCourseTask task = new RecommendCourseTask();
		mCurrentTask = task;
		task.setListener(listener);
		task.execute();
	}
	
	/**
	 * If this page fails, onPostExecute decrements page again, so the next scroll retries the same
	 * page number.
	 */
	void loadClassMore(){
		page++;
		loadClass();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible, e.g. first 5 + visible 6 = total 11.
		if(visibleItemCount+firstVisibleItem == totalItemCount){
			if(isCanLoadMore == true && isWaitData == false){
				isWaitData = true;
				loadClassMore();
			}
		}
		lv_class.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * The three header cases follow one pattern: highlight their own title, close the other two
	 * dropdowns, then toggle their own. Closing their own dropdown also resets the headers and
	 * hides the overlay; opening it leaves the overlay up.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rlt_categories:
			// screen_layout is made visible on every tap. Closing the open list hides it again.
			screen_layout.setVisibility(View.VISIBLE);
			// The dimmed backdrop is resized to the course list's current height each time a
			// header is tapped.
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					lv_class.getHeight()));
			
			tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
			tv_time.setTextColor(getResources().getColor(R.color.color_63));
			tv_category.setTextColor(getResources().getColor(R.color.title_color));
			//第一个列表是区收起动画
			if(isShowA){
				
				animOut(pop_list_area,jiantou2);
				isShowA = false;
				
			}//第二个列表时间收起动画
			if(isShowT){
				
				animOut(pop_list_time,jiantou3);
				isShowT = false;
			}//第三个列表年级滑出动画
			if(isShowC){
				
				animOut(pop_list_categories,jiantou1);
				isShowC = false;
				
				setBack();
				
				screen_layout.setVisibility(View.GONE);
			}else{
				animIn(pop_list_categories,jiantou1);
				isShowC = true;
			}
			break;
		
		case R.id.rlt_quyu:
			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					lv_class.getHeight()));
			
			tv_quyu.setTextColor(getResources().getColor(R.color.title_color));
			tv_category.setTextColor(getResources().getColor(R.color.color_63));
			tv_time.setTextColor(getResources().getColor(R.color.color_63));
			
			//第一个列表是年级收起动画
			if(isShowC){
				
				animOut(pop_list_categories,jiantou1);
				isShowC = false;
			}//第二个列表时间收起动画
			if(isShowT){
				
				animOut(pop_list_time,jiantou3);
				isShowT = false;
			}//第三个列表区域滑出动画
			if(isShowA){
				
				animOut(pop_list_area,jiantou2);
				isShowA = false;
				setBack();
				screen_layout.setVisibility(View.GONE);
			}else{
				animIn(pop_list_area,jiantou2);
				isShowA = true;
			}
			break;
		
		// Tapping the dimmed backdrop closes whichever dropdown is open and hides the whole filter
		// layer.
		case R.id.back_50off:
			
			if(isShowC){
				
				animOut(pop_list_categories,jiantou1);
				isShowC = false;
			}if(isShowA){
				
				animOut(pop_list_area,jiantou2);
				isShowA = false;
			}if(isShowT){
				
				animOut(pop_list_time,jiantou3);
				isShowT = false;
			}
			setBack();
			screen_layout.setVisibility(View.GONE);
			break;
			
		case R.id.rlt_time:
			screen_layout.setVisibility(View.VISIBLE);
			back_50off.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					lv_class.getHeight()));
			
			tv_time.setTextColor(getResources().getColor(R.color.title_color));
			tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
			tv_category.setTextColor(getResources().getColor(R.color.color_63));
			
			if(isShowC){
				
				animOut(pop_list_categories,jiantou1);
				isShowC = false;
			}if(isShowA){
				
				animOut(pop_list_area,jiantou2);
				isShowA = false;
			}if(isShowT){
				
				animOut(pop_list_time,jiantou3);
				isShowT = false;
				setBack();
				screen_layout.setVisibility(View.GONE);
			}else{
				animIn(pop_list_time,jiantou3);
				isShowT = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Greys all three titles and points all three arrows down, the state with no dropdown open.
	 */
	void setBack(){
		tv_quyu.setTextColor(getResources().getColor(R.color.color_63));
		tv_category.setTextColor(getResources().getColor(R.color.color_63));
		tv_time.setTextColor(getResources().getColor(R.color.color_63));
		
		jiantou1.setImageResource(R.drawable.direction_down_nor);
		jiantou2.setImageResource(R.drawable.direction_down_nor);
		jiantou3.setImageResource(R.drawable.direction_down_nor);
	}
	
	/**
	 * The list is made visible before it scales in, and AnimInListener flips the arrow up as the
	 * animation starts. The backdrop fades in at the same time.
	 */
	void animIn(ListView pop_list,ImageView jiantou){
		pop_list.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_anim_in);
		pop_list.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new AnimInListener(this, jiantou));
		alphaAnimation = AnimationUtils.loadAnimation(mContext,R.anim.alpha_in);
		back_50off.startAnimation(alphaAnimation);
	}
	
	/**
	 * The list stays visible during the scale-out; AnimOutListener hides it and points the arrow
	 * down when the animation ends, while the backdrop fades out.
	 */
	void animOut(ListView pop_list,ImageView jiantou){
		scaleAnimation = AnimationUtils.loadAnimation(mContext,R.anim.scale_anim_out);
		pop_list.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new AnimOutListener(this, pop_list,jiantou));
		alphaAnimation = AnimationUtils.loadAnimation(mContext,R.anim.alpha_out);
		back_50off.startAnimation(alphaAnimation);
		
	}

	//根据城市名匹配城市id，匹配不到返回空串
	String getCityId(String cityName){
		// Each city whose name is contained in cityName overwrites cit_id, so the last match in
		// list order wins. For example, "广州市" matches a city named "广州". With no match, no cached
		// data or a null name, the result is "".
		String cit_id = "";
		if(cityName != null){
			mGetStaticData = AppUtils.getStaticData(mContext);
			List<CitiesBean> cb = new ArrayList<CitiesBean>();
			cb.clear();
			if(mGetStaticData != null && mGetStaticData.getCities().size() > 0){
				cb.addAll(mGetStaticData.getCities());
				for(int i=0;i<cb.size();i++){
					cit_id = cityName.contains(cb.get(i).getCity_name()) ? cb.get(i).getCity_id() : cit_id;
				}
			}
			if(cit_id == null){
				cit_id = "";
			}
		}
		
		return cit_id;
	}
	
	private void setListener(){
		
		back_50off.setOnClickListener(this);
		
		//第一个列表监听
		pop_list_area.setOnItemClickListener(new AreaItemClickListener(this));
		//第三个列表监听
		pop_list_categories.setOnItemClickListener(new CategoryItemClickListener(this));
		//第二个列表监听
		pop_list_time.setOnItemClickListener(new TimeItemClickListener(this));
		
	}
	
	/**
	 * 初始化三个列表的数据
	 */
	private void initList(){
		
		// Categories come from the cached index response and are used only when that list is
		// non-empty; otherwise cgList stays empty and only the leading entry is shown.
		mGetIndexResponse = AppUtils.getIndexResponse(mContext);
		if(mGetIndexResponse != null && mGetIndexResponse.getData().getMoncard_categories().size() > 0){
			cgList = mGetIndexResponse.getData().getMoncard_categories();
		}
		
		//第一个列表
		SimpleItem si = new SimpleItem();
		// The leading entry's id "" equals the initial category_id, so the first request is sent
		// with an empty category.
		si.setId("");
		si.setName("所有");
		categoriesList.clear();
		categoriesList.add(si);
		if(cgList.size() > 0){
			for(int i = 0;i < cgList.size();i++){
				si = new SimpleItem();
				si.setId(cgList.get(i).getCategory_id());
				si.setName(cgList.get(i).getCategory_name());
				si.setSelect(false);
				categoriesList.add(si);
			}
			
		}
		
		//第二个列表
		LocationData mLocation = AppUtils.getLocation(mContext);
		// With a current city, the area list is its regions after a whole-city entry of id "0".
		// Without one, it falls back to default areas, and the city id is looked up by the located
		// city name.
		areaList.clear();
		CitiesBean mCitiesBean = AppUtils.getCurrentCity(mContext);
		if(mCitiesBean != null){
			city_id = mCitiesBean.getCity_id();
			si = new SimpleItem();
			si.setId("0");
			si.setName("全城");
			si.setSelect(true);
			areaList.add(si);
			if(mCitiesBean.getRegions().size() > 0){
				for(int i =0; i<mCitiesBean.getRegions().size();i++){
					si = new SimpleItem();
					si.setId(((RegionsBean) mCitiesBean.getRegions().get(i)).getRegion_id());
					si.setName(((RegionsBean) mCitiesBean.getRegions().get(i)).getRegion_name());
					si.setSelect(false);
					areaList.add(si);
				}
			}
		}else{
			if(AppUtils.getDefaultAreas(mContext).size() > 0){
				areaList.addAll(AppUtils.getDefaultAreas(mContext));
			}
			// Falls back to the name "广州" when there is no location or no city name; getCityId
			// returns "" if nothing matches.
			city_id = getCityId(mLocation != null ? (mLocation.getCityName() != null ? mLocation.getCityName() : "广州") : "广州");
			
		}
		// Marks the entry whose id equals region_id and shows its name; with the default "0", that
		// is the whole-city entry when present.
		if(areaList.size() > 0){
			if(region_id != null){
				if(!region_id.equals("")){
					for(int i =0;i < areaList.size();i++){
						if(areaList.get(i).getId().equals(region_id)){
							areaList.get(i).setSelect(true);
							tv_quyu.setText(areaList.get(i).getName());
						}else{
							areaList.get(i).setSelect(false);
						}	
					}
				}else{
					areaList.get(0).setSelect(true);
				}
			}else{
				areaList.get(0).setSelect(true);
			}
		}
		
		aAdapter.notifyDataSetChanged();
		
		//第三个列表，一共有7天
		long mTime = AppUtils.getServerTime(mContext);
		// Seven days starting at the server time, each holding a display label and a "yyyy-MM-dd"
		// id that becomes date when picked.
		timeList.clear();
		for(int i = 0;i<7;i++){
			si = new SimpleItem();
			si.setName(DateUtil.format(mTime,"M月dd日"));
			si.setId(DateUtil.format(mTime,"yyyy-MM-dd"));
			// Selects index 1 after 20:00 and index 0 otherwise, matching the date chosen in
			// initView.
			if(i == (isNextday ? 1 : 0)){
				si.setSelect(true);
			}else{
				si.setSelect(false);
			}
			timeList.add(si);
			// 1440*60 = 86400, one day's step, the same offset initView adds after 20:00.
			mTime += 1440*60;
		}
		tAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * setKey and setValue must get their arguments in the same order, because the two lists are
	 * read as pairs.
	 */
	void setKey(String... k){
		key.clear();
		for(int i=0;i<k.length;i++){
			key.add(k[i]);
		}
	}
	
	void setValue(String... v){
		value.clear();
		for(int i=0;i<v.length;i++){
			value.add(v[i]);
		}
	}
	
	class RecommendCourseTask extends BaseTask{
		/**
		 * Snapshots of key and value taken when the task is built, so later loads that refill the
		 * shared lists do not change this request.
		 */
		private final List<String> taskKey = new ArrayList<String>(key);
		private final List<String> taskValue = new ArrayList<String>(value);
		RecommendCourseResponse response;
		private RecommendCourseTask(){
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			
			MyssxfApi api = new MyssxfApi(mContext);
			
			// The response is kept on the task and read in onPostExecute; the returned result is
			// not checked there.
			response = api.getCourseList(taskKey,taskValue);
			return TaskResult.OK;
		}
	}

	/**
	 * The latest task started; onPostExecute ignores results from any other task.
	 */
	RecommendCourseTask mCurrentTask;

	private TaskListener listener = new TaskResultListener(this);
	

	/**
	 * The retry button restarts from page 1, so a successful result replaces the list.
	 */
	static class RefreshButtonListener implements EmptyLayoutTest.EmptyLayoutTestRefreshListener {
		final FragmentMonthlyClass f;

		RefreshButtonListener(FragmentMonthlyClass f) {
			this.f = f;
		}

		@Override
		public void onRefreshButton() {
			f.page = 1;
			f.loadClass();
		}
	}

	/**
	 * Pull-to-refresh restarts from page 1 in the same way.
	 */
	static class PullRefreshListener implements TimeLineListView.OnRefreshListener {
		final FragmentMonthlyClass f;

		PullRefreshListener(FragmentMonthlyClass f) {
			this.f = f;
		}

		@Override
		public void onRefresh() {
			f.page = 1;
			f.loadClass();
		}
	}

	static class AnimInListener implements Animation.AnimationListener {
		final FragmentMonthlyClass f;
		final ImageView arrow;

		AnimInListener(FragmentMonthlyClass f, ImageView arrow) {
			this.f = f;
			this.arrow = arrow;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			arrow.setImageResource(R.drawable.direction_up_pre);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	}

	static class AnimOutListener implements Animation.AnimationListener {
		final FragmentMonthlyClass f;
		final ListView list;
		final ImageView arrow;

		AnimOutListener(FragmentMonthlyClass f, ListView list, ImageView arrow) {
			this.f = f;
			this.list = list;
			this.arrow = arrow;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The list is hidden only when the scale-out finishes, so the animation is visible.
			list.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.direction_down_nor);
		}
	}

	/** 一页课程：第一页替换列表，满页时可继续加载 */
	static class TaskResultListener implements TaskListener {
		/**
		 * Holds the fragment and reads and writes its paging state directly.
		 */
		final FragmentMonthlyClass f;

		TaskResultListener(FragmentMonthlyClass f) {
			this.f = f;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			// The full-screen loading state appears only for a first page with nothing shown yet;
			// refreshes over existing rows keep the rows visible.
			if (f.page == 1 && f.course_list.isEmpty()) {
				f.mEmptyLayoutTest.showLoading();
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// A task replaced by a newer load, such as a filter change during a request, is
			// dropped here.
			if (task != f.mCurrentTask) {
				return;
			}
			f.isWaitData = false;
			f.lv_class.onRefreshComplete();
			RecommendCourseResponse response = ((RecommendCourseTask) task).response;
			// Success requires a non-null response with status "0000" and non-null data.
			if (response == null || !"0000".equals(response.getStatus()) || response.getData() == null) {
				if (f.page == 1) {
					f.mEmptyLayoutTest.showError();
				} else {
					// A failed later page keeps the rows already shown and undoes the page++ from
					// loadClassMore.
					f.page--;
				}
				return;
			}
			if (f.page == 1) {
				f.course_list.clear();
			}
			f.course_list.addAll(response.getData());
			// With count 10, a page of 10 items allows another load and a page of 7 does not.
			f.isCanLoadMore = response.getData().size() >= f.count;
			// The footer is added only when none is present, so several full pages do not add it
			// twice; it is removed once a short page arrives.
			if (f.isCanLoadMore && f.lv_class.getFooterViewsCount() == 0) {
				f.lv_class.addFooterView(f.footView);
			} else if (!f.isCanLoadMore) {
				f.lv_class.removeFooterView(f.footView);
			}
			f.adapter.notifyDataSetChanged();
			// An empty first page shows the empty state rather than an empty list.
			if (f.course_list.isEmpty()) {
				f.mEmptyLayoutTest.showEmpty();
			} else {
				f.mEmptyLayoutTest.showView();
			}
		}
	}

	static class AreaItemClickListener implements AdapterView.OnItemClickListener {
		final FragmentMonthlyClass f;

		AreaItemClickListener(FragmentMonthlyClass f) {
			this.f = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < f.areaList.size(); i++) {
				// Single selection: only the tapped row stays selected.
				f.areaList.get(i).setSelect(i == position);
			}
			f.aAdapter.notifyDataSetChanged();
			f.region_id = f.areaList.get(position).getId();
			f.tv_quyu.setText(f.areaList.get(position).getName());
			f.page = 1;
			// Each filter choice reloads from page 1 and then closes its dropdown and the overlay.
			f.loadClass();
			f.animOut(f.pop_list_area, f.jiantou2);
			f.isShowA = false;
			f.setBack();
			f.screen_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as the area picker, but it sets category_id and closes the category dropdown.
	 */
	static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
		final FragmentMonthlyClass f;

		CategoryItemClickListener(FragmentMonthlyClass f) {
			this.f = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < f.categoriesList.size(); i++) {
				f.categoriesList.get(i).setSelect(i == position);
			}
			f.cAdapter.notifyDataSetChanged();
			f.category_id = f.categoriesList.get(position).getId();
			f.tv_category.setText(f.categoriesList.get(position).getName());
			f.page = 1;
			f.loadClass();
			f.animOut(f.pop_list_categories, f.jiantou1);
			f.isShowC = false;
			f.setBack();
			f.screen_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow again for the date: the row's "yyyy-MM-dd" id becomes the date filter.
	 */
	static class TimeItemClickListener implements AdapterView.OnItemClickListener {
		final FragmentMonthlyClass f;

		TimeItemClickListener(FragmentMonthlyClass f) {
			this.f = f;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < f.timeList.size(); i++) {
				f.timeList.get(i).setSelect(i == position);
			}
			f.tAdapter.notifyDataSetChanged();
			f.date = f.timeList.get(position).getId();
			f.tv_time.setText(f.timeList.get(position).getName());
			f.page = 1;
			f.loadClass();
			f.animOut(f.pop_list_time, f.jiantou3);
			f.isShowT = false;
			f.setBack();
			f.screen_layout.setVisibility(View.GONE);
		}
	}
}
