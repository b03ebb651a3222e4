/*
 * Every overload has an empty body, so each call returns at once with no effect. The seven methods
 * differ only in name and in whether a label is passed.
 */
package com.talrolio.util;

import android.content.Context;

/**
 * 统计事件入口。不接入统计服务，事件不做记录。
 */
public class EventTracker {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void track(Context context, String eventId) {
	}

	public static void track(Context context, String eventId, String label) {
	}

	public static void trackEvent(Context context, String eventId) {
	}

	public static void trackEvent(Context context, String eventId, String label) {
	}

	public static void onEventWithLabel(Context context, String eventId, String label) {
	}
}
