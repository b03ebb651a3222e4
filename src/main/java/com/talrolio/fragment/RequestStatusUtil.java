/*
 * Wraps NetworkUtils so callers can skip a request when this returns true, meaning no network is
 * available.
 */
package com.talrolio.fragment;

import android.content.Context;

import com.talrolio.util.NetworkUtils;

/**
 * 请求前的网络检查
 */
public class RequestStatusUtil {
	/** 没有可用网络时为 true，此时请求发不出去 */
	public static boolean isRequestNull(Context context) {
		return !NetworkUtils.isNetworkAvailable(context);
	}
}
