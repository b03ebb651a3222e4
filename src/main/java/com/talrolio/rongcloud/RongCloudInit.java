/*
 * Registers itself with RongIM as the location provider. When a conversation asks for a location,
 * onStartLocation stores the RongIM callback in RongCloudManager and opens ActMapActivity with
 * extra "code" set to 1.
 */
package com.talrolio.rongcloud;

import android.content.Context;
import android.content.Intent;

import com.talrolio.activity.ActMapActivity;

import io.rong.imkit.RongIM;

/**
 * 融云事件初始化：会话中发送位置时打开ActMapActivity选点
 */
public class RongCloudInit implements RongIM.LocationProvider {

	public static void init(Context context) {
		RongIM.setLocationProvider(new RongCloudInit());
	}

	@Override
	public void onStartLocation(Context context, LocationCallback callback) {
		// RongCloudManager.init must have run first, because getInstance returns whatever init
		// stored.
		RongCloudManager.getInstance().setLocationCallback(callback);
		Intent intent = new Intent(context, ActMapActivity.class);
		intent.putExtra("code", 1);
		context.startActivity(intent);
	}
}
