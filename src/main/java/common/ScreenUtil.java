/*
 * Reads screen size and density from display metrics. The methods without arguments use
 * Resources.getSystem(), and the ones that take a Context use that context's resources.
 */
package common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion from the display metrics.
 */
public class ScreenUtil {

	/**
	 * System resources need no context, but they do not reflect the app's own resource
	 * configuration.
	 */
	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dpToPx(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, which is 5.
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayWidth() {
		return metrics().widthPixels;
	}

	public static int getWindowWidth(Context context) {
		return getScreenWidth(context);
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Width and height. */
	public static int[] getScreenSize(Context context) {
		// Index 0 holds the width and index 1 the height.
		return new int[] { getScreenWidth(context), getScreenHeight(context) };
	}

	public static DisplayMetrics getScreenInfo(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
