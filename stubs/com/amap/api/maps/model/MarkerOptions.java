// Stand-in for the AMap SDK's MarkerOptions (com.amap.api.maps.model): what addMarker places on the map.
package com.amap.api.maps.model;

/**
 * Marker reads only position, title and snippet, so the icon, draggable and perspective settings
 * change nothing here, unlike the SDK.
 */
public final class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	boolean draggable;
	boolean perspective;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
