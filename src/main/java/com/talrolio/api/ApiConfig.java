/*
 * Builds every endpoint from ConfigLoader's "server" value once, when the class is first loaded.
 * Many constants are aliases of the same few base strings, so changing a base string changes all
 * of its aliases.
 */
package com.talrolio.api;

import config.ConfigLoader;

/**
 * 接口地址，全部由 res/raw/config 中的 server 拼出
 */
public class ApiConfig {
	public static final boolean debug = false;
	/**
	 * Forum endpoints sit under /forum with no trailing separator.
	 */
	public static final String HOST = ConfigLoader.get("server") + "/forum";
	public static final String BASE_URL = HOST;
	public static final String postApiUrl = HOST;
	/**
	 * Bases ending in "?" expect a query string to be appended, while /account/ and the coach base
	 * ending in "/" expect a path.
	 */
	public static final String apiUrl = ConfigLoader.get("server") + "/api?";
	public static final String API_URL = apiUrl;
	public static final String SERVER_URL = apiUrl;
	public static final String ORDER_URL = apiUrl;
	public static final String orderInfoUrl = apiUrl;
	public static final String UPDATE_MESSAGE_COUNT_URL = apiUrl;
	public static final String courseApiUrl = ConfigLoader.get("server") + "/course?";
	public static final String accountApiUrl = ConfigLoader.get("server") + "/account/";
	public static final String userCardBaseUrl = accountApiUrl;
	public static final String PAY_PASSWORD_URL = accountApiUrl;
	public static final String payApiUrl = ConfigLoader.get("server") + "/pay?";
	public static final String payRequestUrl = payApiUrl;
	public static final String PAY_REQUEST_URL = payApiUrl;
	public static final String walletApiUrl = ConfigLoader.get("server") + "/wallet?";
	public static final String GET_TICKET_LIST_URL = walletApiUrl;
	public static final String imApiUrl = ConfigLoader.get("server") + "/im?";
	public static final String COACH_URL = ConfigLoader.get("server") + "/coach?";
	public static final String COACH_API_URL = COACH_URL;
	public static final String coachUrl = ConfigLoader.get("server") + "/";
	public static final String UPLOAD_URL = ConfigLoader.get("server") + "/upload?";
}
