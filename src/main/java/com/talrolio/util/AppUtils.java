/*
 * Keeps the app's local state in one private SharedPreferences file. Objects are Java-serialized,
 * Base64-encoded and stored as strings through putObject and getObject, while plain values use the
 * typed getters and setters. Many public methods are aliases that forward to one reader or writer
 * per key, so every name in a group sees the same data. The logged-in user under "user" is
 * central: saving null there also wipes the token and the login flag, and several getters derive
 * the id, phone and password flags from it. Small helpers cover a daily SMS quota, a server-time
 * offset, area lists, APK install and starting activities.
 */
package com.talrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Adapter;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.CacheListCoterieDataList;
import com.talrolio.data.CardInfoData;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.CityListResultBean;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.GetUserInfoData;
import com.talrolio.data.LocationData;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.RegionsBean;
import com.talrolio.data.SearchStaticData;
import com.talrolio.data.SearchStaticDataModel;
import com.talrolio.data.SimpleItem;
import com.talrolio.data.UploadCommanImageResponse;
import com.talrolio.data.UserBean;
import com.talrolio.db.SqliteHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 本地状态（SharedPreferences）与常用工具。同一份数据在多个名字下读写，见各分组。
 */
public class AppUtils {
	/**
	 * Every key in this class lives in this one file; MODE_PRIVATE limits it to the app itself.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("talrolio", Context.MODE_PRIVATE);
	}

	public static String serialize(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// NO_WRAP keeps the encoding on one line with no newline characters.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, for example an object that is not Serializable, prints the trace and
			// returns null, which putObject then stores as a removal.
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String text) {
		if (text == null) {
			return null;
		}
		try {
			// The cast is unchecked, so a stored value of another type surfaces as a
			// ClassCastException in the caller, not here.
			return (T) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// Corrupt or incompatible data, such as a class changed since it was saved, reads back
			// as null, the same as a missing key.
			return null;
		}
	}

	private static void putObject(Context context, String key, Object value) {
		// Passing null to putString removes the key, so saving null, or a value that fails to
		// serialize, clears it; commit writes synchronously.
		prefs(context).edit().putString(key, value == null ? null : serialize(value)).commit();
	}

	private static <T> T getObject(Context context, String key) {
		return deserialize(prefs(context).getString(key, null));
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static String getString(Context context, String key) {
		// Missing keys read as an empty string, never null.
		return prefs(context).getString(key, "");
	}

	// 登录用户：saveUser / saveUserBean / setLoginUser / AppUtil.saveUserInfo 写 "user"；存 null 即退出登录，令牌一并清除
	public static void saveUser(UserBean user, Context context) {
		putObject(context, "user", user);
		if (user == null) {
			// Logging out this way clears the token and the login flag in one commit, so getToken
			// then returns an empty string and isLoggedIn returns false.
			prefs(context).edit().remove("token").remove("login").commit();
		}
	}

	public static void saveUserBean(UserBean user, Context context) {
		saveUser(user, context);
	}

	public static void setLoginUser(Context context, UserBean user) {
		saveUser(user, context);
	}

	public static UserBean getLoginUser(Context context) {
		return getObject(context, "user");
	}

	public static UserBean getUser(Context context) {
		return getLoginUser(context);
	}

	public static UserBean getUserBean(Context context) {
		return getLoginUser(context);
	}

	public static UserBean getCurrentUser(Context context) {
		return getLoginUser(context);
	}

	public static UserBean getUserInfo(Context context) {
		return getLoginUser(context);
	}

	public static UserBean getUserData(Context context) {
		return getLoginUser(context);
	}

	public static UserBean getLoginInfo(Context context) {
		return getLoginUser(context);
	}

	/** 把 from 的字段值复制到 to 的同名、同类型字段上 */
	public static <T> T copyFields(Object from, T to) {
		// getDeclaredFields covers only fields declared on the class itself, not inherited ones,
		// on both sides.
		for (Field source : from.getClass().getDeclaredFields()) {
			try {
				// Throws when to has no field of this name, and set throws when the types do not
				// fit; both are caught and ignored, so that field is skipped.
				Field target = to.getClass().getDeclaredField(source.getName());
				if (!Modifier.isStatic(target.getModifiers())) {
					source.setAccessible(true);
					target.setAccessible(true);
					// Null values are copied too, so a null in from overwrites what to held.
					target.set(to, source.get(from));
				}
			} catch (Exception e) {
			}
		}
		return to;
	}

