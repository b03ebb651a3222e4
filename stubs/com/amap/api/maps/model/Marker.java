// Stand-in for the AMap SDK's Marker (com.amap.api.maps.model): a point on the map with title, snippet and info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private final String title;
	private final String snippet;
	private LatLng position;
	private int pinnedX = -1;
	private int pinnedY;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.title = options.title;
		this.snippet = options.snippet;
		this.position = options.position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** A marker pinned to a screen point stands over whatever part of the map is under that point. */
	public LatLng getPosition() {
		return pinnedX < 0 ? position : map.fromScreenLocation(pinnedX, pinnedY);
	}

	public void setPositionByPixels(int x, int y) {
		pinnedX = x;
		pinnedY = y;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) map.showInfoWindow(null);
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}
}
