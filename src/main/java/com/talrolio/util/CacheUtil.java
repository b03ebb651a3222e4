/*
 * Reports and clears the image loader's caches, and forwards location, static data and user id
 * lookups to AppUtils, returning their results unchanged.
 */
package com.talrolio.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LocationData;

import java.io.File;

/**
 * 图片缓存的大小与清理；本地状态的读取同 AppUtils
 */
public class CacheUtil {
	public static String getCacheSize() {
		long size = 0;
		// Only the direct entries of the disk cache directory are summed; a null listing, such as
		// a missing directory, gives a size of 0.
		File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		// Bytes become megabytes with two decimals; for example, 1572864 bytes gives "1.50M".
		// String.format uses the default locale, so the decimal mark can be a comma.
		return PriceFormatter.formatDecimal(2, size / 1024.0 / 1024.0) + "M";
	}

	public static void clearCache(Context context) {
		// Memory and disk caches are cleared one after the other; the context argument takes no
		// part.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public static LocationData getLocation(Context context) {
		return AppUtils.getLocation(context);
	}

	public static GetStaticData getStaticData(Context context) {
		return AppUtils.getStaticData(context);
	}

	public static String getUserId(Context context) {
		return AppUtils.getUserId(context);
	}
}
