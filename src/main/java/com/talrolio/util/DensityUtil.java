/*
 * Forwards the screen-width lookup to AppUtils and returns its result unchanged.
 */
package com.talrolio.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DensityUtil {
	public static int getScreenWidth(Context context) {
		return AppUtils.getScreenWidth(context);
	}
}
