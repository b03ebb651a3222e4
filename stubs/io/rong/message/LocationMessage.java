// Stand-in for the RongCloud IM SDK's LocationMessage (io.rong.message): a shared place with its map snapshot URI.
package io.rong.message;

import android.net.Uri;

public class LocationMessage {
	private final double lat;
	private final double lng;
	private final String poi;
	private final Uri imgUri;

	private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
		this.lat = lat;
		this.lng = lng;
		this.poi = poi;
		this.imgUri = imgUri;
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		return new LocationMessage(lat, lng, poi, imgUri);
	}
}
