/*
 * Shows one business on an AMap map with a category-specific marker and a custom info window, and
 * offers walking navigation to it. initData passes the saved state to the MapView and reads the
 * intent extras. Reading the extras also builds the NavigationInfo and, the first time, sets up
 * the map: listeners, marker, camera, and a delayed second showing of the info window. The
 * activity forwards its lifecycle calls to the MapView and stops any location updates when paused.
 * The marker title carries both name and address, and fillInfoWindow splits them apart again.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talrolio.R;
import com.welsanor.widget.Titlebar;

import navigation.NavigationInfo;
import utils.MapNavigator;

public class BusinessDetailMapActivity extends BaseActivity implements
		OnMarkerClickListener, OnInfoWindowClickListener, OnMarkerDragListener,
        OnMapLoadedListener, CancelableCallback, InfoWindowAdapter,
        OnClickListener{

    Titlebar titlebar;
	private MapView mapView;
    private Marker marker;
    LatLng position;
    double longitude;
    double latitude;
    String name;
    String address;
    String categoryId;
	Button carNaviButton;
    Button footNaviButton;
    LayoutInflater inflater;
    private int markerIconRes = 0;
    
    /**
     * Destination handed to MapNavigator; it is filled from the same intent extras as the marker.
     */
    private NavigationInfo navInfo = null;
    
    // -----------定位相关------------
	private LocationManagerProxy locationManager = null;
	boolean isLocating = false;
	private Dialog loadingDialog = null;
	private AMap map;
	
	
    AMapLocationListener locationListener = new AMapLocationListener() {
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

		// Any single fix ends locating: the flag is cleared, updates are stopped, and the loading
		// dialog is dismissed if present.
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			isLocating = false;
			stopLocation();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	};
	
	/**
	 * A null manager is skipped and the field is always left null, so repeated calls do nothing
	 * more.
	 */
	final void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			// 销毁定位
			locationManager.destroy();
		}
		locationManager = null;
	}
	
    @Override
    protected int setLayout() {
        return R.layout.activity_business_detial_map;
    }

    @Override
    protected void findView() {
        inflater = getLayoutInflater();

        mapView = (MapView) getViewById(R.id.map_gd);
        footNaviButton = (Button) getViewById(R.id.btn_navi_foot);
        carNaviButton = (Button) getViewById(R.id.btn_navi_car);
        titlebar = (Titlebar) getViewById(R.id.titlebar);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The MapView must receive onCreate with the saved state before readIntentExtras calls
        // getMap.
        mapView.onCreate(savedInstanceState);
        readIntentExtras();

        carNaviButton.setOnClickListener(this);
        footNaviButton.setOnClickListener(this);

        // The title bar's left button closes the screen.
        titlebar.setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView gets the activity's resume, pause, save and destroy calls forwarded so it
        // stays in step with the activity.
        mapView.onResume();
    }

    private void readIntentExtras() {
        // Missing coordinates default to 0, which places the marker at latitude 0, longitude 0.
        longitude = getIntent().getDoubleExtra("lon", 0);
        latitude = getIntent().getDoubleExtra("lat", 0);
        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        categoryId = getIntent().getStringExtra("category_id");

        navInfo = new NavigationInfo();
        navInfo.setLatitude(latitude);
        navInfo.setLongitude(longitude);
        navInfo.setName(name);
        navInfo.setAddress(address);
        position = new LatLng(latitude, longitude);
        // The map is fetched and set up only when none has been obtained yet.
        if (map == null) {
			map = mapView.getMap();
			initMap();
		}
    }

	/**
	 * Listeners are registered before the marker is added. The camera is then centred on the
	 * business at zoom 15 with a 30-degree tilt and bearing 0. The marker must exist before the
	 * delayed Runnable below reads it.
	 */
	private void initMap() {
		map.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		map.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		map.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		map.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		map.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式

		// 往地图上添加marker
		addMarker();
		// 设置中心点和缩放比例
		moveCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(
						position, 15, 30, 0)), this);

        // Shows the marker's info window again 2000 ms after setup.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
                marker.showInfoWindow();
			}
		}, 2000);
	}


	
    /**
     * Applies the update at once through map.moveCamera, without animation.
     */
    private void moveCamera(CameraUpdate update, CancelableCallback callback) {

        map.moveCamera(update);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates are ended on every pause.
        stopLocation();
    }

    /**
     * 往地图上添加marker
     */
    private void addMarker() {
        // Joins name and address with a hyphen so that fillInfoWindow can recover both from the
        // title; for example, name Gym and address 5 Road give Gym-5 Road.
        String title = name + "-" + address;
        marker = map.addMarker(new MarkerOptions().position(position)
                .title(title).snippet("").draggable(false).perspective(true)
                .icon(BitmapDescriptorFactory.fromResource(getMarkerIcon(categoryId, true))));
        // Opens the info window as soon as the marker is added; getInfoWindow supplies its view.
        marker.showInfoWindow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView stores its own state in the same bundle as the activity.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {

    }

    /**
     * 监听marker被点击事件回调
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    /**
     * 监听marker被拖动事件回调
     */
    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * 监听marker拖动结束事件回调
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    /**
     * 监听marker開始被拖动事件回调
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * CancelableCallback methods; nothing is done when a camera move finishes or is cancelled.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 监听customview中view的变化
     */
    @Override
    public View getInfoWindow(Marker marker) {
		// Inflates a new custom view each time the map asks for one, with the badge image hidden.
		View infoWindow = null;
        infoWindow = inflater
                .inflate(R.layout.custom_info_window, null);

        ImageView badge = (ImageView) infoWindow.findViewById(R.id.badge);
        badge.setVisibility(View.GONE);

        fillInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 定制infowindow窗口的view里的内容
     */
    public void fillInfoWindow(Marker marker, View view) {
        // Splits at the first hyphen only, so hyphens in the address stay in the snippet: Gym-5-7
        // Road gives Gym and 5-7 Road. A hyphen inside the name moves the rest of the name into
        // the snippet. The title built in addMarker always contains a hyphen, so index 1 exists.
        String[] snipps = marker.getTitle().split("-", 2);
        String title = snipps[0];
        String snippet = snipps[1];

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);

        TextView snippetView = (TextView) view.findViewById(R.id.snippet);
        snippetView.setText(snippet);
    }
    
	/**
	 * Maps a category id string to a marker drawable: the plain icon when isDetati is true, the
	 * _disable variant otherwise. Unknown ids fall back to the same more icon as 24. id must be
	 * non-null because equals is called on it. The result is also kept in markerIconRes.
	 */
	private int getMarkerIcon(String id, boolean isDetati) {

		if (isDetati) {// 详情

			if ((id.equals("1"))) {
				markerIconRes = R.drawable.marker_badminton;

			} else if ((id.equals("6"))) {
				markerIconRes = R.drawable.marker_pingpong;

			} else if ((id.equals("8"))) {
				markerIconRes = R.drawable.marker_swimming;

			} else if ((id.equals("11"))) {
				markerIconRes = R.drawable.marker_football;
			}

			else if ((id.equals("12"))) {
				markerIconRes = R.drawable.marker_tennis;

			} else if ((id.equals("13"))) {
				markerIconRes = R.drawable.marker_basketball;

			}

			else if ((id.equals("16"))) {
				markerIconRes = R.drawable.marker_fitness;
			}

			else if ((id.equals("17"))) {
				markerIconRes = R.drawable.marker_yoga;

			}

			else if ((id.equals("18"))) {
				markerIconRes = R.drawable.marker_dance;
			}

			else if ((id.equals("19"))) {
				markerIconRes = R.drawable.marker_gymnasium;
			}

			else if ((id.equals("20"))) {
				markerIconRes = R.drawable.marker_billiards;

			}

			else if ((id.equals("21"))) {
				markerIconRes = R.drawable.marker_bowling;

			}

			else if ((id.equals("22"))) {
				markerIconRes = R.drawable.marker_golf;

			} else if ((id.equals("23"))) {
				markerIconRes = R.drawable.marker_martialart;

			} else if ((id.equals("24"))) {
				markerIconRes = R.drawable.marker_more;

			} else {
				markerIconRes = R.drawable.marker_more;
			}

		} else {

			if ((id.equals("1"))) {
				markerIconRes = R.drawable.marker_badminton_disable;

			} else if ((id.equals("6"))) {
				markerIconRes = R.drawable.marker_pingpong_disable;

			} else if ((id.equals("8"))) {
				markerIconRes = R.drawable.marker_swimming_disable;

			} else if ((id.equals("11"))) {
				markerIconRes = R.drawable.marker_football_disable;
			}

			else if ((id.equals("12"))) {
				markerIconRes = R.drawable.marker_tennis_disable;

			} else if ((id.equals("13"))) {
				markerIconRes = R.drawable.marker_basketball_disable;

			}

			else if ((id.equals("16"))) {
				markerIconRes = R.drawable.marker_fitness_disable;
			}

			else if ((id.equals("17"))) {
				markerIconRes = R.drawable.marker_yoga_disable;

			}

			else if ((id.equals("18"))) {
				markerIconRes = R.drawable.marker_dance_disable;
			}

			else if ((id.equals("19"))) {
				markerIconRes = R.drawable.marker_gymnasium_disable;
			}

			else if ((id.equals("20"))) {
				markerIconRes = R.drawable.marker_billiards_disable;

			}

			else if ((id.equals("21"))) {
				markerIconRes = R.drawable.marker_bowling_disable;

			}

			else if ((id.equals("22"))) {
				markerIconRes = R.drawable.marker_golf_disable;

			} else if ((id.equals("23"))) {
				markerIconRes = R.drawable.marker_martialart_disable;

			} else if ((id.equals("24"))) {
				markerIconRes = R.drawable.marker_more_disable;

			} else {
				markerIconRes = R.drawable.marker_more_disable;
			}

		}

		return markerIconRes;

	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_navi_foot:
                // The walking button passes navInfo, built in readIntentExtras, to
                // MapNavigator.navigate.
                MapNavigator.navigate(this, navInfo);
                break;
            default:
                break;
        }
    }

}
