/*
 * Process-wide holder for one pending RongIM location callback: RongCloudInit stores it and a
 * later reader fetches it with getLocationCallback.
 */
package com.talrolio.rongcloud;

import android.content.Context;

import io.rong.imkit.RongIM;

/**
 * 融云上下文：保存会话中发起位置选择时的回调，由ActMapActivity在选好位置后取用
 */
public class RongCloudManager {

	private static RongCloudManager instance;

	/**
	 * Holds one callback at a time, so a new location request overwrites the previous one.
	 */
	private RongIM.LocationProvider.LocationCallback locationCallback;

	public static void init(Context context) {
		// Each call replaces the instance and drops any stored callback; getInstance returns null
		// until this has run.
		instance = new RongCloudManager();
	}

	public static RongCloudManager getInstance() {
		return instance;
	}

	public RongIM.LocationProvider.LocationCallback getLocationCallback() {
		return locationCallback;
	}

	public void setLocationCallback(RongIM.LocationProvider.LocationCallback locationCallback) {
		this.locationCallback = locationCallback;
	}
}