	/** 把资料接口的同名字段复制到已保存的用户上 */
	public static UserBean parseUser(GetUserInfoData data, Context context) {
		UserBean user = getLoginUser(context);
		// Merges onto the saved user, or onto a new one when none is saved, and returns the result
		// without saving it; the caller must pass it to saveUser to persist it.
		return copyFields(data, user == null ? new UserBean() : user);
	}

	public static String getUserId(Context context) {
		UserBean user = getLoginUser(context);
		// Empty string when no user is saved or the id is null.
		return user == null || user.getUser_id() == null ? "" : user.getUser_id();
	}

	public static String getUserPhone(Context context) {
		UserBean user = getLoginUser(context);
		return user == null || user.getPhone() == null ? "" : user.getPhone();
	}

	public static String getPhoneNumber(Context context) {
		return getUserPhone(context);
	}

	public static boolean hasPassword(Context context) {
		UserBean user = getLoginUser(context);
		// Only the exact string "1" counts as set; null or anything else gives false.
		return user != null && "1".equals(user.getIs_setpassword());
	}

	public static boolean hasPayPassword(Context context) {
		UserBean user = getLoginUser(context);
		return user != null && "1".equals(user.getIs_set_paypassword());
	}

	/** status is the result code of a successful set ("0"), or the flag itself. */
	public static void savePayPasswordStatus(Context context, String status) {
		UserBean user = getLoginUser(context);
		if (user != null) {
			// Maps "0" to "1" and stores any other value as given: "0" and "1" both store "1", and
			// "2" stores "2". Nothing happens when no user is saved.
			user.setIs_set_paypassword("0".equals(status) ? "1" : status);
			saveUser(user, context);
		}
	}

	public static void onPayPasswordSet(Context context) {
		savePayPasswordStatus(context, "1");
	}

	// 登录令牌：AppUtil.setToken 写 "token"
	static void setToken(Context context, String token) {
		putString(context, "token", token);
	}

	public static String getToken(Context context) {
		return getString(context, "token");
	}

	public static String getUserToken(Context context) {
		return getToken(context);
	}

	public static String getAccessToken(Context context) {
		return getToken(context);
	}

	public static String getAccount(Context context) {
		return getToken(context);
	}

	public static String getSessionKey(Context context) {
		return getToken(context);
	}

	public static String getUserKey(Context context) {
		return getToken(context);
	}

	public static String getSessionId(Context context) {
		return getToken(context);
	}

	/**
	 * Written only here and cleared by saveUser(null); reads default to false.
	 */
	static void setLogin(Context context, boolean login) {
		prefs(context).edit().putBoolean("login", login).commit();
	}

	public static boolean isLoggedIn(Context context) {
		return prefs(context).getBoolean("login", false);
	}

	// 融云令牌：saveImToken 写 "im_token"
	public static void saveImToken(Context context, String token) {
		putString(context, "im_token", token);
	}

	public static String getImToken(Context context) {
		return getString(context, "im_token");
	}

	public static String getRongToken(Context context) {
		return getImToken(context);
	}

	public static void saveDeviceId(String deviceId, Context context) {
		putString(context, "device_id", deviceId);
	}

	public static String getDeviceId(Context context) {
		return getString(context, "device_id");
	}

	// 推送注册号：saveRegistrationId / savePushRegistrationId 写 "registration_id"
	public static void saveRegistrationId(String registrationId, Context context) {
		putString(context, "registration_id", registrationId);
	}

	public static void savePushRegistrationId(String registrationId, Context context) {
		saveRegistrationId(registrationId, context);
	}

	public static String getRegistrationId(Context context) {
		return getString(context, "registration_id");
	}

	public static String getChannelId(Context context) {
		return context.getString(R.string.channel);
	}

