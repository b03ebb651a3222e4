// Stand-in for the Weibo SDK's access token under its obfuscated name ar.b_2: a() tells whether the session is valid.
package ar;

import android.text.TextUtils;

public class b_2 {
	private final String token;
	private final long expiresTime;

	public b_2(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = TextUtils.isEmpty(expiresIn) || "0".equals(expiresIn) ? 0
				: System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean a() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
