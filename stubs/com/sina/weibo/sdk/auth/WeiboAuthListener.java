// Stand-in for the Weibo SDK's WeiboAuthListener: onComplete, onCancel or onWeiboException ends an authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException exception);
}
