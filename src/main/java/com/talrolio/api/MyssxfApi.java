/*
 * Builds signed GET requests for many server endpoints and turns each JSON reply into a typed
 * response object whose status and msg tell the caller how the call went. Most endpoint methods
 * set the shared action field, fill two parallel lists of parameter names and values, and pass
 * them to buildSignedQuery, which appends common client parameters, signs the raw values,
 * URL-encodes them and returns the query string. Each method then prefixes a host (main, account,
 * pay, post, course, wallet, IM or coach) and hands the URL to requestAndParse. requestAndParse
 * turns failures into the status codes 10001, 10002 or 10003, so callers check status instead of
 * catching exceptions. getNowTime, getSystemMessageList, getBookingSum and submitInfo call
 * HttpClient.execute directly and read the body themselves.
 */
package com.talrolio.api;

import base.BaseResponse;
import common.Logger;

import android.content.Context;
import android.os.Build;

import com.talrolio.R;
import com.talrolio.data.ActivateCouponResponse;
import com.talrolio.data.AddActivityResponse;
import com.talrolio.data.AddPostResponse;
import com.talrolio.data.ApplyRefundResponse;
import com.talrolio.data.BusinessDetailResult;
import com.talrolio.data.BusinessResultBean;
import com.talrolio.data.CardInfoResponse;
import com.talrolio.data.CardRecordResponse;
import com.talrolio.data.CheckOrderRefundResponse;
import com.talrolio.data.CityListResultBean;
import com.talrolio.data.CollectionResultBean;
import com.talrolio.data.CommentListResponse;
import com.talrolio.data.CommentResult;
import com.talrolio.data.GetActivityInfoResponse;
import com.talrolio.data.GetActivityListResponse;
import com.talrolio.data.GetBookingSumPeopleResponse;
import com.talrolio.data.GetBookingSumResponse;
import com.talrolio.data.GetBusinesseGallery;
import com.talrolio.data.GetCardDetialResponse;
import com.talrolio.data.GetCardListResponse;
import com.talrolio.data.GetCityListResponse;
import com.talrolio.data.GetCommentMessageListResponse;
import com.talrolio.data.GetCoterieListResponse;
import com.talrolio.data.GetCouponListResponse;
import com.talrolio.data.GetCreditResponse;
import com.talrolio.data.GetCreditResponse2;
import com.talrolio.data.GetExpireTicketListResponse;
import com.talrolio.data.GetGiftListResponse;
import com.talrolio.data.GetImTokenResponse;
import com.talrolio.data.GetLuckyListResponse;
import com.talrolio.data.GetLuckyTop20Response;
import com.talrolio.data.GetMapBusinessListResponse;
import com.talrolio.data.GetPostListResponse;
import com.talrolio.data.GetQrCodeSignResponse;
import com.talrolio.data.GetSaleInfoResponse;
import com.talrolio.data.GetSaleListResponse;
import com.talrolio.data.GetSmsCodeResponse;
import com.talrolio.data.GetStaticDataResponse;
import com.talrolio.data.GetUserCreditListResponse;
import com.talrolio.data.GetUserInfoResponse;
import com.talrolio.data.GetUserListResponse;
import com.talrolio.data.GetUserMoneyLogResponse;
import com.talrolio.data.GetVenuesListResponse;
import com.talrolio.data.HotTopicResponse;
import com.talrolio.data.KeyItem;
import com.talrolio.data.LuckyDrawResponse;
import com.talrolio.data.MessageCountResponse;
import com.talrolio.data.MonthVenueResult;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.OrderResult;
import com.talrolio.data.PayRequestResponse;
import com.talrolio.data.PostDetailResponse;
import com.talrolio.data.RechargeDebitCardResponse;
import com.talrolio.data.RecommendCourseResponse;
import com.talrolio.data.RecordClassResult;
import com.talrolio.data.RecordVenueResult;
import com.talrolio.data.ScanCardResponse;
import com.talrolio.data.SearchStaticDataResponse;
import com.talrolio.data.SportsAssistantRequest;
import com.talrolio.data.SystemMsgData;
import com.talrolio.data.SystemMsgDateMsg;
import com.talrolio.data.SystemMsgDateMsg2;
import com.talrolio.data.SystemMsgResponse;
import com.talrolio.data.UserBalanceResponse;
import com.talrolio.data.UserBean;
import com.talrolio.data.WebTogetherResponse;
import com.talrolio.util.PriceFormatter;

import http.HttpClient;
import http.HttpResponse;
import http.NetworkException;

import json.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API client, used to interact with the online service. 
 * All methods require passing the parameters needed by each request
 * and use the HttpClient to do the request.
 */
public class MyssxfApi {
	/**
	 * Chooses the HTTP verb in requestAndParse. post sends the params list through
	 * HttpClient.post, while get calls HttpClient.get with a null second argument and ignores
	 * params. Every endpoint in this class passes get, so all parameters travel in the URL query
	 * string.
	 */
	public static enum Method {
		post, get
	}

	/**
	 * Static, so every instance shares it and each constructor call replaces it. buildSignedQuery
	 * reads the channel and version strings from its resources, so a constructor must have run
	 * before any request is built.
	 */
	private static Context appContext;
	/**
	 * Tag for the log lines in requestAndParse and submitInfo. Like appContext it is static, so it
	 * holds the class name of the context passed to the most recent constructor, which may not be
	 * this instance's context.
	 */
	private static String logTag = "";

	/**
	 * Endpoint name most recently set on this instance. Endpoint methods assign it before building
	 * the query and reuse it as the action value. requestAndParse and submitInfo read it only to
	 * prefix the logged body. getNowTime never assigns it, so its log prefix stays whatever the
	 * previous call set.
	 */
	private String action = "";
	/**
	 * Default ver parameter. Concatenated as apiVersion + "", it yields "1.0". Endpoints that need
	 * another version pass a literal such as "1.6" or declare a local double that shadows this
	 * field.
	 */
	private double apiVersion = 1.0;
	/**
	 * Creates this instance's HttpClient and also overwrites the static context and log tag.
	 * Constructing a second client with a different context therefore changes resource lookup and
	 * log tagging for the first one as well.
	 */
	public MyssxfApi(Context context) {
		appContext = context;
		logTag = context.getClass().getName();
		httpClient = new HttpClient();
	}

	/**
	 * Per-instance HTTP client created in the constructor. requestAndParse uses its get and post,
	 * and the hand-parsing methods call execute on it directly.
	 */
	private HttpClient httpClient;

