/*
 * Wraps a single token string in a nested read-only object; getData returns null when no data was
 * set.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.io.Serializable;

public class GetImTokenResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	ImToken data;
	public ImToken getData() { return data; }

	public static class ImToken implements Serializable {
		String token;
		public String getToken() { return token; }
	}
}
