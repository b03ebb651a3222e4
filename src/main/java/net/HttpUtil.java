package net;

import http.HttpClient;
import http.NetworkException;

/**
 * Fetches a url's content with a GET.
 */
public class HttpUtil {

	/** The content, or null when the server could not be reached. */
	public static byte[] get(String url) {
		try {
			return HttpClient.send("GET", url, null, null, null).getContent();
		} catch (NetworkException e) {
			e.printStackTrace();
			return null;
		}
	}
}
