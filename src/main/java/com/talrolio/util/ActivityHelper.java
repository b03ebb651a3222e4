/*
 * Offers two share routes for one Activity. shareWeibo runs the Weibo SSO login and keeps a
 * ShareHandler so the host activity can feed its onActivityResult back into that login. On success
 * it posts the text and link to the Weibo status-update endpoint from a worker thread and delivers
 * the reply to the listener on the main thread. shareToWx sends a web-page message through the
 * WeChat SDK to a chat or to the timeline.
 */
package com.talrolio.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import http.HttpClient;
import http.NetworkException;

/**
 * 页面的分享入口：微博分享先经微博授权，再调用微博开放接口发布
 */
public class ActivityHelper {
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String WEIBO_UPDATE_URL = "https://api.weibo.com/2/statuses/update.json";
	private final Activity activity;
	/**
	 * Null before the first shareWeibo call and replaced on each later one; while a login is in
	 * progress, the host activity must forward its activity results here.
	 */
	private ShareHandler shareHandler;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	/** 把微博授权页的结果交给授权流程 */
	public class ShareHandler {
		private final SsoHandler ssoHandler;

		ShareHandler(SsoHandler ssoHandler) {
			this.ssoHandler = ssoHandler;
		}

		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public ShareHandler getShareHandler() {
		return shareHandler;
	}

	public void shareWeibo(final String text, final String url, final RequestListener listener) {
		// Created on the calling thread but bound to the main looper, so results from the worker
		// thread reach the listener on the UI thread.
		final Handler main = new Handler(Looper.getMainLooper());
		SsoHandler ssoHandler = new SsoHandler(activity, new AuthInfo(activity, WEIBO_APP_KEY, WEIBO_REDIRECT_URL, "statuses_to_me_read"));
		shareHandler = new ShareHandler(ssoHandler);
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(final Bundle values) {
				// The HTTP post runs on its own thread because Android forbids network access on
				// the main thread.
				new Thread() {
					@Override
					public void run() {
						// LinkedHashMap keeps the form fields in insertion order; status is the
						// text and the url joined by one space.
						Map<String, String> fields = new LinkedHashMap<String, String>();
						fields.put("access_token", values.getString("access_token"));
						fields.put("status", text + " " + url);
						try {
							final String body = HttpClient.send("POST", WEIBO_UPDATE_URL, fields, null, null).getBody();
							main.post(new Runnable() {
								@Override
								public void run() {
									listener.onComplete(body);
								}
							});
						} catch (final NetworkException e) {
							main.post(new Runnable() {
								@Override
								public void run() {
									listener.onWeiboException(new WeiboException(e.getMessage()));
								}
							});
						}
					}
				}.start();
			}

			@Override
			public void onCancel() {
				// Cancel and SDK errors reach the listener directly, without the main-handler hop
				// used for the post result.
				listener.onWeiboException(new WeiboException("cancelled"));
			}

			@Override
			public void onWeiboException(WeiboException exception) {
				listener.onWeiboException(new WeiboException(exception.getMessage()));
			}
		});
	}

	/** scene 1 发给微信好友，0 发到朋友圈 */
	public void shareToWx(int scene, String url, String title, String description, Bitmap thumb) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareApi.appid, false);
		api.registerApp(ShareApi.appid);
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		if (thumb != null) {
			message.setThumbImage(thumb);
		}
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// The timestamp suffix gives each request its own transaction id.
		request.transaction = "webpage" + System.currentTimeMillis();
		request.message = message;
		// Only 1 selects a chat session; every other value, not just 0, goes to the timeline.
		request.scene = scene == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(request);
	}
}
