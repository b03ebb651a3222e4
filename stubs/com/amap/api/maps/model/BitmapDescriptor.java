// Stand-in for the AMap SDK's BitmapDescriptor (com.amap.api.maps.model): the drawable a marker or location dot uses.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