	public static String getAppVersion(Context context) {
		return context.getString(R.string.version);
	}

	/** 每天最多获取 20 次验证码，与 RegisterActivity 的提示一致 */
	public static boolean canGetSmsCode(Context context) {
		// The day key is the device's local date as yyyyMMdd, so the quota resets whenever that
		// string changes, including when the device clock is changed.
		String today = android.text.format.DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
		// A stored day other than today means the earlier count is ignored and counting restarts
		// at 0.
		int count = today.equals(getString(context, "sms_day")) ? prefs(context).getInt("sms_count", 0) : 0;
		if (count >= 20) {
			return false;
		}
		// Each true result uses up one: on a new day the first call stores 1 and the twentieth
		// stores 20, and the twenty-first returns false without writing. Calling this only to
		// check therefore also uses up a code.
		prefs(context).edit().putString("sms_day", today).putInt("sms_count", count + 1).commit();
		return true;
	}

	// 定位："location"
	public static void saveLocation(Context context, LocationData location) {
		putObject(context, "location", location);
	}

	public static LocationData getLocation(Context context) {
		return getObject(context, "location");
	}

	public static LocationData getLocationData(Context context) {
		return getLocation(context);
	}

	public static LocationData getLastLocation(Context context) {
		return getLocation(context);
	}

	// 城市："city"
	public static void saveCity(CitiesBean city, Context context) {
		putObject(context, "city", city);
	}

	public static CitiesBean getCurrentCity(Context context) {
		return getObject(context, "city");
	}

	public static CitiesBean getCity(Context context) {
		return getCurrentCity(context);
	}

	public static CitiesBean getCitiesBean(Context context) {
		return getCurrentCity(context);
	}

	public static CitiesBean getSelectedCity(Context context) {
		return getCurrentCity(context);
	}

	public static CitiesBean getCityInfo(Context context) {
		return getCurrentCity(context);
	}

	// 开通城市列表："city_list"
	public static void saveCityList(Context context, CityListResultBean cities) {
		putObject(context, "city_list", cities);
	}

	public static CityListResultBean getCityList(Context context) {
		return getObject(context, "city_list");
	}

	/** 没有选定城市时的区域列表：定位城市（无则广州）在静态数据中的“全城”加各区 */
	public static List<SimpleItem> getDefaultAreas(Context context) {
		List<SimpleItem> areas = new ArrayList<SimpleItem>();
		LocationData location = getLocation(context);
		// Falls back to the named city when no location or city name is saved.
		String cityName = location != null && location.getCityName() != null ? location.getCityName() : "广州";
		GetStaticData data = getStaticData(context);
		for (CitiesBean city : data == null || data.getCities() == null ? new ArrayList<CitiesBean>() : data.getCities()) {
			// Each static-data city with this exact name and a region list adds a selected "全城"
			// entry with id "0", then its regions unselected; with no match or no static data the
			// list stays empty.
			if (city.getCity_name().equals(cityName) && city.getRegions() != null) {
				areas.add(area("0", "全城", true));
				for (RegionsBean region : city.getRegions()) {
					areas.add(area(region.getRegion_id(), region.getRegion_name(), false));
				}
			}
		}
		return areas;
	}

	private static SimpleItem area(String id, String name, boolean select) {
		SimpleItem item = new SimpleItem();
		item.setId(id);
		item.setName(name);
		item.setSelect(select);
		return item;
	}

	public static List<SimpleItem> getAreaItems(Context context) {
		return getDefaultAreas(context);
	}

	public static List<SimpleItem> getAreaList(Context context) {
		return getDefaultAreas(context);
	}

	/** name 中放的是距离，返回距离最小一项的 id */
	public static String getNearestId(List<SimpleItem> items) {
		String id = "";
		double nearest = Double.MAX_VALUE;
		for (SimpleItem item : items) {
			// Throws NumberFormatException if a name is not a number.
			double distance = Double.parseDouble(item.getName());
			// Strict less-than keeps the first of equal distances: names "3.2", "1.5", "1.5"
			// return the second item's id, and an empty list returns "".
			if (distance < nearest) {
				nearest = distance;
				id = item.getId();
			}
		}
		return id;
	}

