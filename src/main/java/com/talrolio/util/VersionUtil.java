/*
 * Delegates to DistanceFormatter.hasNewVersion, so an unreadable version also yields false.
 */
package com.talrolio.util;

import android.content.Context;

/**
 * 版本比较
 */
public class VersionUtil {
	public static boolean isNewerThanInstalled(Context context, String version) {
		return DistanceFormatter.hasNewVersion(context, version);
	}
}
