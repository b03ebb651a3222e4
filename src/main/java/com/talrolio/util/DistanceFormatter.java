/*
 * Builds display text for distances and sport names, and compares a server version with the
 * installed one. format takes the kilometres from PriceFormatter.getDistance and picks a metre or
 * kilometre form. formatSport matches ids against the project list in AppUtils' static data. The
 * build methods only forward to PriceFormatter.keyList.
 */
package com.talrolio.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talrolio.data.GetStaticData;
import com.talrolio.data.ProjectBean;

import java.util.List;

/**
 * 距离、运动项目的显示文字与版本比较
 */
public class DistanceFormatter {
	/** 不足 1 公里显示米，否则显示一位小数的公里 */
	public static String format(double lng1, double lat1, double lng2, double lat2) {
		double km = PriceFormatter.getDistance(lng1, lat1, lng2, lat2);
		// Metres are truncated, not rounded: 0.8456 km gives "845m", 12.345 km gives "12.3km", and
		// exactly 1 km gives "1.0km".
		return km < 1 ? (int) (km * 1000) + "m" : PriceFormatter.formatDecimal(1, km) + "km";
	}

	public static String getDistance(double lng1, double lat1, double lng2, double lat2) {
		return format(lng1, lat1, lng2, lat2);
	}

	/** 逗号分隔的项目 id 换成静态数据中的项目名 */
	public static String formatSport(Context context, String sportIds) {
		GetStaticData data = AppUtils.getStaticData(context);
		if (sportIds == null || data == null || data.getProject() == null) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		// Names follow the order of the ids in sportIds, each id being trimmed first. An id with
		// no matching project adds nothing; a repeated id adds its name again. For example, "1, 3"
		// gives the two names joined by one space.
		for (String id : sportIds.split(",")) {
			for (ProjectBean project : data.getProject()) {
				if (project.getPro_id().equals(id.trim())) {
					names.append(names.length() == 0 ? "" : " ").append(project.getPro_name());
				}
			}
		}
		return names.toString();
	}

	public static List<String> buildKeys(String... keys) {
		return PriceFormatter.keyList(keys);
	}

	public static List<String> buildValues(String... values) {
		return PriceFormatter.keyList(values);
	}

	/** 服务器版本号（如 2.1.0）是否高于已安装的版本 */
	public static boolean hasNewVersion(Context context, String serverVersion) {
		try {
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Parts are compared as numbers, with missing parts taken as 0. So "2.1" and "2.1.0"
			// are equal and give false, while "2.10" beats "2.9" because 10 > 9.
			String[] a = serverVersion.split("\\."), b = installed.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0, y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
				// The first differing part decides; if every part is equal, the loop ends and
				// false is returned.
				if (x != y) {
					return x > y;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// A part that is not an integer, such as "1-beta", ends the comparison with false.
			e.printStackTrace();
		}
		return false;
	}
}