	// 静态配置："static_data"
	public static void saveStaticData(Context context, GetStaticData data) {
		putObject(context, "static_data", data);
	}

	public static GetStaticData getStaticData(Context context) {
		return getObject(context, "static_data");
	}

	public static GetStaticData getAppConfig(Context context) {
		return getStaticData(context);
	}

	public static GetStaticData getSystemConfig(Context context) {
		return getStaticData(context);
	}

	public static GetStaticData getPayConfig(Context context) {
		return getStaticData(context);
	}

	public static GetStaticData getUserInfoDetail(Context context) {
		return getStaticData(context);
	}

	public static GetStaticData getRecruitConfig(Activity activity) {
		return getStaticData(activity);
	}

	public static ConfigBean getConfig(Context context) {
		GetStaticData data = getStaticData(context);
		// Null when no static data has been saved.
		return data == null ? null : data.getConfig();
	}

	public static ConfigBean getCustomerInfo(Context context) {
		return getConfig(context);
	}

	public static ConfigBean getOpenCityConfig(Activity activity) {
		return getConfig(activity);
	}

	// 论坛搜索数据："search_data"，其版本 "search_data_ver"
	public static void saveSearchStaticData(Context context, SearchStaticData data, float version) {
		putObject(context, "search_data", data);
		// Data and version are committed separately, with the version written only after the data.
		prefs(context).edit().putFloat("search_data_ver", version).commit();
	}

	public static SearchStaticData getSearchStaticData(Context context) {
		return getObject(context, "search_data");
	}

	public static float getSearchDataVersion(Context context) {
		// 0 until saveSearchStaticData has stored a version.
		return prefs(context).getFloat("search_data_ver", 0);
	}

	public static List<SearchStaticDataModel> getSearchHistory(Context context) {
		List<SearchStaticDataModel> history = getObject(context, "search_history");
		// Returns a fresh empty list when nothing is saved, so callers can add to the result.
		return history == null ? new ArrayList<SearchStaticDataModel>() : history;
	}

	/** 追加一条搜索记录；传 null 清空 */
	public static void saveSearchHistory(Context context, SearchStaticDataModel record) {
		List<SearchStaticDataModel> history = new ArrayList<SearchStaticDataModel>();
		if (record != null) {
			// Appends at the end with no de-duplication or size limit; null writes an empty list
			// rather than removing the key.
			history = getSearchHistory(context);
			history.add(record);
		}
		putObject(context, "search_history", history);
	}

	// 首页数据："index"
	public static void saveIndexResponse(GetIndexResponse response, Context context) {
		putObject(context, "index", response);
	}

	public static GetIndexResponse getIndexResponse(Context context) {
		return getObject(context, "index");
	}

	public static GetIndexResponse getIndexData(Context context) {
		return getIndexResponse(context);
	}

	// 消息计数："count"
	public static void saveCountResponse(CountResponse response, Context context) {
		putObject(context, "count", response);
	}

	public static void setCountResponse(Context context, CountResponse response) {
		saveCountResponse(response, context);
	}

	public static CountResponse getCountResponse(Context context) {
		return getObject(context, "count");
	}

	// 月卡："card_info"
	public static void saveCardInfo(CardInfoData card, Context context) {
		putObject(context, "card_info", card);
	}

	public static CardInfoData getMemberCard(Context context) {
		return getObject(context, "card_info");
	}

	public static CardInfoData getMonthlyCardInfo(Context context) {
		return getMemberCard(context);
	}

	public static void saveNoticeRemark(Context context, String remark, int index) {
		// Each index gets its own key; index 2 writes "notice_remark_2".
		putString(context, "notice_remark_" + index, remark);
	}

	// 支付方式："pay"
	public static void savePayId(Context context, PayIdBean pay) {
		putObject(context, "pay", pay);
	}

	public static void savePayMethod(Context context, PayIdBean pay) {
		savePayId(context, pay);
	}

	public static void savePayWay(Context context, PayIdBean pay) {
		savePayId(context, pay);
	}

