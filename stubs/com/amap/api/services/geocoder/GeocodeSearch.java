// Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder): reverse-geocodes to the nearest of the
// cities the server stand-in seeds, answering on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static final Object[][] PLACES = { { "成都市", "四川省成都市青羊区", 30.6586, 104.0648 },
			{ "北京市", "北京市东城区", 39.9042, 116.4074 } };
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onRegeocodeSearched(
						new RegeocodeResult(query, new RegeocodeAddress(nearestPlace(query.getPoint())[1])), 0);
			}
		});
	}

	/** City name and address of the known place nearest to the point. */
	public static String[] nearestPlace(LatLonPoint point) {
		Object[] nearest = null;
		float best = Float.MAX_VALUE;
		for (Object[] place : PLACES) {
			float distance = AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()),
					new LatLng((Double) place[2], (Double) place[3]));
			if (distance < best) {
				best = distance;
				nearest = place;
			}
		}
		return new String[] { (String) nearest[0], (String) nearest[1] };
	}
}
