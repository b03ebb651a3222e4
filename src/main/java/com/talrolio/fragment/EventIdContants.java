/*
 * Holds the event-id strings reported for the location and category selections on the
 * monthly-practice venue page.
 */
package com.talrolio.fragment;

/**
 * 月月练场馆页的统计事件编号
 */
public class EventIdContants {
	public static final String app_month_exercise_select_local = "app_month_exercise_select_local";
	public static final String app_month_exercise_select_category = "app_month_exercise_select_category";
}
