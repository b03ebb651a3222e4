/*
 * Builds a one-line device description: manufacturer, model, then "Android" and the release
 * version, separated by spaces.
 */
package com.talrolio.util;

import android.os.Build;

/**
 * 设备信息
 */
public class AndroidUtil {
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
