// Stand-in for the Weibo SDK's SsoHandler: authorize(listener) authorises, authorizeCallBack(...) takes the activity
// result. Every Weibo sign-in reports that the user cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				authorizeCallBack(0, Activity.RESULT_CANCELED, null);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (listener == null) return;
		WeiboAuthListener pending = listener;
		listener = null;
		pending.onCancel();
	}
}
