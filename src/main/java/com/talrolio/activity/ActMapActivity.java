/*
 * Lets the user pick a place on an AMap map, either for an event address or to send as a chat
 * location. The map itself acts as a location source. The first fix sets the coordinates and
 * address and animates the camera there. After each touch ends, the position under a screen-fixed
 * marker is reverse-geocoded and the address text is updated. Location and geocode callbacks write
 * the shared latitude, longitude, address and locationMessage fields; the confirm click reads
 * them. It then either returns the address as an activity result or hands the message to the
 * RongCloud location callback.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talrolio.R;
import com.talrolio.rongcloud.RongCloudManager;
import com.welsanor.widget.Titlebar;

import java.lang.ref.WeakReference;

import io.rong.message.LocationMessage;
import common.ScreenUtil;

public class ActMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener,
		AMap.OnMapTouchListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {
	private MapView mapView;
	private AMap aMap;
	private MyLocationStyle locationStyle;
	private Marker marker;
	private LocationManagerProxy locationManager;
	private LocationSource.OnLocationChangedListener locationChangedListener;
	private double latitude, longitude;
	/**
	 * True until the first location fix is handled; later fixes only move the my-location dot.
	 */
	private boolean firstFix;
	TextView addressView;
	String address;
	private GeocodeSearch geocodeSearch;
	private Titlebar titlebar;
	/**
	 * Taken from the "code" extra: 0 returns a text address to the caller, and any other value
	 * builds a chat LocationMessage.
	 */
	private int pickMode;
	LocationMessage locationMessage;

	@Override
	protected int setLayout() {
		return R.layout.activity_act_map;
	}

	@Override
	protected void findView() {
		mapView = (MapView) getViewById(R.id.mapView);
		addressView = (TextView) getViewById(R.id.tv_name);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		addressView.setOnClickListener(this);
		titlebar.tv_main_title_left.setOnClickListener(this);
		titlebar.tv_main_title_right.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle bundle) {
		pickMode = getIntent().getIntExtra("code", 0);
		firstFix = true;
		// These coordinates seed the marker and stand until a real fix arrives.
		latitude = 23.111692; // 默认坐标
		longitude = 113.354729;
		address = "";
		mapView = (MapView) findViewById(R.id.mapView);
		// The MapView must receive onCreate with the saved bundle before getMap; the overridden
		// lifecycle methods below forward the remaining events.
		mapView.onCreate(bundle);
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop while paused; activate creates a new manager if the map calls it
		// again.
		deactivate();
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

	private void setupMap() {
		locationStyle = new MyLocationStyle();
		locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		locationStyle.strokeColor(Color.parseColor("#20ffffff"));
		locationStyle.radiusFillColor(Color.parseColor("#403dee98"));
		locationStyle.strokeWidth(0.1f);
		aMap.setMyLocationStyle(locationStyle);
		aMap.setMyLocationRotateAngle(180);
		// Registering this activity as the location source makes the map call activate and
		// deactivate.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(1);
		aMap.setOnMapTouchListener(this);
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);

		marker = aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_in_map)).perspective(true)
				.draggable(false));
		int[] screenSize = ScreenUtil.getScreenSize(this);
		// Pins the marker to a point half the screen width across and two fifths down, so on a
		// 1080x1920 screen it sits at (540, 768).
		marker.setPositionByPixels(screenSize[0] / 2, screenSize[1] * 2 / 5); // marker 在屏幕上的位置
	}

	@Override
	public void onClick(View v) {
		if (v == titlebar.tv_main_title_left) {
			finish(); // 返回
		} else if (v == titlebar.tv_main_title_right || v == addressView) {
			// In address mode the chosen text is returned under "place" with result code 11.
			if (pickMode == 0) {
				// 传回地址信息
				Intent i = new Intent();
				i.putExtra("place", address);
				setResult(11, i);
				finish();
			} else {
				// The message exists only after a fix or a reverse geocode in chat mode. On
				// success the callback is cleared after use. On failure the screen stays open so
				// the user can try again.
				if (locationMessage != null) {
					RongCloudManager.getInstance().getLocationCallback().onSuccess(locationMessage);
					RongCloudManager.getInstance().setLocationCallback(null);
					finish();
				} else {
					RongCloudManager.getInstance().getLocationCallback().onFailure("定位失败");
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored once deactivate has cleared the listener.
		if (locationChangedListener != null && amapLocation != null) {
			locationChangedListener.onLocationChanged(amapLocation);
			// Every fix still updates the blue dot above, but only the first overwrites the
			// coordinates and address.
			if (!firstFix) {
				return;
			}
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			address = amapLocation.getAddress();
			addressView.setText(address);
			// The preview is a 240x240 static map at zoom 10; the location parameter takes
			// longitude before latitude.
			if (pickMode != 0) {
				// http://restapi.amap.com/v3/staticmap?size=240*240&key=&zoom=10&location=119.971296,39.511636
				Uri uri = Uri.parse("http://restapi.amap.com/v3/staticmap").buildUpon()
						.appendQueryParameter("size", "240*240").appendQueryParameter("key", getString(R.string.amap_key))
						.appendQueryParameter("zoom", "10").appendQueryParameter("location", longitude + "," + latitude)
						.build();
				Log.d("uri", uri.toString());
				locationMessage = LocationMessage.obtain(latitude, longitude, address, uri);
			}
			// Always true here because of the early return above; the camera moves once and the
			// flag is then cleared.
			if (firstFix) {
				moveCamera();
				firstFix = false;
			}
		}
	}

	private void moveCamera() {
		// Targets the fix at zoom 13, tilt 30 and bearing 0, and animates for 300 ms.
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude),
				13.0f, 30, 0));
		aMap.animateCamera(cu, 300, null);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationChangedListener = listener;
		// A manager is created only when none exists, so repeated activation does not register
		// duplicate updates.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// Asks for updates from the "lbs" provider with a 2000 ms interval and a 10 m minimum
			// distance.
			locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Cleared so the next activate builds a fresh manager.
		locationManager = null;
	}

	/**
	 * The handler keeps only a weak reference, so pending messages do not hold the activity alive.
	 */
	private Handler handler = new MapHandler(this);

	private static class MapHandler extends Handler {
		WeakReference<ActMapActivity> wrf;

		MapHandler(ActMapActivity context) {
			this.wrf = new WeakReference<ActMapActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMapActivity context = wrf.get();
			switch (msg.what) {
			// Message 1 does nothing, and message 2 copies the current address into the text view
			// on the handler's thread.
			case 1:
				break;
			case 2:
				context.addressView.setText(context.address);
				break;
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is taken as success; the address is replaced only when a formatted address is
		// present.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			address = result.getRegeocodeAddress().getFormatAddress();
			// The text update goes through the handler rather than being set directly in this
			// callback.
			handler.sendEmptyMessage(2);
			if (pickMode != 0) {
				// http://restapi.amap.com/v3/staticmap?size=240*240&key=&zoom=10&location=119.971296,39.511636
				Uri uri = Uri.parse("http://restapi.amap.com/v3/staticmap")
						.buildUpon()
						.appendQueryParameter("size", "240*240")
						.appendQueryParameter("key", getString(R.string.amap_key))
						.appendQueryParameter("zoom", "10")
						.appendQueryParameter(
								"location",
								result.getRegeocodeQuery().getPoint().getLongitude() + ","
										+ result.getRegeocodeQuery().getPoint().getLatitude()).build();
				Log.d("uri", uri.toString());
				// Coordinates come from the query point, which is the marker's position when the
				// touch ended, not the device location.
				locationMessage = LocationMessage.obtain(result.getRegeocodeQuery().getPoint().getLatitude(), result
						.getRegeocodeQuery().getPoint().getLongitude(), address, uri);
			}
		}
	}

	@Override
	public void onTouch(MotionEvent event) {
		// Only touch-up triggers a lookup, so each drag gesture yields one query, with a 100 m
		// radius and "autonavi" coordinates.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(marker.getPosition().latitude, marker
					.getPosition().longitude), 100, "autonavi");
			geocodeSearch.getFromLocationAsyn(query);
		}
	}
}
