// Stand-in for the AMap SDK's MapView (com.amap.api.maps): a plain FrameLayout that draws no map and hands touches to its AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera that onSaveInstanceState kept. */
	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray("amap_camera");
		if (camera != null) map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				new LatLng(camera[0], camera[1]), (float) camera[2], (float) camera[3], (float) camera[4])));
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = map.getCameraPosition();
		outState.putDoubleArray("amap_camera", new double[] { c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing });
	}

	/** Nothing is rendered, so there is no drawing to resume, pause or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.showInfoWindow(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!super.dispatchTouchEvent(event)) map.onTouch(event);
		return true;
	}
}
