/*
 * Mutable holder for a city name, a latitude and longitude, and a location flag.
 */
package com.talrolio.data;

import java.io.Serializable;

public class LocationData implements Serializable {
	private static final long serialVersionUID = 1L;
	String cityName;
	/**
	 * Coordinates start at 0.0 until setLatitude and setLongitude run, so a fresh object points at
	 * 0.0, 0.0.
	 */
	double latitude;
	double longitude;
	boolean location;
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public void setLocation(boolean location) { this.location = location; }
}
