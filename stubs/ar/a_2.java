// Stand-in for the Weibo SDK's auth info under its obfuscated name ar.a_2: app key, redirect URL and scope.
package ar;

import android.content.Context;

public class a_2 {
	final String appKey;
	final String redirectUrl;
	final String scope;

	public a_2(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
