/*
 * Sets only the fullscreen bit of the window flags; the mask leaves all the other flags unchanged.
 */
package com.talrolio.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 启动引导页的窗口设置：全屏显示
 */
public class StartupHelper {
	public static void init(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