	public static void saveSelectedPayMethod(Context context, PayIdBean pay) {
		savePayId(context, pay);
	}

	/** Before any payment has saved one, a blank method that matches none. */
	public static PayIdBean getSelectedPay(Context context) {
		PayIdBean pay = getObject(context, "pay");
		// Fills in a blank name and pay_id instead of returning null, so callers can compare
		// fields without a null check.
		if (pay == null) {
			pay = new PayIdBean();
			pay.setName("");
			pay.setPay_id("");
		}
		return pay;
	}

	public static PayIdBean getPayMethod(Context context) {
		return getSelectedPay(context);
	}

	public static PayIdBean getSelectedPayMethod(Context context) {
		return getSelectedPay(context);
	}

	public static String formatBalance(float amount) {
		// Always two decimals: 12.5f gives "12.50" and 3 gives "3.00".
		return new DecimalFormat("0.00").format(amount);
	}

	// 浏览过的场馆：SqliteHelper 中的 business_history 表
	public static List<BusinessBean> getBrowseHistory(Context context) {
		return SqliteHelper.getBusinessHistory(context);
	}

	public static List<BusinessBean> getBusinessHistory(Context context) {
		return getBrowseHistory(context);
	}

	public static List<BusinessBean> getVenueHistory(Context context) {
		return getBrowseHistory(context);
	}

	/** 用给定列表替换浏览记录；传 null 清空 */
	public static void putBrowseHistory(Context context, List<BusinessBean> history) {
		// Clears first and then re-adds in list order, so the table ends up holding exactly the
		// given list.
		SqliteHelper.clearBusinessHistory(context);
		if (history != null) {
			for (BusinessBean business : history) {
				SqliteHelper.addBusinessHistory(context, business);
			}
		}
	}

	public static List<CacheListCoterieDataList> getCacheList(Context context) {
		List<CacheListCoterieDataList> list = getObject(context, "cache_list");
		return list == null ? new ArrayList<CacheListCoterieDataList>() : list;
	}

	public static void saveCacheList(Context context, List<CacheListCoterieDataList> list) {
		// Copied into an ArrayList so a Serializable list is stored whatever List implementation
		// the caller passes.
		putObject(context, "cache_list", new ArrayList<CacheListCoterieDataList>(list));
	}

	// 服务器时间（秒）："server_offset" 为服务器与本机之差
	public static void saveServerTime(Context context, long serverTime) {
		// Stores server time minus device time, in seconds, so serverTime must also be in seconds;
		// server 1000100 with device 1000000 stores 100.
		prefs(context).edit().putLong("server_offset", serverTime - System.currentTimeMillis() / 1000).commit();
	}

	public static long getServerTime(Context context) {
		// Device seconds plus the saved offset: with offset 100, device 2000000 reads 2000100.
		// With no offset saved this is plain device time.
		return System.currentTimeMillis() / 1000 + prefs(context).getLong("server_offset", 0);
	}

	public static long getCurrentTime(Context context) {
		return getServerTime(context);
	}

	public static long getCurrentDate(Context context) {
		return getServerTime(context);
	}

	public static void saveSelectedDate(Context context, String date) {
		putString(context, "selected_date", date);
	}

	// 是否有新版本："can_update"
	public static void setCanUpdate(Context context, boolean canUpdate) {
		prefs(context).edit().putBoolean("can_update", canUpdate).commit();
	}

	public static boolean isCanUpdate(Context context) {
		return prefs(context).getBoolean("can_update", false);
	}

	public static boolean hasNewVersion(Context context) {
		return isCanUpdate(context);
	}

	public static boolean isShowUpdate(Context context) {
		return hasNewVersion(context);
	}

	// 上次提醒更新的时间："update_time"
	public static void saveUpdateTime(long time, Context context) {
		prefs(context).edit().putLong("update_time", time).commit();
	}

	public static void saveLastUpdateNoticeTime(long time, Context context) {
		saveUpdateTime(time, context);
	}

	public static long getLastUpdateNoticeTime(Context context) {
		return prefs(context).getLong("update_time", 0);
	}

