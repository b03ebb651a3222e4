/*
 * Holds one HTTP answer's status code and raw bytes. getBody decodes the bytes as UTF-8 and falls
 * back to the platform default charset if UTF-8 is reported as unsupported.
 */
package http;

import java.io.UnsupportedEncodingException;

/**
 * Status code and content of one HTTP answer.
 */
public class HttpResponse {
	private final int statusCode;
	private final byte[] content;

	public HttpResponse(int statusCode, byte[] content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getContent() {
		return content;
	}

	public String getBody() {
		try {
			return new String(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(content);
		}
	}
}
