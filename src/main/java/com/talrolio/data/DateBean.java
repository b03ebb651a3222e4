/*
 * A settable time slot with string start and stop times, an int duration and a float price.
 */
package com.talrolio.data;

import java.io.Serializable;

public class DateBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Held independently of startTime and stopTime, so setting one never updates the others.
	 */
	int duration;
	float price;
	String startTime;
	String stopTime;
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getStopTime() { return stopTime; }
	public void setStopTime(String stopTime) { this.stopTime = stopTime; }
}
