// Stand-in for the QQ Connect SDK's UserInfo (com.tencent.connect): the QQ profile query; no sign-in succeeds to ask it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/** The user cancelled the QQ sign-in, so there is no profile to ask for. */
	public void getUserInfo(IUiListener listener) {
		listener.onCancel();
	}
}
