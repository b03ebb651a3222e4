/*
 * Shares a web page to WeChat through ActivityHelper.shareToWx, or opens EditWeiboActivity with
 * the title and description for Weibo. shareToMoments only calls shareToWeChat with the same
 * arguments.
 */
package com.talrolio.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.talrolio.activity.EditWeiboActivity;

/**
 * 网页分享到微信好友、朋友圈、微博
 */
public class ShareApi {
	public static String appid = "";

	public static void shareToWeChat(Activity activity, String url, String description, String title, String imageData, Bitmap thumb, boolean timeline) {
		// timeline true passes 0 and false passes 1 as the first argument. Title and description
		// are handed over in the reverse of this method's parameter order.
		new ActivityHelper(activity).shareToWx(timeline ? 0 : 1, url, title, description, thumb);
	}

	public static void shareToMoments(Activity activity, String url, String description, String title, String imageData, Bitmap thumb, boolean timeline) {
		shareToWeChat(activity, url, description, title, imageData, thumb, timeline);
	}

	public static void shareToWeibo(Activity activity, String url, String description, String title, String imageData, Bitmap thumb, boolean timeline) {
		// The Weibo text is the title and description joined by one space, with the page URL in a
		// separate extra.
		activity.startActivity(new Intent(activity, EditWeiboActivity.class).putExtra("content", title + " " + description).putExtra("url", url));
	}
}
