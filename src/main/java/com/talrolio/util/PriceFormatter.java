/*
 * A static toolbox used when building requests and screens. The list builders all return a fresh,
 * mutable ArrayList. sign sorts parameters by name, joins them and hashes the result with MD5.
 * encrypt and its aliases return Base64 of the UTF-8 text. The rest format money, decimals, dates
 * and distances, parse JSON through json.JsonUtils, copy booking rows into CourseBean objects, and
 * store a business through SqliteHelper.
 */
package com.talrolio.util;

import android.content.Context;
import android.util.Base64;

import com.talrolio.data.BusinessBean;
import com.talrolio.data.CourseBean;
import com.talrolio.data.GetBookingDateList;
import com.talrolio.data.KeyItem;
import com.talrolio.db.SqliteHelper;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import json.JsonUtils;

/**
 * 金额、距离、日期格式化，以及接口参数列表、签名与加密
 */
public class PriceFormatter {

	/** 可追加的参数名列表 */
	public static List<String> keyList(String... keys) {
		// Copies into an ArrayList because Arrays.asList returns a fixed-size list; with the copy,
		// callers can add further parameters.
		return new ArrayList<String>(Arrays.asList(keys));
	}

	/**
	 * This method and every list builder below delegate to keyList, so each call returns a new
	 * mutable list.
	 */
	public static List<String> valueList(String... values) {
		return keyList(values);
	}

	public static List<String> toList(String... items) {
		return keyList(items);
	}

	public static List<String> toKeys(String... items) {
		return keyList(items);
	}

	public static List<String> toValues(String... items) {
		return keyList(items);
	}

	public static List<String> buildKeys(String... items) {
		return keyList(items);
	}

	public static List<String> buildValues(String... items) {
		return keyList(items);
	}

	public static List<String> asKeys(String... items) {
		return keyList(items);
	}

	public static List<String> asValues(String... items) {
		return keyList(items);
	}

	public static List<String> joinParams(String... items) {
		return keyList(items);
	}

	/** api_sign：参数按名排序，拼成 key=value&...，取 MD5 */
	public static String sign(List<KeyItem> items) {
		// Sorting a copy leaves the caller's list in its original order.
		List<KeyItem> sorted = new ArrayList<KeyItem>(items);
		Collections.sort(sorted, new Comparator<KeyItem>() {
			@Override
			public int compare(KeyItem a, KeyItem b) {
				// String.compareTo is case-sensitive and compares UTF-16 code units, so "B" sorts
				// before "a". Collections.sort is stable, so equal keys keep their input order.
				return a.getKey().compareTo(b.getKey());
			}
		});
		StringBuilder text = new StringBuilder();
		for (KeyItem item : sorted) {
			// Values are appended as they are, with no URL encoding. For example, [(t,5),(a,1)]
			// becomes "a=1&t=5" before hashing.
			text.append(text.length() == 0 ? "" : "&").append(item.getKey()).append('=').append(item.getValue());
		}
		return md5(text.toString());
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each digest byte becomes two lowercase hex digits, so the result is always 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// The checked exceptions are rethrown unchecked, so callers need no try block.
			throw new RuntimeException(e);
		}
	}

	/** 密码等敏感字段：UTF-8 后 Base64 */
	public static String encrypt(String text) {
		try {
			// NO_WRAP keeps the Base64 output on one line with no trailing newline.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * encode, encodePassword, encryptPassword and parseAmount each return exactly what encrypt
	 * returns.
	 */
	public static String encode(String text) {
		return encrypt(text);
	}

	public static String encodePassword(String text) {
		return encrypt(text);
	}

	public static String encryptPassword(String text) {
		return encrypt(text);
	}

	public static String parseAmount(String text) {
		return encrypt(text);
	}

	/** 最多两位小数，去掉末尾的 0 */
	public static String format(double value) {
		// Rounds half-even to at most two decimals and drops trailing zeros: 3.456 gives "3.46",
		// 2.0 gives "2", 0.125 gives "0.12".
		return new DecimalFormat("0.##").format(value);
	}

	public static String formatPrice(double value) {
		return format(value);
	}

	public static String formatAmount(double value) {
		return format(value);
	}

	public static String formatDecimal(int digits, double value) {
		// digits becomes the precision in the pattern; for example, (2, 3.14159) gives "%.2f" and
		// "3.14".
		return String.format("%." + digits + "f", value);
	}

	public static String formatDate(int year, int month, int day) {
		// Month and day are printed as given and padded to two digits, so the month must already
		// be 1-based.
		return String.format("%d-%02d-%02d", year, month, day);
	}

	/** time 为秒 */
	public static String formatDateTime(long time) {
		// Seconds are multiplied by 1000 into milliseconds and shown in the device's default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
	}

	public static String formatTime(long time) {
		return formatDateTime(time);
	}

	public static String formatTime(String time) {
		// A string that is not a whole number makes Long.parseLong throw NumberFormatException.
		return formatDateTime(Long.parseLong(time));
	}

	/** 两点间的球面距离，单位公里 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine formula on a sphere with a radius of 6371 km; note that longitude comes before
		// latitude in the arguments.
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
		// example, 3 dip at density 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 从今天起 7 天，yyyy-MM-dd */
	public static String[] getDayArray(Context context) {
		String[] days = new String[7];
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < days.length; i++) {
			// The first entry is today. Calendar.add carries over month and year ends, so the
			// seven days stay consecutive.
			days[i] = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	public static <T> T parseToResult(String json, Class<T> type) {
		try {
			return JsonUtils.parse(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields null, so callers must check for it.
			return null;
		}
	}

	public static List<CourseBean> toCourseList(List<GetBookingDateList> rows) {
		List<CourseBean> courses = new ArrayList<CourseBean>();
		for (GetBookingDateList row : rows) {
			// Each row is passed to AppUtils.copyFields with a new CourseBean, and the output
			// keeps the order of the rows.
			courses.add(AppUtils.copyFields(row, new CourseBean()));
		}
		return courses;
	}

	public static void saveBusiness(BusinessBean business, Context context) {
		// Forwards to SqliteHelper.addBusinessHistory with the arguments in the order it takes.
		SqliteHelper.addBusinessHistory(context, business);
	}
}
