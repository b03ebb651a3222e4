/*
 * Sends a course share to Weibo, to WeChat through ActivityHelper, or to the SMS app, always using
 * the share_url string resource as the link.
 */
package com.talrolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrolio.R;
import com.talrolio.activity.EditWeiboActivity;

/**
 * 课程分享：channel 0 微信好友、4 朋友圈、3 新浪微博；短信单独发送
 */
public class ShareScoreUtil {
	public static void shareCode(Context context, int channel, int addressType, String venuesName, String courseName, String shareText) {
		String url = context.getString(R.string.share_url);
		// Channel 3 goes to the Weibo editor; every other value goes to WeChat.
		if (channel == 3) {
			context.startActivity(new Intent(context, EditWeiboActivity.class).putExtra("content", shareText).putExtra("url", url));
		} else {
			// Channel 0 passes 1, the same value ShareApi uses when timeline is false; any other
			// channel passes 0. The cast needs an Activity context.
			new ActivityHelper((Activity) context).shareToWx(channel == 0 ? 1 : 0, url, courseName + " " + venuesName, shareText, null);
		}
	}

	public static void shareSMSCode(Context context, int addressType, String venuesName, String shareText, String courseName) {
		// Opens an SMS composer with no recipient and the share text in the body.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", shareText));
	}
}
