/*
 * Stores a Weibo token and its expiry time in private preferences named weibo_token. commit writes
 * synchronously, so the calling thread waits for the disk write.
 */
package com.talrolio.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权令牌
 */
public class TokenKeeper {
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit()
				.putString("access_token", token.getToken()).putLong("expires_time", token.getExpiresTime()).commit();
	}
}
