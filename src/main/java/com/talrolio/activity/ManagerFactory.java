/*
 * Resets the stored IM token to empty and re-registers the device's push token with an empty user
 * id.
 */
package com.talrolio.activity;

import android.content.Context;

import com.talrolio.api.MyssxfApi;
import com.talrolio.util.AppUtils;

/**
 * 注销后的清理：清除融云token，推送改为不绑定用户（需在子线程调用）
 */
class ManagerFactory {
	static void logoutFactory(Context context) {
		AppUtils.saveImToken(context, "");
		new MyssxfApi(context).updatePushToken("", AppUtils.getRegistrationId(context), AppUtils.getDeviceId(context));
	}
}