	/**
	 * 追加公共参数并签名，返回URL编码后的查询字符串
	 */
	public String buildSignedQuery(List<String> keys,List<String> vals){
		// Seconds since the epoch, truncated by integer division, so 5999 ms becomes 5. The value
		// is sent as client_time and also goes into the signature, so the signed and sent values
		// are identical.
		long timestamp = System.currentTimeMillis()/1000;
		List<KeyItem> gets = new ArrayList<KeyItem>();
		// Appends five common keys to the caller's list, and five matching values below in the
		// same order. keys and vals must be mutable and of equal length on entry, and both are
		// left changed after the call. Passing the same lists a second time would add the common
		// pairs twice.
		keys.add("utm_source");
		keys.add("utm_medium");
		keys.add("app_version");
		keys.add("client_time");
		keys.add("system_version");
		// Channel and app version come from string resources of the static context. utm_medium is
		// the literal android, and system_version is the platform release string from
		// Build.VERSION.RELEASE.
		vals.add(appContext.getString(R.string.channel));
		vals.add("android");
		vals.add(appContext.getString(R.string.version));
		vals.add(""+timestamp);
		vals.add(""+Build.VERSION.RELEASE);

		// Pairs keys and values by position into KeyItem objects. If vals were shorter than keys,
		// vals.get would throw IndexOutOfBoundsException here, so every caller must keep the two
		// lists aligned.
		for(int i=0;i<keys.size();i++){
			KeyItem k = new KeyItem();
			k.setKey(keys.get(i));
			k.setValue(vals.get(i));
			gets.add(k);
		}
		
		// The signature is taken over the raw, unencoded values. The loop below replaces each
		// entry of vals with its encoded form in place, so moving this line after that loop would
		// change what gets signed.
		String signature = PriceFormatter.sign(gets);

		// URL-encodes each value in place as UTF-8; for example a space becomes + and & becomes
		// %26, so values cannot break the query syntax. Keys are not encoded. If encoding throws,
		// that value becomes an empty string.
		for(int i=0;i<vals.size();i++){
			String urlEveryValue = "";
			try {
				urlEveryValue = URLEncoder.encode(vals.get(i), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			vals.set(i,urlEveryValue);
		}

		// Joins the pairs as key=value& in list order, then adds api_sign last without encoding.
		// For keys [action, ver] and values [cities, 1.0], the result begins
		// action=cities&ver=1.0&utm_source= and ends &api_sign= followed by the signature. No
		// leading ? is added, so each caller supplies the base URL and separator.
		String urlString = "";
		for(int i=0;i<keys.size();i++){
			urlString += keys.get(i)+"="+vals.get(i)+"&";
		}

		urlString += "api_sign="+signature;

		return urlString;
	}

	/**
	 * Converts the reply into an instance of obj. obj must be a BaseResponse subclass with an
	 * accessible no-argument constructor, because a blank instance is created first to carry error
	 * codes. A JSON body is parsed into a fresh object; if that typed parse throws, status and msg
	 * are copied from the raw JSON instead. A non-JSON body gives 10001 with an empty msg, a
	 * NetworkException gives 10002, and an IllegalStateException or any other exception gives
	 * 10003, each with a fixed message.
	 */
	private BaseResponse requestAndParse(Method method, String url,
			ArrayList<BasicNameValuePair> params, Class<?> obj) {
		BaseResponse roleBean = null;
		try {
			roleBean = (BaseResponse) obj.newInstance();
			HttpResponse response;
			if (Method.post == method) {
				response = this.httpClient.post(url, params);
			} else {
				response = this.httpClient.get(url, null);
			}
			// Logs the raw body prefixed with the current action and an underscore. This happens
			// before the JSON check, so malformed replies are logged too.
			Logger.i(logTag, this.action + "_" + response.getBody());
			if(JsonUtils.isJson(response.getBody())){

				// Built before the typed parse so the fallback below can still read status and
				// msg. optString returns an empty string when either field is absent.
				JSONObject jsonObject = new JSONObject(response.getBody());
				try{
					// On success the blank instance is dropped and the parsed object is returned
					// in its place.
					roleBean = (BaseResponse) JsonUtils.parse(
							response.getBody(), obj);
				} 
				catch(Exception ex)
				{
					ex.printStackTrace();
					roleBean.setStatus(jsonObject.optString("status"));
					roleBean.setMsg(jsonObject.optString("msg"));
				}
			} else {
				roleBean.setStatus("10001");
				roleBean.setMsg("");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			roleBean.setStatus("10003");
			roleBean.setMsg("服务器需要休息一下!!!");
		} catch (NetworkException ne) {
			ne.printStackTrace();
			roleBean.setStatus("10002");
			roleBean.setMsg("请检查网络");
		} catch (Exception e) {
			e.printStackTrace();
			roleBean.setStatus("10003");
			roleBean.setMsg("服务器需要休息一下!!!");
		}
		return roleBean;
	}

	/**
	 * 获取静态数据
	 **/
	public GetStaticDataResponse getStaticData() {
		// Sends get_static_data with ver 1.0 and a fixed from value of "1" to the main API host,
		// which is used when no other host is named.
		this.action = "get_static_data";
		String from = "1";
		List<String> keys = PriceFormatter.keyList("action", "ver", "from");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", from);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		GetStaticDataResponse roleBean = (GetStaticDataResponse) this.requestAndParse(Method.get, url, null, GetStaticDataResponse.class);

		return roleBean;
	}

	/**
	 * 消息数量列表
	 **/
	public MessageCountResponse getMessageCount(String userId,String deviceId) {
		// Both ids are passed through unchanged as user_id and device_id under ver 1.0. The reply
		// is parsed into MessageCountResponse by requestAndParse.
		this.action = "get_message_count_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "device_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId, deviceId);
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		MessageCountResponse roleBean = (MessageCountResponse) this.requestAndParse(Method.get, url, null, MessageCountResponse.class);
		return roleBean;
	}

	/**
	 * 手机号登录
	 **/
	public UserBean login(String phone, String password) {
		// Pins ver to "1.6" rather than the default, as do phone_register, bind_phone,
		// reset_password, update_password and set_password. The phone and password are carried in
		// the query string and are part of the signature. The reply is parsed as UserBean.
		this.action = "login";
		List<String> keys = PriceFormatter.keyList("action", "ver", "phone", "password");
		List<String> vals = PriceFormatter.valueList(this.action, "1.6", phone, password);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		UserBean roleBean = (UserBean) this.requestAndParse(Method.get, url, null,UserBean.class);
		return roleBean;
	}
	/**
	 * 第三方登录
	 **/
	public UserBean openLogin(String openuserid, String openaccesstoken,
			String opentype, String opennickname, String gender,
			String avatar, String age, String openunionid) {
		// Ten keys match ten values by position: action, ver, then the eight third-party account
		// fields in parameter order. age and gender arrive as strings and are sent exactly as
		// given.
		this.action = "open_login";
		List<String> keys = PriceFormatter.keyList("action", "ver", "open_user_id",
				"access_token", "open_type", "open_nick_name", "gender",
				"avatar", "age", "open_union_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				openuserid, openaccesstoken, opentype, opennickname, gender,
				avatar, age, openunionid);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		UserBean roleBean = (UserBean) this.requestAndParse(Method.get, url,
				null, UserBean.class);
		return roleBean;
	}
	/**
	 * 更新推送token
	 **/
	public BaseResponse updatePushToken(String userId, String registrationId,
			String deviceId) {
		// The device key is filled with the literal android, while device_id carries the caller's
		// id. The reply is a plain BaseResponse, so only status and msg are available.
		this.action = "update_push_token";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"registration_id", "device", "device_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, registrationId, "android", deviceId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * Sends phone_register with phone, password and sms_code under ver 1.6. It returns a plain
	 * BaseResponse, so the result is read from status alone.
	 */
	public BaseResponse phoneRegister(String phone, String password,
			String smscode) {
		this.action = "phone_register";
		List<String> keys = PriceFormatter.keyList("action", "ver", "phone",
				"password", "sms_code");
		List<String> vals = PriceFormatter.valueList(this.action, "1.6", phone,
				password, smscode);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	/**
	 * 绑定手机号
	 **/
	public BaseResponse bindPhone(String userId, String phone, String password,
			String smscode) {
		// Keys and values line up as user_id, phone, password and sms_code, under ver 1.6 like the
		// other password-carrying calls.
		this.action = "bind_phone";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"phone", "password", "sms_code");
		List<String> vals = PriceFormatter.valueList(this.action, "1.6", userId, phone,
				password, smscode);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 重置登录密码
	 **/
	public BaseResponse resetPassword(String phone, String password,
			String smsCode) {
		// Uses the same three keys as phoneRegister, also under ver 1.6; only the action value
		// differs, so the server tells the two apart by action alone.
		this.action = "reset_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "phone",
				"password", "sms_code");
		List<String> vals = PriceFormatter.valueList(this.action, "1.6", phone, password,
				smsCode);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 城市列表接口 
	 **/
	public CityListResultBean getCities() {
		// Only action and ver are supplied, so the query holds these two, the five common
		// parameters and api_sign. getCityList sends a different action and parses into a
		// different type.
		this.action = "cities";
		List<String> keys = PriceFormatter.keyList("action", "ver");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		CityListResultBean roleBean = (CityListResultBean) this.requestAndParse(Method.get, url, null,
				CityListResultBean.class);
		return roleBean;
	}

	/**
	 *获取商家列表数据
	 **/
	public BusinessResultBean getBusinesses(String categoryId, String cityId, String regionId, String sort,
			String latitude, String longitude, int count, int page, String userId,
			String sub_region, String from) {
		// count and page are ints converted with + "", so page 2 is sent as "2". latitude and
		// longitude are already strings and pass through with no formatting. Thirteen keys pair
		// with thirteen values in the same order.
		this.action = "businesses";
		List<String> keys = PriceFormatter.keyList("action", "ver", "category_id",
				"city_id", "region_id", "sort", "latitude", "longitude",
				"count", "page", "user_id", "sub_region", "from");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				categoryId, cityId, regionId, sort, latitude, longitude, count
				+ "", page + "", userId, sub_region, from);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		// Prints the full signed URL to standard output, separate from the Logger call inside
		// requestAndParse.
		System.out.println("url    " + url);
		BusinessResultBean roleBean = (BusinessResultBean) this.requestAndParse(Method.get, url, null,
				BusinessResultBean.class);
		return roleBean;
	}

	/**
	 * 地图上的商家列表
	 **/
	public GetMapBusinessListResponse getMapBusinessList(String categoryId, String cityId,
			String minLatitude, String maxLatitude, String minLongitude,
			String maxLongitude) {
		// The four bound strings are sent as the caller formatted them, in the order min_latitude,
		// max_latitude, min_longitude, max_longitude. The value list must keep that same order.
		this.action = "get_map_business_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "category_id",
				"city_id", "min_latitude", "max_latitude", "min_longitude",
				"max_longitude");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				categoryId, cityId, minLatitude, maxLatitude, minLongitude,
				maxLongitude);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetMapBusinessListResponse roleBean = (GetMapBusinessListResponse) this.requestAndParse(Method.get, url, null,
				GetMapBusinessListResponse.class);
		return roleBean;
	}

	/**
	 * 获取用户信息
	 **/
	public GetUserInfoResponse getProfileInfo(String userId) {
		// Uses ver "1.3". getUserInfo further down sends get_user_info under ver 1.0 and parses
		// into the same GetUserInfoResponse type.
		this.action = "get_profile_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, "1.3", userId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetUserInfoResponse roleBean = (GetUserInfoResponse) this.requestAndParse(Method.get, url, null,
				GetUserInfoResponse.class);
		return roleBean;
	}

	/**
	 *获取促销商品列表
	 **/
	public GetSaleListResponse getSaleList(String cityId, int page,
			int count) {
		// Uses ver "1.1". page and count are ints converted to strings in that order, matching the
		// key order page, count.
		this.action = "get_sale_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "city_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, "1.1", cityId, page
				+ "", count + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetSaleListResponse roleBean = (GetSaleListResponse) this.requestAndParse(Method.get, url, null,
				GetSaleListResponse.class);
		return roleBean;
	}

