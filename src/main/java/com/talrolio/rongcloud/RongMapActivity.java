/*
 * Shows a target place, read from the intent extras "lat", "lon" and "name", as one fixed marker
 * with a custom info window on an AMap map, and offers walking or driving navigation. A navigation
 * button records the mode. If the network is available, it starts an AMap location request,
 * otherwise it shows a dialog that can open wireless settings. The first non-null location fix
 * stops updates and opens an AMap navigation URI from the current position to the target. The
 * MapView's lifecycle is driven from initData, onResume, onPause, onSaveInstanceState and
 * onDestroy, and onPause also cancels any pending location request.
 */
package com.talrolio.rongcloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.DialogUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talrolio.R;
import com.talrolio.activity.BaseActivity;
import com.talrolio.util.NetworkUtils;
import com.welsanor.widget.Titlebar;

public class RongMapActivity extends BaseActivity implements
		View.OnClickListener, AMap.CancelableCallback,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener, AMap.OnMarkerDragListener {

	private AMap map;
	private MapView mapView;
	private Marker marker;

	private int mapState = 0;
	/**
	 * Non-null only between startLocation and deactivate, so it doubles as a "location request in
	 * progress" marker.
	 */
	private LocationManagerProxy locationManager = null; // 定位服务

	/**
	 * The dialog button listeners dismiss whatever this field holds, so it must refer to the
	 * dialog that showConfirmDialog displayed.
	 */
	Dialog dialog = null;

	ProgressDialog progressDialog = null;

	double longitude; // 经度
	double latitude; // 纬度
	String name;

	/**
	 * Built once in initMap and shared by the marker, the camera target and the "to" part of the
	 * navigation URI.
	 */
	LatLng position;

	Titlebar titlebar;

	Button footNaviButton; // 步行导航
	Button carNaviButton; // 车行导航

	LayoutInflater inflater;

	/**
	 * Set by the pressed button before location starts and read only when a fix arrives, so the
	 * most recently pressed button decides walk or car.
	 */
	boolean isCarMode = false; // 车行

	@Override
	protected int setLayout() {
		return R.layout.activity_rong_map;
	}

	@Override
	protected void findView() {

		inflater = getLayoutInflater();

		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		} catch (Exception e) {
		}

		mapView = (MapView) getViewById(R.id.map_gd);
		footNaviButton = (Button) getViewById(R.id.btn_navi_foot);
		carNaviButton = (Button) getViewById(R.id.btn_navi_car);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle data) {
		// The MapView must get onCreate with the saved state before initMap asks it for the map
		// object.
		mapView.onCreate(data);
		initMap();

		carNaviButton.setOnClickListener(this);
		footNaviButton.setOnClickListener(this);

		titlebar.setLeftClickListener(new MapBackListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	private void initMap() {
		// Missing coordinate extras default to 0, which puts the marker and camera at latitude 0,
		// longitude 0.
		longitude = getIntent().getDoubleExtra("lon", 0);
		latitude = getIntent().getDoubleExtra("lat", 0);
		name = getIntent().getStringExtra("name");

		position = new LatLng(latitude, longitude);

		// 获取地图对象
		if (map == null) {
			map = mapView.getMap();
			setupMap();
		}
	}

	private void setupMap() {
		map.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		map.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		map.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		map.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		map.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

		addMarker();

		// Camera target is the place, with zoom 15, tilt 30 degrees and bearing 0. The helper
		// below only forwards the update, so passing this as callback never triggers onFinish or
		// onCancel.
		moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				position, 15, 30, 0)), this);

		// addMarker has already shown the info window; it is shown again on the marker 2000 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				marker.showInfoWindow();
			}
		}, 2 * 1000);
	}

	/**
	 * 对地图进行操作
	 */
	private void moveCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		map.moveCamera(update);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mapView.onPause();

		// Stopping location here keeps a fix that arrives while the screen is paused from starting
		// navigation.
		deactivate();
	}

	private void addMarker() {
		// The title is left blank; the info window text comes from the name field through
		// getInfoWindow, while name is also stored as the snippet.
		marker = map.addMarker(new MarkerOptions()
				.position(position)
				.title("")
				.snippet(name)
				.draggable(false)
				.perspective(true)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_in_map)));

		marker.showInfoWindow();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * A non-null view returned here replaces the whole default info window, so getInfoContents is
	 * not consulted. The badge image is hidden for every marker.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = inflater.inflate(
				R.layout.custom_info_window, null);

		ImageView imageView = (ImageView) infoWindow.findViewById(R.id.badge);
		imageView.setVisibility(View.GONE);

		showInfoWindowContent(marker, infoWindow);

		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	/**
	 * The title view always shows the activity's name field, whatever marker is passed in.
	 */
	public void showInfoWindowContent(Marker marker, View infoWindow) {

		String title = marker.getTitle();
		TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));

		titleUi.setText(name);

	}

	/**
	 * Both buttons set the mode before checking the network, so the choice is kept even when the
	 * settings dialog is shown instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_navi_foot:
			isCarMode = false;
			if (NetworkUtils.isNetworkAvailable(this)) {
				startLocation();
			} else
				showConfirmDialog();

			break;
		case R.id.btn_navi_car:
			isCarMode = true;
			if (NetworkUtils.isNetworkAvailable(this)) {
				startLocation();
			} else
				showConfirmDialog();
			break;
		default:
			break;
		}
	}

	private void showConfirmDialog() {
		dialog = new Dialog(this);
		View view = inflater.inflate(
				R.layout.dialog_exit, null);
		// The field is replaced by whatever DialogUtil.showDialog returns, and that is the
		// instance the sure and cancel listeners later dismiss.
		dialog = DialogUtil.showDialog(this, view,
				dialog, false);

		TextView alert = (TextView) view
				.findViewById(R.id.text);
		alert.setText("");
		Button cancle = (Button) view
				.findViewById(R.id.cancle_bth);

		Button sure = (Button) view
				.findViewById(R.id.sure_bth);
		sure.setOnClickListener(new DialogSureListener(this));
		cancle.setOnClickListener(new DialogCancelListener(this));
	}

	/**
	 * A single listener instance is shared so that removeUpdates in deactivate unregisters the
	 * same object that startLocation registered.
	 */
	AMapLocationListener locationListener = new MapLocationListener(this);

	/**
	 * Can be called repeatedly; once the manager is null, later calls only assign null again.
	 */
	final void deactivate() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.destroy();
		}
		locationManager = null;
	}

	private void startLocation() {
		locationManager = LocationManagerProxy.getInstance(this);
		// Asks for updates no more often than every 2000 ms or 15 m of movement, with GPS enabled
		// right after.
		locationManager.requestLocationData("", 2000, 15, locationListener);
		locationManager.setGpsEnable(true);
	}

	static class MapLocationListener implements AMapLocationListener {
		private final RongMapActivity activity;

		MapLocationListener(RongMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// A null fix is ignored and updates keep running until a real location arrives or the
			// screen pauses.
			if (location == null) {
				return;
			}
			// Deactivating first means each button press opens navigation at most once, even if
			// more fixes were already queued.
			activity.deactivate();
			// 高德URI导航：从当前位置到目标位置，步行或驾车
			Uri uri = Uri.parse("http://uri.amap.com/navigation").buildUpon()
					.appendQueryParameter("from", location.getLongitude() + "," + location.getLatitude())
					.appendQueryParameter("to", activity.position.longitude + "," + activity.position.latitude + "," + activity.name)
					.appendQueryParameter("mode", activity.isCarMode ? "car" : "walk").build();
			// Coordinates are written as longitude,latitude. For example, from=116.40,39.90 and
			// to=116.50,39.95,<name> with mode=car, and the http link is opened by whatever app
			// handles it.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

		/**
		 * Only AMapLocation fixes drive navigation; the plain Android Location overload and the
		 * provider callbacks are left empty.
		 */
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	static class DialogSureListener implements View.OnClickListener {
		private final RongMapActivity activity;

		DialogSureListener(RongMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	static class DialogCancelListener implements View.OnClickListener {
		private final RongMapActivity activity;

		DialogCancelListener(RongMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
		}
	}

	static class MapBackListener implements View.OnClickListener {
		private final RongMapActivity activity;

		MapBackListener(RongMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
