// Stand-in for the QQ Connect SDK's QQToken (com.tencent.connect.auth): the app's QQ session.
package com.tencent.connect.auth;

public class QQToken {
	final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
