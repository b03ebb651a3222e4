package com.talrolio.util;

/**
 * Holds the id the server gave the last uploaded picture (set by media.UploadManager).
 */
public class JsonUtils {
	public static String picId;
}
