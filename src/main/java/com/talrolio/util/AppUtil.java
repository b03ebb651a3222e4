/*
 * Forwards each call to AppUtils, so both classes read and write the same SharedPreferences keys.
 * It is also the route to AppUtils.setToken and setLogin from other packages, since those two are
 * package-private there.
 */
package com.talrolio.util;

import android.content.Context;

import com.talrolio.data.GetStaticData;
import com.talrolio.data.UserBean;

/**
 * AppUtils 的另一个入口，读写同一份本地状态
 */
public class AppUtil {
	public static String getToken(Context context) {
		return AppUtils.getToken(context);
	}

	public static void setToken(Context context, String token) {
		AppUtils.setToken(context, token);
	}

	public static String getDeviceId(Context context) {
		return AppUtils.getDeviceId(context);
	}

	public static String getChannel(Context context) {
		// Maps to getChannelId, which reads the channel string resource, not preferences.
		return AppUtils.getChannelId(context);
	}

	public static int getScreenWidth(Context context) {
		return AppUtils.getScreenWidth(context);
	}

	public static GetStaticData getStaticData(Context context) {
		return AppUtils.getStaticData(context);
	}

	public static UserBean getUserInfo(Context context) {
		return AppUtils.getUserInfo(context);
	}

	public static void saveUserInfo(Context context, UserBean user) {
		// The argument order differs from AppUtils.saveUser; saving null also clears the login
		// token and flag.
		AppUtils.saveUser(user, context);
	}

	public static void setLogin(Context context, boolean login) {
		AppUtils.setLogin(context, login);
	}
}
