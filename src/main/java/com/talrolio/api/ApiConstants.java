/*
 * Defines broadcast and intent-extra string keys, several of which are aliases of one another,
 * plus two mutable static strings that serve as app-wide shared state.
 */
package com.talrolio.api;

/**
 * 广播、Intent 附加键等常量
 */
public class ApiConstants {
	public static final String ACTION_TAB_CHANGE = "com.talrolio.TAB_CHANGE";
	public static final String EXTRA_TAB = "tab";
	public static final String TAB_MAIN = "main";
	public static final String TAB_FORUM = "forum";
	public static final String TAB_MINE = "mine";
	public static final String ACTION_INIT = "com.talrolio.INIT";
	public static final String INIT_ACTION = ACTION_INIT;
	public static final String EXTRA_STATUS = "status";
	/**
	 * INIT_RESULT_KEY and INIT_EXTRA_KEY both resolve to "status", so the two names are
	 * interchangeable.
	 */
	public static final String INIT_RESULT_KEY = EXTRA_STATUS;
	public static final String INIT_EXTRA_KEY = EXTRA_STATUS;
	public static final String STATUS_OK = "0000";
	public static final String INIT_SUCCESS = STATUS_OK;
	/**
	 * Computed once when this class initializes, from coachUrl's value at that moment; coachUrl
	 * must end with a separator for the path to join correctly.
	 */
	public static final String DOWNLOAD_URL = ApiConfig.coachUrl + "download/app.apk";
	/**
	 * Public and mutable, with no synchronization; starts as an empty string, not null.
	 */
	public static String isShare = "";
	public static String bookingType = "";
}
