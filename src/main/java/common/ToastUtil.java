/*
 * Shows short toasts. The CharSequence form uses NingMiApplication.getInstance() as its context,
 * so callers need no context of their own. The other names forward to show(Context, String).
 */
package common;

import android.content.Context;
import android.widget.Toast;

import com.welsanor.NingMiApplication;

/**
 * Short toasts; without a context the application's is used.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(CharSequence text) {
		Toast.makeText(NingMiApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showSuccess(Context context, String text) {
		show(context, text);
	}
}
