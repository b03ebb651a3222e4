/*
 * Builds a geo: uri that uses the coordinates as both centre and query, labelled with the
 * url-encoded name, and starts an ACTION_VIEW intent for it.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import navigation.NavigationInfo;

/**
 * Hands a place to the device's map app.
 */
public class MapNavigator {

	public static void navigate(Context context, NavigationInfo info) {
		String point = info.getLatitude() + "," + info.getLongitude();
		Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(info.getName()) + ")");
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
