/*
 * Shows a short-duration toast in the given activity; each call makes and shows a new toast.
 */
package com.talrolio.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

	public static void showShort(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
