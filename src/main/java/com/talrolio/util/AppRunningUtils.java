/*
 * Holds two unrelated checks: whether one of the app's processes is in the foreground, and whether
 * a string has the shape of an eleven-digit phone number starting with 1, which the two other
 * phone methods reuse.
 */
package com.talrolio.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用是否在前台运行，以及手机号校验
 */
public class AppRunningUtils {
	public static boolean isAppRunning(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matches only a process whose name equals the package name, so separately named
				// processes do not count, and only at foreground importance.
				if (process.processName.equals(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/** 11 位、1 开头的大陆手机号 */
	public static boolean isPhoneNumber(String phone) {
		// matches must cover the whole string, so "12345678901" passes while a leading "+86" or an
		// added space fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isMobileNumber(String phone) {
		return isPhoneNumber(phone);
	}

	public static boolean isValidPhone(String phone) {
		return isPhoneNumber(phone);
	}
}
