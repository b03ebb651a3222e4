/*
 * Shows a long-duration toast from text or from a string resource id; each call makes and shows a
 * new toast.
 */
package com.talrolio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Long toasts.
 */
public class ToastUtil {

	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