	public static long getDownloadId(Context context) {
		// Returns the current time in milliseconds, a new value on each call; nothing is read from
		// preferences.
		return System.currentTimeMillis();
	}

	public static long getUsableSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes usable by the app on the external storage volume.
		return stat.getAvailableBytes();
	}

	public static void saveDownloadFileName(Context context, String fileName) {
		putString(context, "download_file", fileName);
	}

	public static String getDownloadFilePath(Context context) {
		// The path is the external storage root, then the folder named by the down_file_path
		// string resource, then the name saved by saveDownloadFileName.
		return new File(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.down_file_path)),
				getString(context, "download_file")).getPath();
	}

	public static void saveDownloadVersion(Context context, String version) {
		putString(context, "download_version", version);
	}

	public static String getDownloadVersion(Context context) {
		return getString(context, "download_version");
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context,
				"com.talrolio.fileprovider", file) : Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	// 屏幕宽度：saveScreenInfo 写 "screen_width"，未保存时取当前显示
	public static int getScreenWidth(Context context) {
		// A saved width wins; until saveScreenInfo has run, the current display width is used.
		return prefs(context).getInt("screen_width", context.getResources().getDisplayMetrics().widthPixels);
	}

	public static int screenWidth(Context context) {
		return getScreenWidth(context);
	}

	public static void saveScreenInfo(Context context, DisplayMetrics metrics) {
		prefs(context).edit().putInt("screen_width", metrics.widthPixels).commit();
	}

	// 首页当前标签："tab"
	public static void saveCurrentTab(int tab, Context context) {
		prefs(context).edit().putInt("tab", tab).commit();
	}

	public static int getCurrentTab(Context context) {
		return prefs(context).getInt("tab", 0);
	}

	public static int getSelectedIndex(Context context) {
		return prefs(context).getInt("selected_index", 0);
	}

	// 首次启动："launched"
	public static boolean isFirstLaunch(Context context) {
		// True until markLaunched has run once.
		return !prefs(context).getBoolean("launched", false);
	}

	public static void markLaunched(Context context) {
		prefs(context).edit().putBoolean("launched", true).commit();
	}

	public static void setLaunchFlag(int flag, Context context) {
		prefs(context).edit().putInt("launch_flag", flag).commit();
	}

	public static boolean isMonthlyTipsShown(Context context) {
		return prefs(context).getBoolean("monthly_tips", false);
	}

	public static void markMonthlyTipsShown(Context context) {
		prefs(context).edit().putBoolean("monthly_tips", true).commit();
	}

	public static void playNotice(Context context) {
		// Plays the device's default notification sound once.
		RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
	}

	/** 没有全局的加载框，无需关闭 */
	public static void stopLoading() {
	}

	public static void startActivity(Context context, Class<?> target) {
		startActivity(context, target, null);
	}

	public static void startActivity(Context context, Class<?> target, Bundle extras) {
		// Null extras become an empty Bundle before putExtras.
		context.startActivity(new Intent(context, target).putExtras(extras == null ? new Bundle() : extras));
	}

	/**
	 * context must be an Activity, since the result is delivered to it; any other Context fails
	 * the cast.
	 */
	public static void startActivity(Context context, Class<?> target, Bundle extras, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, target).putExtras(extras == null ? new Bundle() : extras), requestCode);
	}

	public static boolean isEmpty(Object value) {
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Adapter) {
			return ((Adapter) value).getCount() == 0;
		}
		// Collections and adapters are judged by size, and any other object only by null, so a
		// non-null empty array counts as not empty.
		return value == null;
	}

	/** 上传回复不成功时为 true */
	public static boolean isMcurrentAPI(UploadCommanImageResponse response, Context context) {
		// True for a missing response or for any status other than "0000".
		return response == null || !"0000".equals(response.getStatus());
	}

	public static String getUrl(String path) {
		// Null, and anything already starting with "http" (which includes "https"), is returned
		// unchanged; other paths get ApiConfig.BASE_URL prepended as-is.
		return path == null || path.startsWith("http") ? path : ApiConfig.BASE_URL + path;
	}
}
