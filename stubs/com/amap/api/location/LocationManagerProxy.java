// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location): reports the device fix from the
// config settings "latitude"/"longitude" on the main looper, with the city and address GeocodeSearch finds for it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

import config.ConfigLoader;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean gpsEnabled;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** The device stands still, so after the first fix no update passes the distance filter. */
	public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(currentFix(gpsEnabled ? "gps" : provider));
			}
		}, listener, SystemClock.uptimeMillis());
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationData(provider, minTime, minDistance, listener);
	}

	public void setGpsEnable(boolean enabled) {
		gpsEnabled = enabled;
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(listener);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destory() {
		destroy();
	}

	static AMapLocation currentFix(String provider) {
		String latitude = ConfigLoader.get("latitude"), longitude = ConfigLoader.get("longitude");
		LatLonPoint point = new LatLonPoint(latitude == null ? 30.6586 : Double.parseDouble(latitude.trim()),
				longitude == null ? 104.0648 : Double.parseDouble(longitude.trim()));
		String[] place = GeocodeSearch.nearestPlace(point);
		return new AMapLocation(provider, point.getLatitude(), point.getLongitude(), place[0], place[1]);
	}
}
