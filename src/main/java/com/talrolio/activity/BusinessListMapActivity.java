/*
 * Shows venues of one category as markers on an AMap map, with a category picker, a locate button
 * and a refresh button. initData starts the map and centres it on the stored location, or on a
 * fixed fallback coordinate, then builds the category list. Each camera stop and each refresh tap
 * calls loadBusinesses, which runs a BusinessListTask in the background. TaskCallbackImpl uses
 * only the newest task's result and draws one marker for each business not yet shown, packing
 * name, address, prices and ids into the marker's title and snippet. getInfoWindow and
 * onInfoWindowClick split those strings again to fill the popup and to open the detail screen.
 */
package com.talrolio.activity;

import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talrolio.R;
import com.talrolio.adapter.ListViewAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.data.GetMapBusinessListData;
import com.talrolio.data.GetMapBusinessListResponse;
import com.talrolio.data.LocationData;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessListMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, LocationSource,
		AMap.CancelableCallback, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener
{
	/**
	 * Default category; findView replaces it with the "cid" intent extra. Each new task captures
	 * it, and initCategoryList matches it against item ids to preselect one.
	 */
	String			categoryId		= "1";
	GetIndexResponse indexResponse;

	GetMapBusinessListResponse businessListResponse;
	/**
	 * Used when AppUtils has no current city; sent with every business list request.
	 */
	String			cityId			= "76";
	/**
	 * These filter fields are sent with each request as they are, and nothing in this class
	 * assigns them.
	 */
	String			keyword			= "";
	String			filter			= "";
	String			areaId			= "";
	String			orderBy			= "";

	/**
	 * isLoading is true from loadBusinesses until the callback for the current task runs; isLoaded
	 * becomes true after the first non-null response.
	 */
	boolean			isLoaded		= false;
	boolean			isLoading		= false;

	private int		markerIconRes	= 0;
	double			longitude;
	double			latitude;

	/**
	 * Set by TaskCallbackImpl just before addBusinessMarker reads it, so those two steps must stay
	 * in that order.
	 */
	LatLng			markerPosition;
	/**
	 * Comes from the stored location, the fallback coordinate or the latest fix. The location
	 * marker is placed here at start-up and again after a category change.
	 */
	LatLng			currentLatLng;
	LatLng			mapCenter;

	private ImageButton	backButton;
	private ImageButton	reflashButton;
	ListView		categoryList;
	private ImageView	maskView;
	Button			categoryButton;
	private Button	locateButton;

	private MapView	mapView;

	LatLng			cameraTarget;
	LayoutInflater	inflater;
	Marker			lastMarker;

	ListViewAdapter categoryAdapter;
	/**
	 * The adapter is built on this same list object, so loadCategories clears and refills it in
	 * place instead of replacing it.
	 */
	List<SimpleItem> categoryItems		= new ArrayList<SimpleItem>();
	boolean			isFirstLoad		= false;
	AMap			aMap;
	private Marker	businessMarker;
	private Marker	selectedMarker;

	/**
	 * One-shot flag: the locate button sets it, and the next fix clears it after moving the camera
	 * there.
	 */
	boolean			isLocationRequested	= false;
	/**
	 * Supplied by the map's location layer through activate; set back to null by deactivate.
	 */
	LocationSource.OnLocationChangedListener	locationChangedListener;
	LatLng			lastLatLng;
	private LocationManagerProxy	locationManager;
	/**
	 * One listener instance is kept so that removeUpdates in deactivate detaches the same object
	 * that requestLocationData registered.
	 */
	AMapLocationListener	locationListener	= new LocationListenerImpl(this);

	List<GetMapBusinessListData> allBusinesses		= new ArrayList<GetMapBusinessListData>();
	LatLng			anchorLatLng;
	List<GetMapBusinessListData> pendingBusinesses	= new ArrayList<GetMapBusinessListData>();
	LatLng			previousLatLng;
	/**
	 * Businesses that already have a marker, in drawing order. TaskCallbackImpl compares business
	 * ids against this list to skip duplicates.
	 */
	List<GetMapBusinessListData>	displayedBusinesses	= new ArrayList<GetMapBusinessListData>();

	/**
	 * All tasks report to this one callback; only the task stored in currentTask has its result
	 * used.
	 */
	TaskListener	taskCallback		= new TaskCallbackImpl(this);
	BusinessListTask	currentTask;

	List<CategoriesBean> categories			= new ArrayList<CategoriesBean>();
	private Animation		scaleAnimation	= null;
	private Animation		alphaAnimation	= null;
	LatLng startLatLng;
	LatLng targetLatLng;

	@Override
	protected int setLayout()
	{
		return R.layout.activity_business_list_map;
	}

	@Override
	protected void findView()
	{
		categoryId = this.getIntent().getStringExtra("cid");
		inflater = getLayoutInflater();
		// An empty "cid" extra falls back to category "1".
		if (categoryId.equals("")) categoryId = "1";
		CitiesBean bean = AppUtils.getCurrentCity(this);
		if (bean != null) cityId = bean.getCity_id();
		else cityId = "76";

		// The views must be found here because initData, which runs later, attaches listeners to
		// them and starts the map in one of them.
		mapView = (MapView) this.getViewById(R.id.map_gd);
		backButton = (ImageButton) this.getViewById(R.id.img_back);
		reflashButton = (ImageButton) this.getViewById(R.id.img_reflash);
		maskView = (ImageView) this.getViewById(R.id.back_50off);
		categoryButton = (Button) this.getViewById(R.id.img_category);
		locateButton = (Button) this.getViewById(R.id.img_locate);
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		// The MapView has to receive onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		setListeners();

		// currentLatLng must be set before initMap, which centres the camera there and places the
		// location marker on it.
		LocationData locationData = AppUtils.getLocationData(this);
		if (locationData != null)
		{
			longitude = locationData.getLongitude();
			latitude = locationData.getLatitude();
			currentLatLng = new LatLng(latitude, longitude);
		}
		else
		{
			currentLatLng = new LatLng(23.129163, 113.264435);
		}

		initMap();
		initCategoryList();
		mapView.setVisibility(View.VISIBLE);
	}

	private void setListeners()
	{
		locateButton.setOnClickListener(new LocateClickListener(this));
		categoryButton.setOnClickListener(new CategoryClickListener(this));
		maskView.setOnClickListener(new MaskClickListener(this));
		reflashButton.setOnClickListener(new ReflashClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mapView != null) mapView.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mapView != null) mapView.onPause();
		// Stops location updates and destroys the manager; the locate button or activate builds a
		// new manager later.
		deactivate();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mapView != null) mapView.onSaveInstanceState(outState);
	}

	final void initMap()
	{
		// The null check keeps a repeated call from registering the listeners again or adding a
		// second location marker.
		if (aMap == null)
		{
			aMap = mapView.getMap();
			if (currentLatLng != null)
			{
				// Zoom 14, tilt 30 and bearing 0 on the current position; the same camera position
				// is used when a location fix arrives.
				moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(currentLatLng.latitude,
						currentLatLng.longitude), 14, 30, 0)), this);
			}
			setMapListeners();
			mapCenter = currentLatLng;
			addLocationMarker(mapCenter);
		}
	}

	/**
	 * Creates the manager lazily and asks for updates on the network provider with GPS enabled,
	 * using the same arguments as activate. The flag makes the next fix recentre the camera.
	 */
	final void requestLocation()
	{
		if (locationManager == null)
		{
			locationManager = LocationManagerProxy.getInstance(this);
		}
		isLocationRequested = true;
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, locationListener);
		locationManager.setGpsEnable(true);
	}

	private void setMapListeners()
	{
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(new CameraChangeListener(this));
	}

	/**
	 * Returns the distance in metres that Location.distanceBetween writes into results[0].
	 */
	public double calculateDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude)
	{
		float[] results = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return results[0];
	}

	private void moveCamera(CameraUpdate update, AMap.CancelableCallback callback)
	{
		aMap.moveCamera(update);
	}

	/**
	 * Reads the business at position in displayedBusinesses and takes the position from
	 * markerPosition, which the caller must set first. A can_order value of "1" selects the normal
	 * icon; any other value selects the disabled one.
	 */
	private void addBusinessMarker(int position)
	{
		String businessName = displayedBusinesses.get(position).getName();
		String address = displayedBusinesses.get(position).getAddress();
		String price = displayedBusinesses.get(position).getPrice();
		String poprice = displayedBusinesses.get(position).getPromote_price();
		String bid = displayedBusinesses.get(position).getBusiness_id();
		String cid = displayedBusinesses.get(position).getCategory_id();
		boolean toShow = displayedBusinesses.get(position).getCan_order().equals("1");
		// An empty promotion price becomes "0", which fillInfoWindow reads as no promotion; for
		// example price "80.00" with promotion "" gives the snippet "80.00-0-bid-cid".
		if (poprice.equals("")) poprice = "0";
		// title is "name-address", snippet is "price-promotePrice-businessId-categoryId"
		String title = businessName + "-" + address;
		String snippet = price + "-" + poprice + "-" + bid + "-" + cid;

		businessMarker = aMap.addMarker(new MarkerOptions().position(markerPosition).title(title).snippet(snippet)
				.draggable(false).perspective(true)
				.icon(BitmapDescriptorFactory.fromResource(getMarkerIconRes(cid, toShow))));

	}

	/**
	 * Draws the user's position with its own icon and with an empty title and snippet.
	 */
	void addLocationMarker(LatLng target)
	{
		businessMarker = aMap.addMarker(new MarkerOptions().position(target).title("").snippet("").draggable(false)
				.perspective(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
	}

	@Override
	public void onMapClick(LatLng latlng)
	{
		// Tapping empty map closes the popup of the marker tapped last.
		if (selectedMarker != null && selectedMarker.isInfoWindowShown()) selectedMarker.hideInfoWindow();
	}

	/**
	 * Called by the map's location layer. Stores its listener and only creates and starts a
	 * manager if none exists, so a manager already started by requestLocation is reused.
	 */
	@Override
	public void activate(OnLocationChangedListener listener)
	{
		locationChangedListener = listener;
		if (locationManager == null)
		{
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, locationListener);
			locationManager.setGpsEnable(true);
		}
	}

	@Override
	public void deactivate()
	{
		// The listener is cleared and updates are removed before the manager is destroyed; the
		// field is then nulled so that the next activate or locate tap creates a new one.
		locationChangedListener = null;
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onCancel()
	{

	}

	@Override
	public void onFinish()
	{

	}

	@Override
	public View getInfoContents(Marker marker)
	{
		// Because getInfoWindow returns a complete view, the map does not use this method's
		// content.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		// A fresh popup view is inflated each time the map asks for one.
		View infoWindow = inflater.inflate(R.layout.custom_info_window, null);
		fillInfoWindow(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * Splits the title on "-" into name and address and the snippet into price and promotion
	 * price. Decimals are cut off at the dot without rounding. Example: snippet "80.50-0-…" shows
	 * only "￥80" and hides the normal price; "80.50-60-…" shows "￥60" as the promotion and "￥80"
	 * struck through.
	 */
	public void fillInfoWindow(Marker marker, View view)
	{
		String title = marker.getTitle();
		String[] parseTitle = title.split("-");
		String businessName = parseTitle[0];
		String businessAddress = parseTitle[1];
		TextView textViewTitle = ((TextView) view.findViewById(R.id.title));
		textViewTitle.setText(businessName);
		TextView textViewAddress = ((TextView) view.findViewById(R.id.snippet));
		textViewAddress.setText(businessAddress);

		String snippet = marker.getSnippet();
		String[] parseSnippet = snippet.split("-");
		String price = parseSnippet[0];
		String poprice = parseSnippet[1];
		TextView normalPriceTag = (TextView) view.findViewById(R.id.price);
		TextView promotePriceTag = (TextView) view.findViewById(R.id.po_price);
		if (poprice.equals("0"))
		{
			// The dot is wrapped in a character class because split takes a regular expression.
			if (price.contains(".")) promotePriceTag.setText("￥" + price.split("[.]")[0]);
			else promotePriceTag.setText("￥" + price);
			normalPriceTag.setVisibility(View.GONE);
		}
		else
		{
			promotePriceTag.setText("￥" + poprice);
			if (price.contains(".")) normalPriceTag.setText("￥" + price.split("[.]")[0]);
			else normalPriceTag.setText("￥" + price);
			normalPriceTag.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{

		// The ids stay empty when the snippet splits into fewer than three or four parts;
		// otherwise parts 2 and 3 are the business id and the category id.
		String bid = "";
		String cid = "";
		String snippet = marker.getSnippet();
		String[] parseSnippet = snippet.split("-");
		for (int i = 0; i < parseSnippet.length; i++)
		{
			if (i == 2) bid = parseSnippet[2];
			else if (i == 3) cid = parseSnippet[3];
		}
		Bundle args = new Bundle();
		args.putString("business_id", bid);
		args.putString("category_id", cid);
		this.startActivity(this, BusinessDetailActivity.class, args, 0);
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Remembered so onMapClick can hide this marker's popup. Returning false keeps the map's
		// default behaviour, which shows the popup.
		selectedMarker = marker;

		return false;
	}

	@Override
	public void onMapLoaded()
	{

	}

	@Override
	public void onMarkerDrag(Marker markerdrag)
	{

	}

	@Override
	public void onMarkerDragEnd(Marker dragend)
	{

	}

	@Override
	public void onMarkerDragStart(Marker marker)
	{

	}

	/**
	 * Maps a category id and the orderable flag to a marker drawable and also stores it in
	 * markerIconRes. Id "24" and any unknown id both get the "more" icon. Example: ("8", true)
	 * gives marker_swimming and ("8", false) gives marker_swimming_disable.
	 */
	private int getMarkerIconRes(String categoryId, boolean isOpen)
	{
		if (isOpen)
		{
			if (categoryId.equals("1"))
			{
				markerIconRes = R.drawable.marker_badminton;
			}
			else if (categoryId.equals("6"))
			{
				markerIconRes = R.drawable.marker_pingpong;
			}
			else if (categoryId.equals("8"))
			{
				markerIconRes = R.drawable.marker_swimming;
			}
			else if (categoryId.equals("11"))
			{
				markerIconRes = R.drawable.marker_football;
			}
			else if (categoryId.equals("12"))
			{
				markerIconRes = R.drawable.marker_tennis;
			}
			else if (categoryId.equals("13"))
			{
				markerIconRes = R.drawable.marker_basketball;
			}
			else if (categoryId.equals("16"))
			{
				markerIconRes = R.drawable.marker_fitness;
			}
			else if (categoryId.equals("17"))
			{
				markerIconRes = R.drawable.marker_yoga;
			}
			else if (categoryId.equals("18"))
			{
				markerIconRes = R.drawable.marker_dance;
			}
			else if (categoryId.equals("19"))
			{
				markerIconRes = R.drawable.marker_gymnasium;
			}
			else if (categoryId.equals("20"))
			{
				markerIconRes = R.drawable.marker_billiards;
			}
			else if (categoryId.equals("21"))
			{
				markerIconRes = R.drawable.marker_bowling;
			}
			else if (categoryId.equals("22"))
			{
				markerIconRes = R.drawable.marker_golf;
			}
			else if (categoryId.equals("23"))
			{
				markerIconRes = R.drawable.marker_martialart;
			}
			else if (categoryId.equals("24"))
			{
				markerIconRes = R.drawable.marker_more;
			}
			else
			{
				markerIconRes = R.drawable.marker_more;
			}
		}
		else
		{
			if (categoryId.equals("1"))
			{
				markerIconRes = R.drawable.marker_badminton_disable;
			}
			else if (categoryId.equals("6"))
			{
				markerIconRes = R.drawable.marker_pingpong_disable;
			}
			else if (categoryId.equals("8"))
			{
				markerIconRes = R.drawable.marker_swimming_disable;
			}
			else if (categoryId.equals("11"))
			{
				markerIconRes = R.drawable.marker_football_disable;
			}
			else if (categoryId.equals("12"))
			{
				markerIconRes = R.drawable.marker_tennis_disable;
			}
			else if (categoryId.equals("13"))
			{
				markerIconRes = R.drawable.marker_basketball_disable;
			}
			else if (categoryId.equals("16"))
			{
				markerIconRes = R.drawable.marker_fitness_disable;
			}
			else if (categoryId.equals("17"))
			{
				markerIconRes = R.drawable.marker_yoga_disable;
			}
			else if (categoryId.equals("18"))
			{
				markerIconRes = R.drawable.marker_dance_disable;
			}
			else if (categoryId.equals("19"))
			{
				markerIconRes = R.drawable.marker_gymnasium_disable;
			}
			else if (categoryId.equals("20"))
			{
				markerIconRes = R.drawable.marker_billiards_disable;
			}
			else if (categoryId.equals("21"))
			{
				markerIconRes = R.drawable.marker_bowling_disable;
			}
			else if (categoryId.equals("22"))
			{
				markerIconRes = R.drawable.marker_golf_disable;
			}
			else if (categoryId.equals("23"))
			{
				markerIconRes = R.drawable.marker_martialart_disable;
			}
			else if (categoryId.equals("24"))
			{
				markerIconRes = R.drawable.marker_more_disable;
			}
			else
			{
				markerIconRes = R.drawable.marker_more_disable;
			}
		}
		return markerIconRes;
	}

	/**
	 * Rebuilds categories and categoryItems from the cached index data and marks the first item as
	 * selected. Without cached data both lists end up empty.
	 */
	private void loadCategories()
	{
		indexResponse = AppUtils.getIndexData(this);
		categories.clear();
		if (indexResponse != null)
		{
			if (indexResponse.getData().getCategories().size() > 0)
			{
				categories.addAll(indexResponse.getData().getCategories());
			}
		}
		categoryItems.clear();
		if (categories.size() > 0)
		{
			for (int i = 0; i < categories.size(); i++)
			{
				SimpleItem item = new SimpleItem();
				item.setId(categories.get(i).getCategory_id());
				item.setName(categories.get(i).getCategory_name());
				if (i == 0) item.setSelect(true);
				else item.setSelect(false);
				categoryItems.add(item);
			}
		}
	}

	/**
	 * Attaches the adapter, loads the items, then selects the item whose id equals categoryId and
	 * puts its name on the button. If no id matches, no item stays selected and the button keeps
	 * its text.
	 */
	private void initCategoryList()
	{
		categoryList = (ListView) findViewById(R.id.pop_list_categories);
		categoryAdapter = new ListViewAdapter(this, categoryItems);
		categoryList.setAdapter(categoryAdapter);
		loadCategories();
		if (categoryItems.size() > 0)
		{
			categoryAdapter.notifyDataSetChanged();
			for (int i = 0; i < categoryItems.size(); i++)
			{
				if (categoryId.equals(categoryItems.get(i).getId()))
				{
					categoryItems.get(i).setSelect(true);
					categoryButton.setText(categoryItems.get(i).getName());
				}
				else
				{
					categoryItems.get(i).setSelect(false);
				}
			}
		}
		categoryList.setOnItemClickListener(new CategoryItemClickListener2(this));
	}

	void showCategoryList(ListView listView)
	{
		listView.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_in);
		listView.startAnimation(scaleAnimation);
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		maskView.startAnimation(alphaAnimation);
	}

	/**
	 * The out-animations start, but both views are set to GONE right after that in the same call.
	 */
	void hideCategoryList(ListView listView)
	{
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
		listView.startAnimation(scaleAnimation);

		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		alphaAnimation.setFillAfter(false);
		maskView.startAnimation(alphaAnimation);
		listView.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
	}

	/**
	 * Captures categoryId when the task is created, so a later category change cannot alter a
	 * running request and loadBusinesses can compare categories. Returns OK even when the response
	 * is null; the callback checks for that.
	 */
	class BusinessListTask extends BaseTask
	{
		final String taskCategoryId = categoryId;
		GetMapBusinessListResponse response;

		@Override
		protected TaskResult doInBackground(TaskParams... params)
		{
			MyssxfApi apiClient = new MyssxfApi(BusinessListMapActivity.this);
			response = apiClient.getMapBusinessList(taskCategoryId, cityId, keyword, filter, areaId, orderBy);
			businessListResponse = response;
			return TaskResult.OK;
		}
	}

	/** 读取地图范围内的场馆，完成后由 taskCallback 画出标记 */
	void loadBusinesses()
	{
		// Skips only while a task for the same category is running. Example: a camera stop during
		// a category "1" load is ignored, but switching to "6" starts a new task right away, and
		// the callback then ignores the older one.
		if (isLoading && currentTask != null && categoryId.equals(currentTask.taskCategoryId)) return;
		isLoading = true;
		BusinessListTask task = new BusinessListTask();
		currentTask = task;
		task.setListener(taskCallback);
		task.execute();
	}

	static class LocateClickListener implements View.OnClickListener
	{
		final BusinessListMapActivity activity;

		LocateClickListener(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.requestLocation();
		}
	}

	static class CategoryClickListener implements View.OnClickListener
	{
		final BusinessListMapActivity activity;

		CategoryClickListener(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// The category button toggles the list according to its current visibility.
			if (activity.categoryList.getVisibility() == View.VISIBLE) activity.hideCategoryList(activity.categoryList);
			else activity.showCategoryList(activity.categoryList);
		}
	}

	static class MaskClickListener implements View.OnClickListener
	{
		final BusinessListMapActivity activity;

		MaskClickListener(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.hideCategoryList(activity.categoryList);
		}
	}

	static class ReflashClickListener implements View.OnClickListener
	{
		final BusinessListMapActivity activity;

		ReflashClickListener(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.loadBusinesses();
		}
	}

	static class BackClickListener implements View.OnClickListener
	{
		final BusinessListMapActivity activity;

		BackClickListener(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.finish();
		}
	}

	/** 定位结果：移动镜头到当前位置，并通知地图的定位层 */
	static class LocationListenerImpl implements AMapLocationListener
	{
		final BusinessListMapActivity activity;

		LocationListenerImpl(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(AMapLocation location)
		{
			// A null fix is ignored and leaves currentLatLng unchanged.
			if (location == null) return;
			activity.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			// Passes the fix on to the map's location layer only while it is active.
			if (activity.locationChangedListener != null) activity.locationChangedListener.onLocationChanged(location);
			// The camera only follows the fix that answers a locate tap; later updates just
			// refresh currentLatLng.
			if (activity.isLocationRequested)
			{
				activity.isLocationRequested = false;
				activity.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(activity.currentLatLng, 14, 30, 0)));
			}
		}

		@Override
		public void onLocationChanged(Location location)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	}

	/** 镜头停下后按新的中心重新读取 */
	static class CameraChangeListener implements AMap.OnCameraChangeListener
	{
		final BusinessListMapActivity activity;

		CameraChangeListener(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCameraChange(CameraPosition position)
		{
			// Updated on every frame of a camera move; loading waits for onCameraChangeFinish.
			activity.cameraTarget = position.target;
		}

		@Override
		public void onCameraChangeFinish(CameraPosition position)
		{
			activity.mapCenter = position.target;
			activity.loadBusinesses();
		}
	}

	/** 切换分类并重新读取 */
	static class CategoryItemClickListener2 implements AdapterView.OnItemClickListener
	{
		final BusinessListMapActivity activity;

		CategoryItemClickListener2(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Exactly the tapped position ends up selected.
			for (int i = 0; i < activity.categoryItems.size(); i++)
				activity.categoryItems.get(i).setSelect(i == position);
			activity.categoryAdapter.notifyDataSetChanged();
			activity.categoryId = activity.categoryItems.get(position).getId();
			activity.categoryButton.setText(activity.categoryItems.get(position).getName());
			activity.hideCategoryList(activity.categoryList);
			// The displayed list and the map are cleared together so that the duplicate check does
			// not hide markers that need drawing again. Clearing the map also removes the location
			// marker, so it is added back.
			activity.displayedBusinesses.clear();
			activity.aMap.clear();
			activity.addLocationMarker(activity.currentLatLng);
			activity.loadBusinesses();
		}
	}

	/** 把读到的场馆画成标记，已画过的不再重复 */
	static class TaskCallbackImpl implements TaskListener
	{
		final BusinessListMapActivity activity;

		TaskCallbackImpl(BusinessListMapActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result)
		{
			// Results of replaced tasks are dropped, and they do not touch isLoading.
			if (task != activity.currentTask) return;
			activity.isLoading = false;
			GetMapBusinessListResponse response = ((BusinessListTask) task).response;
			// A null response or null data ends the load with nothing drawn and leaves isLoaded as
			// it was.
			if (response == null || response.getData() == null) return;
			activity.isLoaded = true;
			for (GetMapBusinessListData business : response.getData())
			{
				boolean shown = false;
				// Linear scan by business id; for example, if ids A and B are shown, a response of
				// [B, C] draws only C.
				for (GetMapBusinessListData displayed : activity.displayedBusinesses)
					shown |= displayed.getBusiness_id().equals(business.getBusiness_id());
				if (shown) continue;
				activity.displayedBusinesses.add(business);
				activity.markerPosition = new LatLng(business.getLatitude(), business.getLongitude());
				// size() - 1 is the index of the entry added just before.
				activity.addBusinessMarker(activity.displayedBusinesses.size() - 1);
			}
		}
	}
}
