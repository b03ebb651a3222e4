// Stand-in for the AMap SDK's AMap (com.amap.api.maps): keeps camera, markers and listeners and calls them back; draws nothing.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, markers and listeners in memory and calls the listeners itself; unlike the
 * AMap SDK, it renders no tiles, marker icons or own-location dot.
 */
public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapTouchListener touchListener;
	private OnMarkerDragListener markerDragListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapLoadedListener mapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;
	private int myLocationType;
	private Location myLocation;
	private Marker infoWindowMarker;
	private View infoWindow;
	private float lastX, lastY;
	private boolean dragging;

	/** The map has no tiles to fetch, so it counts as loaded as soon as the main looper gets to it; then, as the SDK
	 *  does, it reports the camera it opened on. */
	AMap(MapView view) {
		this.view = view;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
				if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
			}
		});
	}

	CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/**
	 * Unlike the SDK, which animates over durationMs, the camera jumps at once and onFinish runs
	 * before this returns; onCancel is never called.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) callback.onFinish();
	}

	/** Takes every marker and the info window off the map. */
	public void clear() {
		showInfoWindow(null);
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	/**
	 * The style, rotate angle and type are only stored; this stub draws no own-location dot from
	 * them, unlike the SDK.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) return;
		if (!enabled) {
			locationSource.deactivate();
			return;
		}
		// Fixes from the source are only kept in myLocation and nothing is drawn for them, unlike
		// the SDK.
		locationSource.activate(new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
				myLocation = location;
			}
		});
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** Shows the marker's info window over the map (null hides it), as the InfoWindowAdapter builds it. */
	public void showInfoWindow(final Marker marker) {
		if (infoWindow != null) view.removeView(infoWindow);
		infoWindowMarker = marker;
		infoWindow = null;
		if (marker == null) return;
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		infoWindow = window;
		view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Web Mercator world pixel of a point at the current zoom. */
	private double[] worldPixel(LatLng point) {
		double size = 256 * Math.pow(2, camera.zoom);
		double sin = Math.sin(Math.toRadians(point.latitude));
		return new double[] { (point.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	public LatLng fromScreenLocation(float x, float y) {
		double size = 256 * Math.pow(2, camera.zoom);
		double[] center = worldPixel(camera.target);
		double worldX = center[0] + x - view.getWidth() / 2.0;
		double worldY = center[1] + y - view.getHeight() / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size)))),
				worldX / size * 360 - 180);
	}

	/** A drag pans the camera, a tap hits the nearest marker within 40 px or else the map. */
	void onTouch(MotionEvent event) {
		if (touchListener != null) touchListener.onTouch(event);
		// Only a one-finger pan and a tap are handled; unlike the SDK, a pinch or double tap never
		// changes zoom, tilt or bearing.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (!dragging && Math.abs(dx) + Math.abs(dy) < 8) return;
			dragging = true;
			camera = new CameraPosition(fromScreenLocation(view.getWidth() / 2f - dx, view.getHeight() / 2f - dy),
					camera.zoom, camera.tilt, camera.bearing);
			if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
			} else {
				tap(event.getX(), event.getY());
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
	}

	private void tap(float x, float y) {
		double[] center = worldPixel(camera.target);
		Marker hit = null;
		double best = 40;
		for (Marker marker : markers) {
			double[] p = worldPixel(marker.getPosition());
			double distance = Math.hypot(p[0] - center[0] + view.getWidth() / 2.0 - x, p[1] - center[1] + view.getHeight() / 2.0 - y);
			if (distance <= best) {
				best = distance;
				hit = marker;
			}
		}
		if (hit == null) {
			if (mapClickListener != null) mapClickListener.onMapClick(fromScreenLocation(x, y));
		} else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
			showInfoWindow(hit);
		}
	}
}