	/**
	 * 获取城市列表
	 **/
	public GetCityListResponse getCityList() {
		// Sends only action and ver to the main host. The result type is GetCityListResponse, not
		// the CityListResultBean returned by getCities.
		this.action = "get_city_list";
		List<String> keys = PriceFormatter.keyList("action", "ver");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetCityListResponse roleBean = (GetCityListResponse) this.requestAndParse(Method.get, url, null,
				GetCityListResponse.class);
		return roleBean;
	}

	/**
	 *搜索商家
	 **/
	public BusinessResultBean searchBusinesses(String search_text,
			String city_id, int page, int count) {
		// search_text goes in raw. buildSignedQuery signs the unencoded text and then URL-encodes
		// it, so text containing spaces or & reaches the URL as + and %26.
		this.action = "search_businesses";
		List<String> keys = PriceFormatter.keyList("action", "ver", "search_text",
				"city_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				search_text, city_id, page + "", count + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		BusinessResultBean roleBean = (BusinessResultBean) this.requestAndParse(Method.get, url, null,
				BusinessResultBean.class);
		return roleBean;
	}

	/**
	 *获取商家详情
	 **/
	public BusinessDetailResult getBusinessInfo(String category_id,
			String business_id, String user_id) {
		// The three ids are sent unchanged under ver 1.0, and the reply is parsed into
		// BusinessDetailResult.
		this.action = "get_business_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "category_id",
				"business_id", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				category_id, business_id, user_id);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BusinessDetailResult roleBean = (BusinessDetailResult) this.requestAndParse(Method.get, url, null,
				BusinessDetailResult.class);
		return roleBean;
	}

	/**
	 * 添加收藏
	 **/
	public BaseResponse addFavorite(String userId, String businessId,
			String categoryId) {
		// Takes the same three ids as removeFavorite, and the two calls differ only in the action
		// value. The result carries only status and msg.
		this.action = "add_favorite";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"business_id", "category_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, businessId, categoryId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 *移除收藏
	 **/
	public BaseResponse removeFavorite(String userId, String businessId,
			String categoryId) {
		// Same keys and value order as addFavorite; only the action value changes to
		// remove_favorite.
		this.action = "remove_favorite";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"business_id", "category_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, businessId, categoryId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 获取评论数据
	 **/
	public CommentResult getComments(String businessId,
			String contentId, int page, int count) {
		// Uses ver "1.1". page and count are ints turned into strings after business_id and
		// content_id, matching the key order.
		this.action = "get_comments";
		List<String> keys = PriceFormatter.keyList("action", "ver", "business_id",
				"content_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, "1.1", businessId,
				contentId, page + "", count + "");
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		CommentResult roleBean = (CommentResult) this.requestAndParse(Method.get, url, null,
				CommentResult.class);

		return roleBean;
	}

	/**
	 * 获取服务器当前时间
	 **/
	public long getNowTime() {
		// Does not set this.action and bypasses requestAndParse, calling execute on the client
		// directly and reading the body itself.
		List<String> keys = PriceFormatter.keyList("action", "ver");
		List<String> vals = PriceFormatter.valueList("get_now_time", apiVersion + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		// Stays 0 unless the reply has status "0000". A missing status, any other status, a
		// missing data field (where optLong gives 0) or any exception all leave 0, so 0 means no
		// usable server time.
		long result = 0;
		try {
			HttpResponse response = this.httpClient.execute(url, null, null);
			JSONObject jsonObject = new JSONObject(response.getBody());
			if (jsonObject.has("status")) {
				// The reply body is printed only when ApiConfig.debug is set; the outcome does not
				// depend on it.
				if (ApiConfig.debug) {
					System.out.println("get_now_time" + response.getBody());
				}
				String status = jsonObject.optString("status");
				if (status.equals("0000")) {
					result = jsonObject.optLong("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *获取系统消息分页列表
	 **/
	public SystemMsgResponse getSystemMessageList(String userId,
			String deviceId, int page, int count) {
		// Parsed by hand rather than through requestAndParse, because the message field is a
		// string or an object depending on message_type.
		this.action = "get_system_message_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"device_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, deviceId, page + "", count + "");
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		// Created up front so every error path below can set status and msg on the same object
		// that is returned.
		SystemMsgResponse roleBean = new SystemMsgResponse();
		try {
			HttpResponse response = this.httpClient.execute(url, null, null);
			JSONObject jsonObject = new JSONObject(response.getBody());
			// Without a status field the reply counts as malformed: it is marked errJson with a
			// fixed message and data is not read.
			if (jsonObject.has("status")) {
				if (ApiConfig.debug) {
					System.out.println("get_system_message_list"
							+ response.getBody());
				}
				String status = jsonObject.optString("status");
				// status and msg are copied before data is read. If data is missing or any item
				// lacks a field, the generic catch overwrites status with 10003 and no items are
				// returned.
				roleBean.setStatus(status);
				String msg = jsonObject.optString("msg");
				roleBean.setMsg(msg);

				List<SystemMsgData> dataList = new ArrayList<SystemMsgData>();

				JSONArray jsonarray = jsonObject.getJSONArray("data");

				// Every item needs the string fields type, id, user_id, add_time and message_type.
				// getString throws if one is missing and type must parse as an integer, so one bad
				// item fails the whole page.
				for (int i = 0; i < jsonarray.length(); i++) {
					SystemMsgData data = new SystemMsgData();
					JSONObject jsonObject1 = (JSONObject) jsonarray.get(i);
					String type = jsonObject1.getString("type");
					String id = jsonObject1.getString("id");
					String user_id = jsonObject1.getString("user_id");
					String add_time = jsonObject1.getString("add_time");
					String message_type = jsonObject1.getString("message_type");

					data.setType(Integer.valueOf(type));
					data.setId(id);
					data.setUser_id(user_id);
					data.setAdd_time(add_time);
					data.setMessage_type(message_type);
					// message_type picks the shape of message. "0" is a plain string stored with
					// setMessage. "1" is an object with act_id, act_name, act_time, content,
					// pro_name, status and user_id, stored with setMessage2. "2" is an object with
					// avatar, content, nick_name and user_id, stored with setMessage1. Any other
					// type still adds the item, with no message set.
					if (message_type.equals("0")) {
						String message = jsonObject1.getString("message");
						data.setMessage(message);
					} else if (message_type.equals("1")) {
						SystemMsgDateMsg2 messg = new SystemMsgDateMsg2();
						JSONObject m1 = jsonObject1.getJSONObject("message");
						String act_id = m1.getString("act_id");
						String act_name = m1.getString("act_name");
						String act_time = m1.getString("act_time");
						String content = m1.getString("content");
						String pro_name = m1.getString("pro_name");
						String status1 = m1.getString("status");
						String user_id1 = m1.getString("user_id");
						messg.setAct_id(act_id);
						messg.setAct_name(act_name);
						messg.setAct_time(act_time);
						messg.setContent(content);
						messg.setPro_name(pro_name);
						messg.setStatus(status1);
						messg.setUser_id(user_id1);
						data.setMessage2(messg);
					} else if (message_type.equals("2")) {
						SystemMsgDateMsg m = new SystemMsgDateMsg();
						JSONObject m1 = jsonObject1.getJSONObject("message");
						String avatar = m1.getString("avatar");
						String content = m1.getString("content");
						String nick_name = m1.getString("nick_name");
						String user_id1 = m1.getString("user_id");
						m.setAvatar(avatar);
						m.setContent(content);
						m.setNick_name(nick_name);
						m.setUser_id(user_id1);
						data.setMessage1(m);
					}
					dataList.add(data);
				}
				roleBean.setData(dataList);
			} else {
				roleBean.setStatus("errJson");
				roleBean.setMsg("服务器在打瞌睡呢！");
			}
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			roleBean.setStatus("10003");
			roleBean.setMsg("服务器需要休息一下!!!");
		} catch (NetworkException ne) {
			roleBean.setStatus("10002");
			roleBean.setMsg("请检查网络");
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			roleBean.setStatus("10003");
			roleBean.setMsg("服务器需要休息一下!!!");
		}
		return roleBean;
	}

	/**
	 *更新消息数量
	 **/
	public BaseResponse updateMessageCount(String userId,
			String deviceId, int type, int count) {
		// type and count are ints converted with + "", so type 3 is sent as "3". The result
		// carries only status and msg.
		this.action = "update_message_count";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"device_id", "type", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, deviceId, type + "", count + "");
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 我的收藏列表
	 **/
	public CollectionResultBean getFavoriteList(String userId,
			int page, int count) {
		// The action value is favorite_list. page and count are ints converted to strings after
		// user_id.
		this.action = "favorite_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, page + "", count + "");
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		CollectionResultBean roleBean = (CollectionResultBean) this.requestAndParse(Method.get, url, null,
				CollectionResultBean.class);
		return roleBean;
	}

	/**
	 * 添加分享数据
	 **/
	public BaseResponse addSharePhone(String userId, String phone,
			String type) {
		// phone and type are passed through as strings under ver 1.0, and the result is a plain
		// BaseResponse.
		this.action = "add_share_phone";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"phone", "type");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, phone, type);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 获取优惠券列表
	 **/
	public GetCouponListResponse getCouponList(String userId, int status,
			int page, int count) {
		// status is an int filter sent as its decimal string ahead of page and count. The values
		// it accepts are set by the server, not checked here.
		this.action = "get_coupon_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"status", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, status + "", page + "", count + "");
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetCouponListResponse roleBean = (GetCouponListResponse) this.requestAndParse(Method.get, url, null,
				GetCouponListResponse.class);
		return roleBean;
	}

	/**
	 * 优惠券启用
	 **/
	public ActivateCouponResponse activateCoupon(String userId,
			String couponSn, String goodsIds, String orderType) {
		// Pinned to ver "1.2", the only call here using that version. goods_ids and order_type are
		// sent as the caller formatted them.
		this.action = "activate_coupon";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"coupon_sn", "goods_ids", "order_type");
		List<String> vals = PriceFormatter.valueList(this.action, "1.2", userId, couponSn,
				goodsIds, orderType);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		ActivateCouponResponse roleBean = (ActivateCouponResponse) this.requestAndParse(Method.get, url, null,
				ActivateCouponResponse.class);
		return roleBean;
	}

	/**
	 * 获取商品详情接口
	 **/
	public GetSaleInfoResponse getSaleInfo(String goodId) {
		// The goodId parameter is sent under the key goods_id with ver "1.1".
		this.action = "get_sale_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "goods_id");
		List<String> vals = PriceFormatter.valueList(this.action, "1.1", goodId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetSaleInfoResponse roleBean = (GetSaleInfoResponse) this.requestAndParse(Method.get, url, null,
				GetSaleInfoResponse.class);
		return roleBean;
	}

	/**
	 *订单取消
	 **/
	public BaseResponse cancelOrder(String userId, String orderId) {
		// Sends user_id and order_id to the main host under ver 1.0. cancelClubOrder sends the
		// same keys with a different action.
		this.action = "cancel_order";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,BaseResponse.class);
		return roleBean;
	}

	/**
	 *评论提交接口
	 **/
	public GetCreditResponse2 submitComment(String userId,
			String businessId, String orderId,
			String content, String comment_rank, String gallery_ids) {
		// The action value is comment and ver is "1.1". The reply is parsed as GetCreditResponse2
		// rather than a bare BaseResponse. gallery_ids is one string, so the caller must already
		// have joined several ids into it.
		this.action = "comment";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"business_id", "order_id", "content", "comment_rank",
				"gallery_ids");
		List<String> vals = PriceFormatter.valueList(this.action, "1.1", userId,
				businessId, orderId, content, comment_rank, gallery_ids);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetCreditResponse2 roleBean = (GetCreditResponse2) this.requestAndParse(Method.get, url, null,
				GetCreditResponse2.class);
		return roleBean;
	}

	/**
	 *获取订单列表
	 **/
	public OrderResult getOrderList(String userId,
			int orderStatus, int page, int count) {
		this.action = "get_order_list";
		// This local shadows the apiVersion field, so ver is sent as "1.3" for this call only and
		// the field keeps 1.0.
		double apiVersion = 1.3;
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_status", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,
				orderStatus + "", page + "", count + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		OrderResult roleBean = (OrderResult) this.requestAndParse(Method.get, url, null,OrderResult.class);
		return roleBean;
	}

	/**
	 * 意见反馈
	 **/
	public BaseResponse insertFeedback(String userId,
			String content, int type) {
		// The int type is converted with + "" and sent after user_id and content; content is
		// signed raw and then URL-encoded.
		this.action = "insert_feedback";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"content", "type");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, content, type + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 绑定第三方账号
	 **/
	public BaseResponse bindOpen(String userId, String openuserid,

			String openaccesstoken, String opentype, String openunionid,
			String opennickname) {
		// The key order puts open_union_id before open_nick_name, and the values follow that same
		// order. This differs from openLogin, so the lists must stay aligned whenever either is
		// edited.
		this.action = "bind_open";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"open_user_id", "access_token", "open_type", "open_union_id",
				"open_nick_name");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, openuserid, openaccesstoken, opentype, openunionid,
				opennickname);
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}

	/**
	 *修改登录密码
	 **/
	public BaseResponse updatePassword(String userId, String oldpassword,
			String newpassword) {
		// Uses ver "1.6". old_password and new_password are sent in that order, after user_id.
		this.action = "update_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"old_password", "new_password");
		List<String> vals = PriceFormatter.valueList(this.action, "1.6", userId,
				oldpassword, newpassword);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,BaseResponse.class);
		return roleBean;
	}

	/**
	 *获取礼品列表
	 **/
	public GetGiftListResponse getGiftList(String giftType,
			String userId) {
		// gift_type comes before user_id in both lists. The reply is parsed into
		// GetGiftListResponse.
		this.action = "get_gift_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "gift_type",
				"user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",giftType, userId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetGiftListResponse roleBean = (GetGiftListResponse) this.requestAndParse(Method.get, url, null,
				GetGiftListResponse.class);
		return roleBean;
	}

	/**
	 *  获取用户积分列表
	 **/
	public GetUserCreditListResponse getUserCreditList(
			String userId, int page, int count) {
		// page and count are int parameters converted to strings after user_id, under ver 1.0.
		this.action = "get_user_credit_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, page + "", count + "");
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		
		GetUserCreditListResponse roleBean = (GetUserCreditListResponse) this.requestAndParse(Method.get, url, null,
				GetUserCreditListResponse.class);
		return roleBean;
	}

	/**
	 * 获取幸运大转盘前20名
	 **/
	public GetLuckyTop20Response getLuckyTop20() {
		// Sends only action and ver, so the query holds the common parameters and the signature
		// and nothing specific to a user.
		this.action = "get_lucky_top20";
		List<String> keys = PriceFormatter.keyList("action", "ver");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetLuckyTop20Response roleBean = (GetLuckyTop20Response) this.requestAndParse(Method.get, url, null,
				GetLuckyTop20Response.class);
		return roleBean;
	}

	/**
	 * 幸运大转盘抽奖
	 **/
	public LuckyDrawResponse luckyDraw(String userId) {
		// Sends user_id under ver 1.0. The reply is parsed into LuckyDrawResponse through
		// requestAndParse.
		this.action = "lucky_draw";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId);
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		LuckyDrawResponse roleBean = (LuckyDrawResponse) this.requestAndParse(Method.get, url, null,
				LuckyDrawResponse.class);
		return roleBean;
	}

	/**
	 * 礼品兑换接口
	 **/
	public BaseResponse convertGift(String userId,
			String uniqueId, String giftId, String giftType, String phone) {
		// The uniqueId parameter is sent under the key convert_id. Positions line up as user_id,
		// convert_id, gift_id, gift_type, phone.
		this.action = "convert_gift";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"convert_id", "gift_id", "gift_type", "phone");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",userId, uniqueId, giftId, giftType, phone);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 获取幸运转盘中奖列表接口
	 **/
	public GetLuckyListResponse getLuckyList(String userId, int page,
			int count) {
		// A paged list: page and count are ints converted to strings after user_id.
		this.action = "get_lucky_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, page + "", count + "");
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetLuckyListResponse roleBean = (GetLuckyListResponse) this.requestAndParse(Method.get, url, null,
				GetLuckyListResponse.class);
		return roleBean;
	}

	/**
	 *  发送优惠券
	 **/
	public BaseResponse sendCoupon(String userId, String orderId) {
		// Sends user_id and order_id under ver 1.0, and the result carries only status and msg.
		this.action = "send_coupon";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 获取订单信息接口
	 **/
	public OrderInfoResponse getOrderInfo(String orderId) {
		this.action = "get_order_info";
		// A local double shadows the field, so this call alone sends ver "1.3", the same as
		// getOrderList.
		double apiVersion = 1.3;
		List<String> keys = PriceFormatter.keyList("action", "ver", "order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", orderId);
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		OrderInfoResponse roleBean = (OrderInfoResponse) this.requestAndParse(Method.get, url, null,
				OrderInfoResponse.class);
		return roleBean;
	}

	/**
	 * 检查活动邀请码
	 **/
	public BaseResponse checkActivityInviteCode(String actId,
			String inviteCode, String userId) {
		// Keys act_id, invite_code and user_id take values in the same order as the parameters.
		this.action = "check_activity_invite_code";
		List<String> keys = PriceFormatter.keyList("action", "ver", "act_id",
				"invite_code", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				actId, inviteCode, userId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 添加电话预约
	 **/
	public BaseResponse addCallBooking(String phone, String name,
			String startTime, String endTime, String business_id,
			String category_id) {
		// start_time and end_time are strings in whatever format the caller chose; nothing here
		// parses or validates them.
		this.action = "add_call_booking";
		List<String> keys = PriceFormatter.keyList("action", "ver", "phone", "name",
				"start_time", "end_time", "business_id", "category_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", phone,
				name, startTime, endTime, business_id, category_id);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 *获取商家图库数据
	 **/
	public GetBusinesseGallery getBusinessGallery(String businessId,
			String categoryId, int page, int count) {
		// Paged like the other list calls: page and count are ints converted to strings after the
		// two ids.
		this.action = "get_businesse_gallery";
		List<String> keys = PriceFormatter.keyList("action", "ver", "business_id",
				"category_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				businessId, categoryId, page + "", count + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetBusinesseGallery roleBean = (GetBusinesseGallery) this.requestAndParse(Method.get, url, null,
				GetBusinesseGallery.class);
		return roleBean;
	}

	/**
	 *获取商家预约时段信息
	 **/
	public Object getBookingSum(String category_id, String businessId) {
		// Returns a different type depending on order_type in the reply, and records the choice in
		// ApiConstants.bookingType so callers can cast. "0" returns GetBookingSumResponse, "1"
		// returns GetBookingSumPeopleResponse, and "2" parses the body but returns an empty
		// Object. "err" returns a BaseResponse carrying errJson, 10002 or 10003.
		this.action = "get_booking_sum";
		List<String> keys = PriceFormatter.keyList("action", "ver", "category_id",
				"business_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				category_id, businessId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		// Holds whatever will be returned. It starts as a bare Object, and that bare Object is
		// what the order_type "2" branch returns.
		Object roleBean = new Object();
		BaseResponse roleBean1 = new BaseResponse();
		GetBookingSumResponse Bean1 = new GetBookingSumResponse();
		GetBookingSumPeopleResponse Bean2 = new GetBookingSumPeopleResponse();

		// Tracks which branch was taken. It starts as err, so any path that never sets it is
		// reported as an error.
		String str = "err";

		try {
			HttpResponse response = this.httpClient.execute(url, null, null);
			JSONObject jsonObject = new JSONObject(response.getBody());
			if (jsonObject.has("status")) {
				// order_type is read with optString, so a numeric 0 in the JSON also compares
				// equal to "0".
				if (jsonObject.has("order_type")) {
					String order_type = jsonObject.optString("order_type");
					if (order_type.equals("0")) {
						if (ApiConfig.debug) {
							System.out.println("get_booking_sum_changci"
									+ response.getBody());
						}
						// If this typed parse throws, control jumps to the generic catch, and the
						// call reports 10003 with type err.
						Bean1 = (GetBookingSumResponse) JsonUtils.parse(
								response.getBody(),GetBookingSumResponse.class);
						roleBean = Bean1;
						str = order_type;
					} else if (order_type.equals("1")) {
						if (ApiConfig.debug) {
							System.out.println("get_booking_sum_renci"
									+ response.getBody());
						}
						Bean2 = (GetBookingSumPeopleResponse) JsonUtils.parse(
								response.getBody(),
								GetBookingSumPeopleResponse.class);
						roleBean = Bean2;
						str = order_type;
					} else if (order_type.equals("2")) {
						if (ApiConfig.debug) {
							System.out.println("get_booking_sum_renci"
									+ response.getBody());
						}
						// 解析结果不返回，此类型返回空的Object
						Bean2 = (GetBookingSumPeopleResponse) JsonUtils.parse(
								response.getBody(),
								GetBookingSumPeopleResponse.class);
						str = order_type;
					} else {
						roleBean1.setStatus("errJson");
						roleBean1.setMsg("服务器在打瞌睡呢！");
						roleBean = roleBean1;
						str = "err";
					}
				} else {
					roleBean1.setStatus("errJson");
					roleBean1.setMsg("服务器在打瞌睡呢！");
					roleBean = roleBean1;
					str = "err";
				}
			} else {
				roleBean1.setStatus("errJson");
				roleBean1.setMsg("服务器在打瞌睡呢！");
				roleBean = roleBean1;
				str = "err";
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			roleBean1.setStatus("10003");
			roleBean1.setMsg("服务器需要休息一下!!!");
			roleBean = roleBean1;
			str = "err";
		} catch (NetworkException ne) {
			roleBean1.setStatus("10002");
			roleBean1.setMsg("请检查网络");
			roleBean = roleBean1;
			ne.printStackTrace();
			str = "err";
		} catch (Exception e) {
			e.printStackTrace();
			roleBean1.setStatus("10003");
			roleBean1.setMsg("服务器需要休息一下!!!");
			roleBean = roleBean1;
			str = "err";
		}

		// Written on every path, failures included, before the casts below. Each cast succeeds
		// because the same branch that set str also set roleBean to the matching type.
		ApiConstants.bookingType = str;
		if (str.equals("0")) {
			GetBookingSumResponse result = (GetBookingSumResponse) roleBean;
			return result;
		}else if(str.equals("1")){
			GetBookingSumPeopleResponse result = (GetBookingSumPeopleResponse) roleBean;
			return result;
		}else if (str.equals("err")) {
			BaseResponse result = (BaseResponse) roleBean;
			return result;
		}else {
			Object result = roleBean;
			return result;
		}
	}

	/**
	 * 获取验证码
	 **/
	public GetSmsCodeResponse getSmsCode(String phone, String type) {
		// type is passed through as a string. verifySmsCode sends its int flag under the same key
		// type.
		this.action = "get_sms_code";
		List<String> keys = PriceFormatter.keyList("action", "ver", "phone", "type");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", phone, type);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetSmsCodeResponse roleBean = (GetSmsCodeResponse) this.requestAndParse(Method.get, url, null,
				GetSmsCodeResponse.class);
		return roleBean;
	}

	/**
	 *手机验证码登录
	 **/
	public UserBean quickLogin(String phone, String sms_code) {
		// Sends phone and sms_code under ver 1.0, while login uses 1.6. The reply is parsed into
		// the same UserBean type as login.
		this.action = "quick_login";
		List<String> keys = PriceFormatter.keyList("action", "ver", "phone",
				"sms_code");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				phone, sms_code);
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		UserBean roleBean = (UserBean) this.requestAndParse(Method.get, url,
				null, UserBean.class);
		return roleBean;
	}

	/**
	 *设置密码
	 **/
	public BaseResponse setPassword(String userId, String password) {
		// Uses ver "1.6" and only user_id and password. The result carries only status and msg.
		this.action = "set_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"password");
		List<String> vals = PriceFormatter.valueList(this.action, "1.6", userId,
				password);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,	BaseResponse.class);
		return roleBean;
	}

	/**
	 *删除用户相册
	 **/
	public BaseResponse deleteUserGallery(String userId, String id, int type) {
		// The int type is converted with + "" after user_id and id.
		this.action = "delete_user_gallery";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "id",
				"type");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, id, type + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
				BaseResponse.class);
		return roleBean;
	}

	/**
	 * 发起退款申请
	 **/
	public ApplyRefundResponse applyRefund(String userId,
			String orderId, String refund_way, String refund_cause,
			String description) {
		// Five caller strings follow user_id and order_id in parameter order. refund_cause and
		// description are signed raw and then URL-encoded.
		this.action = "apply_refund";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_id", "refund_way", "refund_cause", "description");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId, refund_way, refund_cause, description);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		ApplyRefundResponse roleBean = (ApplyRefundResponse) this.requestAndParse(Method.get, url, null,
				ApplyRefundResponse.class);
		return roleBean;
	}

	/**
	 * 官方商品订单取消接口
	 **/
	public BaseResponse cancelClubOrder(String orderId, String userId) {
		// The parameters arrive as orderId, userId, but the query order is user_id then order_id.
		// Values are listed to match the keys, not the parameters.
		this.action = "cancel_club_order";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId);
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url,
				null,BaseResponse.class);
		return roleBean;
	}

	/**
	 * 检查订单是否可以退款
	 **/
	public CheckOrderRefundResponse checkOrderRefund(String orderId, String userId) {
		// Same reordering as cancelClubOrder: userId is placed first so that it pairs with the
		// user_id key.
		this.action = "check_order_refund";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		CheckOrderRefundResponse roleBean = (CheckOrderRefundResponse) this
				.requestAndParse(Method.get, url, null, CheckOrderRefundResponse.class);
		return roleBean;
	}

	/**
	 * 获取退款状态
	 **/
	public ApplyRefundResponse getRefundStatus(String orderId, String userId) {
		// Sends the same keys as checkOrderRefund and parses into ApplyRefundResponse, the type
		// applyRefund also returns.
		this.action = "get_refund_status";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		ApplyRefundResponse roleBean = (ApplyRefundResponse) this
				.requestAndParse(Method.get, url, null, ApplyRefundResponse.class);
		return roleBean;
	}

	/**
	 * 获取用户资金流水列表 
	 **/
	public GetUserMoneyLogResponse getUserMoneyLog(String userId,
			int page, int count) {
		// page and count are int parameters converted to strings, under ver 1.0 on the main host.
		this.action = "get_user_money_log";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, page + "", count + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetUserMoneyLogResponse roleBean = (GetUserMoneyLogResponse) this
				.requestAndParse(Method.get, url, null, GetUserMoneyLogResponse.class);
		return roleBean;
	}

	/**
	 * 获取周围用户列表
	 **/
	public GetUserListResponse getUserList(String latitude,
			String longitude, String gender, String interested_sport,int page,
			int count) {
		// latitude, longitude, gender and interested_sport are strings passed as given. page and
		// count are ints converted to strings last.
		this.action = "get_user_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "latitude",
				"longitude", "gender", "interested_sport", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				latitude, longitude, gender, interested_sport,page + "", count + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetUserListResponse roleBean = (GetUserListResponse) this
				.requestAndParse(Method.get, url, null, GetUserListResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取约跑列表
	 **/
	public GetActivityListResponse getActivityList(List<String> keys,List<String> vals) {
		// The caller supplies the filter pairs, and action and ver are appended after them, so
		// they follow the caller's pairs in the query. Both lists are changed here and again by
		// buildSignedQuery, so each call needs fresh, mutable lists of equal length.
		keys.add("action");
		keys.add("ver");
		this.action = "get_activity_list";
		vals.add(this.action);
		vals.add(apiVersion + "");
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetActivityListResponse roleBean = (GetActivityListResponse) this.requestAndParse(Method.get, url, null,
				GetActivityListResponse.class);
		return roleBean;
	}
	
	/**
	 * 添加约跑
	 **/
	public AddActivityResponse addActivity(String pro_id, String userId,
			int act_name, int act_cost, String act_time, int act_peopel_number,
			String act_address, String act_cost_total) {
		// act_name, act_cost and act_peopel_number are ints converted to strings, while
		// act_cost_total is already a string. The keys list user_id before pro_id, the reverse of
		// the parameter order, and the values follow the keys.
		this.action = "add_activity";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"pro_id", "act_address", "act_name", "act_cost",
				"act_peopel_number", "act_time", "act_cost_total");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, pro_id, act_address, act_name + "", act_cost + "",
				act_peopel_number + "", act_time, act_cost_total);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);

		AddActivityResponse roleBean = (AddActivityResponse) this.requestAndParse(Method.get, url, null,
				AddActivityResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取约跑详情
	 **/
	public GetActivityInfoResponse getActivityInfo(String act_id) {
		// Sends act_id alone under ver 1.0 and parses into GetActivityInfoResponse.
		this.action = "get_activity_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "act_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				act_id);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetActivityInfoResponse roleBean = (GetActivityInfoResponse) this
				.requestAndParse(Method.get, url, null,
						GetActivityInfoResponse.class);
		return roleBean;
	}
	
	
	/**
	 * 获取卡列表
	 **/
	public GetCardListResponse getCardList(String user_id, String phone) {
		// Targets the account host with the usercard? path. buildSignedQuery adds no ?, so the
		// path string supplies it. The card bind, unbind, login, scan, record, refund and detail
		// calls share this path and differ by action.
		this.action = "get_card_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "phone");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				user_id, phone);

		String url = ApiConfig.accountApiUrl + "usercard?" + buildSignedQuery(keys, vals);
		GetCardListResponse roleBean = (GetCardListResponse) this
				.requestAndParse(Method.get, url, null,
						GetCardListResponse.class);
		return roleBean;
	}
	
	/**
	 * 设置钱包支付密码
	 **/
	public BaseResponse setPayPassword(String userId, String password) {
		// Uses the paypassword? path on the account host under ver 1.0, unlike the login
		// passwords, which go to the main host under 1.6.
		this.action = "set_pay_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "password");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, password);

		String url = ApiConfig.accountApiUrl + "paypassword?" + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 取消约战
	 **/
	public BaseResponse cancelPromise(String promiseUserId, String promiseId) {
		// Sent to the main host. The keys promise_user_id and promise_id take values in parameter
		// order.
		this.action = "cancel_promise";
		List<String> keys = PriceFormatter.keyList("action", "ver", "promise_user_id", "promise_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				promiseUserId, promiseId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 同意/拒绝约战
	 **/
	public BaseResponse updatePromiseStatus(String actUserId, String promiseId, String status) {
		// status is a caller-supplied string sent as given after act_user_id and promise_id.
		this.action = "update_promise_status";
		List<String> keys = PriceFormatter.keyList("action", "ver", "act_user_id", "promise_id", "status");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				actUserId, promiseId, status);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	
	/**
	 * 加入约战
	 **/
	public BaseResponse addPromise(String actId, String promiseUserId) {
		// Keys act_id and promise_user_id take values in parameter order; the result carries only
		// status and msg.
		this.action = "add_promise";
		List<String> keys = PriceFormatter.keyList("action", "ver", "act_id", "promise_user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", actId,
				promiseUserId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 更改/取消约跑状态
	 **/
	public BaseResponse updateActivityStatus(String userId, String actId, String status) {
		// The parameters come as userId, actId, but the keys are act_id then user_id, so the
		// values are ordered to match the keys.
		this.action = "update_activity_status";
		List<String> keys = PriceFormatter.keyList("action", "ver", "act_id", "user_id", "status");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", actId,
				userId,status);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	/**
	 * 修改支付密码
	 **/
	public BaseResponse updatePayPassword(String userId, String payOldPassword, String payNewPassword) {
		// Shares the paypassword? path with the other pay-password calls. The old and new values
		// are sent under pay_old_password and pay_new_password.
		this.action = "update_pay_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "pay_old_password", "pay_new_password");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,
				payOldPassword,payNewPassword);

		String url = ApiConfig.accountApiUrl + "paypassword?" + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 校验支付密码
	 **/
	public BaseResponse verifyPayPassword(String userId, String password) {
		// Sends user_id and password to the paypassword? path and returns only status and msg, so
		// success is read from status.
		this.action = "verify_pay_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "password");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,password);

		String url = ApiConfig.accountApiUrl + "paypassword?" + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 重置支付密码
	 **/
	public BaseResponse resetPayPassword(String userId, String smsCode, String phone, String payNewPassword) {
		// Sends user_id, sms_code, phone and the new pay password in parameter order to the
		// paypassword? path.
		this.action = "reset_pay_password";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "sms_code", "phone", "pay_new_password");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,smsCode,phone, payNewPassword);

		String url = ApiConfig.accountApiUrl + "paypassword?" +  buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 校验短信验证码
	 **/
	public BaseResponse verifySmsCode(String phone, String smsCode, int isPaypassword) {
		// The int isPaypassword is sent under the key type as its decimal string, so 1 becomes
		// "1". This call goes to the main host, not the account host.
		this.action = "verify_sms_code";
		List<String> keys = PriceFormatter.keyList("action", "ver", "sms_code", "phone", "type");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", smsCode, phone, isPaypassword + "");

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	
	/**
	 * 解绑卡
	 **/
	public BaseResponse cardUnbind(String user_id, String cardNo, String payPassword, int isSetPaypassword) {
		// isSetPaypassword is converted with + "" and sent as is_set_paypassword. card_no and
		// pay_password are passed through unchanged.
		this.action = "card_unbind";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "card_no", "pay_password", "is_set_paypassword");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", user_id,cardNo,payPassword, isSetPaypassword+ "");

		String url = ApiConfig.accountApiUrl + "usercard?" +  buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 绑定卡
	 **/
	public BaseResponse cardBind(String user_id, String cardNo, String phone) {
		// card_no and phone follow user_id in parameter order on the usercard? path.
		this.action = "card_bind";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "card_no", "phone");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", user_id,cardNo,phone);

		String url = ApiConfig.accountApiUrl + "usercard?" +  buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 卡号登录
	 **/
	public UserBean cardLogin(String cardNo, String phone, String smsCode) {
		// Returns a UserBean like the other login calls, but goes to the usercard? path on the
		// account host.
		this.action = "card_login";
		List<String> keys = PriceFormatter.keyList("action", "ver", "card_no", "phone", "sms_code");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", cardNo,phone,smsCode);

		String url = ApiConfig.accountApiUrl + "usercard?" +  buildSignedQuery(keys, vals);
		UserBean roleBean = (UserBean) this
				.requestAndParse(Method.get, url, null, UserBean.class);
		return roleBean;
	}
	
	/**
	 * 登录状态下的扫码登录获取用户信息
	 **/
	public ScanCardResponse scanCardLogined(String cardNo, String user_id, String phone) {
		// Adds user_id and phone to what scanCard sends, and parses into the same
		// ScanCardResponse.
		this.action = "scan_card_logined";
		List<String> keys = PriceFormatter.keyList("action", "ver", "card_no", "user_id", "phone");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", cardNo,user_id,phone);

		String url = ApiConfig.accountApiUrl + "usercard?" +  buildSignedQuery(keys, vals);
		ScanCardResponse roleBean = (ScanCardResponse) this
				.requestAndParse(Method.get, url, null, ScanCardResponse.class);
		return roleBean;
	}
	
	/**
	 * 扫码登录获取用户信息
	 **/
	public ScanCardResponse scanCard(String cardNo) {
		// Sends only card_no, with no user identity, to the usercard? path.
		this.action = "scan_card";
		List<String> keys = PriceFormatter.keyList("action", "ver", "card_no");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", cardNo);

		String url = ApiConfig.accountApiUrl + "usercard?" +  buildSignedQuery(keys, vals);
		ScanCardResponse roleBean = (ScanCardResponse) this
				.requestAndParse(Method.get, url, null, ScanCardResponse.class);
		return roleBean;
	}
	
	/**
	 * 查询卡消费记录
	 **/
	public CardRecordResponse getCardRecord(String userId,String cardNo,int page) {
		// Pages by page alone. No count key is sent, so the page size is whatever the server
		// returns.
		this.action = "card_record";
		List<String> keys = PriceFormatter.keyList("action", "ver", "card_no","user_id",
				"page");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", cardNo,userId,page+"");

		String url = ApiConfig.accountApiUrl + "usercard?" +  buildSignedQuery(keys, vals);
		CardRecordResponse roleBean = (CardRecordResponse) this
				.requestAndParse(Method.get, url, null, CardRecordResponse.class);
		return roleBean;
	}
	
	/**
	 * 发起支付请求
	 **/
	public PayRequestResponse payRequest(String user_id, String order_id,
			String pay_id, String use_wallet,String paypassword) {
		// Goes to the pay host. The paypassword argument is sent under the key password, and
		// use_wallet is a string passed as given.
		this.action = "pay_request";
		List<String> keys = PriceFormatter.keyList("action", "ver",  "user_id",
				"order_id", "pay_id","use_wallet", "password");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				user_id, order_id,  pay_id,use_wallet,paypassword);
		String url = ApiConfig.payApiUrl + buildSignedQuery(keys, vals);	
		
		PayRequestResponse roleBean = (PayRequestResponse) this
				.requestAndParse(Method.get, url, null, PayRequestResponse.class);
		return roleBean;
	}
	
	/**
	 * 卡支付
	 **/
	public BaseResponse userCardPay(String user_id, String order_id,
			String paypassword,String cardno) {
		// Sends a fixed pay_id of "14" rather than taking one from the caller. The password goes
		// under password and the card number under card_no.
		this.action = "user_card_pay";
		List<String> keys = PriceFormatter.keyList("action", "ver",  "user_id",
				"order_id", "pay_id", "password", "card_no");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				user_id, order_id, "14", paypassword,cardno);
		String url = ApiConfig.payApiUrl + buildSignedQuery(keys, vals);	
		
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 卡退款
	 **/
	public BaseResponse applyUserCardRefund(String userId, String orderId) {
		// Unlike payRequest and userCardPay, this goes to the account host's usercard? path, not
		// the pay host.
		this.action = "apply_user_card_refund";
		List<String> keys = PriceFormatter.keyList("action", "ver",  "user_id",
				"order_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				userId, orderId);
		String url = ApiConfig.accountApiUrl + "usercard?" + buildSignedQuery(keys, vals);	
		
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null, BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 卡详情
	 **/
	public GetCardDetialResponse getCardDetail(String cardNo,String userId,String phone) {
		// Values card_no, user_id and phone follow parameter order, and the reply is parsed into
		// GetCardDetialResponse.
		this.action = "get_card_detail";
		List<String> keys = PriceFormatter.keyList("action", "ver",  "card_no",
				"user_id", "phone");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				cardNo, userId, phone);
		String url = ApiConfig.accountApiUrl + "usercard?" + buildSignedQuery(keys, vals);	
		
		GetCardDetialResponse roleBean = (GetCardDetialResponse) this
				.requestAndParse(Method.get, url, null, GetCardDetialResponse.class);
		return roleBean;
	}
	
	
	/**
	 * 获取搜索的静态数据
	 **/
	public SearchStaticDataResponse searchStaticData() {
		// Goes to the post host with the /post? path, which carries the ?. The post and comment
		// calls below share that path.
		this.action = "search_static_data";
		List<String> keys = PriceFormatter.keyList("action", "ver");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "");

		String url = ApiConfig.postApiUrl + "/post?" + buildSignedQuery(keys, vals);
		
		SearchStaticDataResponse roleBean = (SearchStaticDataResponse) this
				.requestAndParse(Method.get, url, null,
						SearchStaticDataResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取场馆热门话题
	 **/
	public HotTopicResponse getHotTopic(String venuesId) {
		// venues_id is the only specific parameter, sent on the /post? path under ver 1.0.
		this.action = "hot_topic";
		List<String> keys = PriceFormatter.keyList("action", "ver", "venues_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", venuesId);
		
		String url = ApiConfig.postApiUrl + "/post?" +
				buildSignedQuery(keys, vals);
		
		HotTopicResponse roleBean = (HotTopicResponse) this
				.requestAndParse(Method.get, url, null,
						HotTopicResponse.class);
		return roleBean;
	}
	
	/**
	 * 添加帖子
	 **/
	public AddPostResponse addPost(String coterieId, String userId, String title,
			String content) {
		// Same action value add_post as addPostWithAttach; this call simply leaves out attach_ids.
		this.action = "add_post";
		List<String> keys = PriceFormatter.keyList("action", "ver", "coterie_id", "user_id",
				"title", "content");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", coterieId, userId,title,content);

		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		
		AddPostResponse roleBean = (AddPostResponse) this
				.requestAndParse(Method.get, url, null,
						AddPostResponse.class);
		return roleBean;
	}
	
	/**
	 * 添加帖子(有图)
	 **/
	public AddPostResponse addPostWithAttach(String coterieId, String userId, String title,
			String content,String attachIds) {
		// attachIds is one string added as a seventh pair; joining several ids into it is up to
		// the caller.
		this.action = "add_post";
		List<String> keys = PriceFormatter.keyList("action", "ver", "coterie_id", "user_id",
				"title", "content", "attach_ids");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", coterieId, userId,title,content,attachIds);

		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		AddPostResponse roleBean = (AddPostResponse) this
				.requestAndParse(Method.get, url, null,
						AddPostResponse.class);
		return roleBean;
	}
	
	
	/**
	 * 获取帖子列表
	 **/
	public GetPostListResponse getPostList(List<String> keys,List<String> vals) {
		// Like getActivityList, this appends action and ver to the caller's lists, so both lists
		// are changed and must not be reused for another call.
		keys.add("action");
		keys.add("ver");
		this.action = "get_post_list";
		vals.add(this.action);
		vals.add(apiVersion+"");
		
		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		GetPostListResponse roleBean = (GetPostListResponse) this
				.requestAndParse(Method.get, url, null,
						GetPostListResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取帖子详情
	 **/
	public PostDetailResponse getPostDetail(String postId) {
		// Sends post_id alone on the /post? path and parses into PostDetailResponse.
		this.action = "post_detail";
		List<String> keys = PriceFormatter.keyList("action", "ver", "post_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", postId);

		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		PostDetailResponse roleBean = (PostDetailResponse) this
				.requestAndParse(Method.get, url, null,PostDetailResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取帖子的评论列表
	 **/
	public CommentListResponse getCommentList(String postId,int page,int count) {
		// page and count are ints converted to strings after post_id.
		this.action = "comment_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "post_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", postId,page+"",count+"");

		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		CommentListResponse roleBean = (CommentListResponse) this
				.requestAndParse(Method.get, url, null,CommentListResponse.class);
		return roleBean;
	}
	
	/**
	 * 添加评论
	 **/
	public BaseResponse addComment(String coterieId, String postId, String userId,
			String content) {
		// Values coterie_id, post_id, user_id and content follow parameter order. content is
		// signed raw and then URL-encoded.
		this.action = "add_comment";
		List<String> keys = PriceFormatter.keyList("action", "ver", "coterie_id", "post_id",
				"user_id", "content");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", coterieId,postId,userId,content);

		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this
				.requestAndParse(Method.get, url, null,BaseResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取圈子列表
	 **/
	public GetCoterieListResponse getCoterieList(String userId,int page,int count) {
		// A paged list on the /post? path: user_id, then page and count as strings.
		this.action = "get_coterie_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,page+"",count+"");

		String url = ApiConfig.postApiUrl + "/post?" +buildSignedQuery(keys, vals);
		GetCoterieListResponse roleBean = (GetCoterieListResponse) this.requestAndParse(Method.get, url, null,
						GetCoterieListResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取用户个人信息
	 **/
	public GetUserInfoResponse getUserInfo(String userId) {
		// Sent to the main host under ver 1.0. It parses into the same type as getProfileInfo,
		// which uses ver 1.3.
		this.action = "get_user_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId);

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetUserInfoResponse roleBean = (GetUserInfoResponse) this
				.requestAndParse(Method.get, url, null,
						GetUserInfoResponse.class);
		return roleBean;
	}
	
	/**
	 * 更新用户个人信息
	 **/
	public GetCreditResponse updateUserInfo(List<String> keys,List<String> vals) {
		// The caller passes only the fields to send, and action and ver "1.1" are appended after
		// them. The reply type is GetCreditResponse.
		keys.add("action");
		keys.add("ver");
		this.action = "update_user_info";
		vals.add(this.action);
		vals.add("1.1");
		

		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		GetCreditResponse roleBean = (GetCreditResponse) this
				.requestAndParse(Method.get, url, null,
						GetCreditResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取评论消息列表
	 **/
	public GetCommentMessageListResponse getCommentMessageList(String userId,int page,int count) {
		// Uses the /message? path on the post host, which deleteImage also uses.
		this.action = "get_comment_message_list";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,page+"",count+"");
		String url = ApiConfig.postApiUrl + "/message?" +buildSignedQuery(keys, vals);
		GetCommentMessageListResponse roleBean = (GetCommentMessageListResponse) this.requestAndParse(Method.get, url, null,
						GetCommentMessageListResponse.class);
		return roleBean;
	}
	
	/**
	 * 删除图片
	 **/
	public BaseResponse deleteImage(String userId,String attachId) {
		// The action value is del_image, and attach_id follows user_id on the /message? path.
		this.action = "del_image";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id",
				"attach_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId,attachId);
		String url = ApiConfig.postApiUrl + "/message?" +buildSignedQuery(keys, vals);
		BaseResponse roleBean = (BaseResponse) this.requestAndParse(Method.get, url, null,
						BaseResponse.class);
		return roleBean;
	}
	

	/**
	 * 推荐课程
	 **/
	public RecommendCourseResponse recommendCourse(String cityId, int page,
			int count, String longitude, String latitude) {
		// Goes to the course host. The values follow the keys city_id, page, count, longitude,
		// latitude, with longitude before latitude, the reverse of getBusinesses.
		this.action = "recommend_course";
		List<String> keys = PriceFormatter.keyList("action", "ver", "city_id", "page",
				"count", "longitude", "latitude");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", cityId,page+"",count+"",longitude,latitude);
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		RecommendCourseResponse roleBean = (RecommendCourseResponse) this.requestAndParse(Method.get, url, null,RecommendCourseResponse.class);
		return roleBean;
	}
	
	/**
	 * 二维码扫码签到
	 **/
	public GetQrCodeSignResponse getQrCodeSign(String userId) {
		// Sends user_id alone to the course host and parses into GetQrCodeSignResponse.
		this.action = "qr_code_sign";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId);
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		GetQrCodeSignResponse roleBean = (GetQrCodeSignResponse) this.requestAndParse(Method.get, url, null,GetQrCodeSignResponse.class);
		return roleBean;
	}
	
	/**
	 * 获取卡信息
	 **/
	public CardInfoResponse getCardInfo(String userId) {
		// Same single user_id parameter and host as getQrCodeSign; only the action value and
		// result type differ.
		this.action = "card_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId);
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		CardInfoResponse roleBean = (CardInfoResponse) this.requestAndParse(Method.get, url, null,CardInfoResponse.class);
		return roleBean;
	}
	/**
	 * 获取场馆信息
	 **/
	public MonthVenueResult getVenuesInfo(String categoryId, String businessId,String userId) {
		// Sends category_id, business_id and user_id to the course host and parses into
		// MonthVenueResult.
		this.action = "venues_info";
		List<String> keys = PriceFormatter.keyList("action", "ver", "category_id",
				"business_id", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",
				categoryId, businessId, userId);
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		MonthVenueResult roleBean = (MonthVenueResult) this
				.requestAndParse(Method.get, url, null,
						MonthVenueResult.class);
		return roleBean;
	}
	
	 /**
	 * 获取场馆列表
	 **/
	public GetVenuesListResponse getVenuesList(List<String> keys,List<String> vals) {
		// Caller-built filter lists get action and ver appended, so the same rules as
		// getActivityList apply: fresh, mutable, equal-length lists on each call.
		keys.add("action");
		keys.add("ver");
		this.action = "venues_list";
		vals.add(this.action);
		vals.add(apiVersion+"");
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		GetVenuesListResponse roleBean = (GetVenuesListResponse) this.requestAndParse(Method.get, url, null,
						GetVenuesListResponse.class);
		return roleBean;
	}
	 /**
	  * 体育课助手
	 **/
	public SportsAssistantRequest sportAssistant(String user_id) {
		// Sends user_id to the course host. The reply is parsed into SportsAssistantRequest
		// through requestAndParse.
		this.action = "sport_assistant";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",user_id);
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		SportsAssistantRequest roleBean = (SportsAssistantRequest) this
				.requestAndParse(Method.get, url, null,
						SportsAssistantRequest.class);
		return roleBean;
	}
	
	/**
	 * 获取课程列表
	 **/
	public RecommendCourseResponse getCourseList(List<String> keys,List<String> vals) {
		// Appends action and ver to the caller's lists and parses into RecommendCourseResponse,
		// the same type recommendCourse returns.
		keys.add("action");
		keys.add("ver");
		this.action = "course_list";
		vals.add(this.action);
		vals.add(apiVersion+"");
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		RecommendCourseResponse roleBean = (RecommendCourseResponse) this.requestAndParse(Method.get, url, null,
						RecommendCourseResponse.class);
		return roleBean;
	}
	/**
	 * 获取上课记录列表
	 */
	public RecordClassResult getSportRecordCourse(String user_id, String page, String count) {
		// page and count arrive as strings and are sent unchanged, unlike the int paging of most
		// other list calls.
		this.action = "sport_record_course";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",user_id, page, count);
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		RecordClassResult roleBean = (RecordClassResult) this.requestAndParse(Method.get, url, null, RecordClassResult.class);
		return roleBean;
		
	}
	/**
	 * 获取场馆记录
	 */
	public RecordVenueResult getSportRecordVenues(String user_id, String page,	String count) {
		// Same parameters and host as getSportRecordCourse; only the action value and result type
		// differ.
		this.action = "sport_record_venues";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",user_id, page, count);
		
		String url = ApiConfig.courseApiUrl + buildSignedQuery(keys, vals);
		RecordVenueResult roleBean = (RecordVenueResult) this.requestAndParse(Method.get, url, null, RecordVenueResult.class);
		return roleBean;
	}
	
	/**
	 *  请求充值借记卡
	 */
	public RechargeDebitCardResponse rechargeDebitCard(String userId,String password){
		
		// Goes to the wallet host. The password is sent in the query and is included in the
		// signature.
		this.action = "recharge_debit_card";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id", "password");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",userId, password);
		String url = ApiConfig.walletApiUrl + buildSignedQuery(keys, vals);
		RechargeDebitCardResponse resp = (RechargeDebitCardResponse) this.requestAndParse(Method.get, url, null, RechargeDebitCardResponse.class);
		return resp;
	}
	
	/**
	 * 过期优惠券列表
	 * @param userId	用户ID
	 * @param page		页数
	 * @param count		每页数量
	 */
	public GetExpireTicketListResponse getExpireTicketList(String userId,int page,int count){
		
		// A paged list on the wallet host: page and count are ints converted to strings after
		// user_id.
		this.action = "expire_ticket_list";
		List<String> keys = PriceFormatter.keyList("action", "ver","user_id", "page", "count");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "",userId, page+"", count+"");
		String url = ApiConfig.walletApiUrl + buildSignedQuery(keys, vals);
		GetExpireTicketListResponse resp = (GetExpireTicketListResponse) this.requestAndParse(Method.get, url, null, GetExpireTicketListResponse.class);
		return resp;
	}
	
	/**
	 * 钱包余额
	 */
	public UserBalanceResponse getUserBalance(String userId){
		// Goes to the main host, not the wallet host used by rechargeDebitCard and
		// getExpireTicketList.
		this.action = "user_balance";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId);
		
		String url = ApiConfig.apiUrl + buildSignedQuery(keys, vals);
		UserBalanceResponse resp = (UserBalanceResponse) this.requestAndParse(Method.get, url, null, UserBalanceResponse.class);
		return resp;
	}
	
	
	/**
	 * Sends user_id to the IM host and parses into GetImTokenResponse through requestAndParse.
	 */
	public GetImTokenResponse getImToken(String userId){
		this.action = "get_im_token";
		List<String> keys = PriceFormatter.keyList("action", "ver", "user_id");
		List<String> vals = PriceFormatter.valueList(this.action, apiVersion + "", userId);
		
		String url = ApiConfig.imApiUrl + buildSignedQuery(keys, vals);
		GetImTokenResponse resp = (GetImTokenResponse) this.requestAndParse(Method.get, url, null, GetImTokenResponse.class);
		return resp;
	}
	
	/**
	 * Posts profile fields to the coach host and returns a WebTogetherResponse, handling the reply
	 * itself because that type reports its outcome through a code field rather than status.
	 */
	public WebTogetherResponse submitInfo(String phone,String name,String sex,String imgUrl){
		// Created first so every failure path can fill it; errors are written with setCode rather
		// than setStatus.
		WebTogetherResponse roleBean = new WebTogetherResponse();
		this.action = "SubmitInfo";
		List<String> keys = PriceFormatter.keyList("action","ver","phone","name","sex","img_url");
		List<String> vals = PriceFormatter.valueList(this.action,apiVersion+"",phone,name,sex,imgUrl);
		
		// Uses the coach host with a fixed path ending in ?. The action value SubmitInfo is still
		// sent and signed like every other call.
		String url = ApiConfig.coachUrl+"Coach/SubmitInfoAndroid/?" + buildSignedQuery(keys, vals);
		
		try{
			HttpResponse response = this.httpClient.execute(url, null, null);
			Logger.d(logTag, this.action + "_" + response.getBody());
			// Follows requestAndParse's pattern: a successful parse returns a fresh object, and a
			// failed typed parse falls back to the raw code and msg fields. A non-JSON body gives
			// 10001, a NetworkException gives 10002, and anything else gives 10003. Logging here
			// uses Logger.d instead of Logger.i.
			if(JsonUtils.isJson(response.getBody())){

				JSONObject jsonObject = new JSONObject(response.getBody());
				try{
					roleBean = (WebTogetherResponse) JsonUtils.parse(
							response.getBody(), WebTogetherResponse.class);
				} 
				catch(Exception ex)
				{
					ex.printStackTrace();
					roleBean.setCode(jsonObject.optString("code"));
					roleBean.setMsg(jsonObject.optString("msg"));
				}
			} else {
				roleBean.setCode("10001");
				roleBean.setMsg("");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			roleBean.setCode("10003");
			roleBean.setMsg("服务器需要休息一下!!!");
		} catch (NetworkException ne) {
			ne.printStackTrace();
			roleBean.setCode("10002");
			roleBean.setMsg("请检查网络");
		} catch (Exception e) {
			e.printStackTrace();
			roleBean.setCode("10003");
			roleBean.setMsg("服务器需要休息一下!!!");
		}
		
		return roleBean;
	}
	
}
