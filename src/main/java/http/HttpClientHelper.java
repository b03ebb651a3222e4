/*
 * Runs one request per call on a new background thread and reports the outcome through the
 * callback. send and request both pass their method enum's name to start, which calls onStart on
 * the caller's thread, sends the params' fields and files, then posts the outcome to the main
 * looper. Status codes from 200 to 399 count as success, and every other code goes to onFailure
 * with the body as its text.
 */
package http;

import android.os.Handler;
import android.os.Looper;
import client.Request;
import httprequest.HttpRequest;
import network.RequestParams;

/**
 * Sends a RequestParams (fields and files) off the main thread and reports to the callback on the main thread.
 */
public class HttpClientHelper {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void send(Request.Method method, String url, RequestParams params, RequestCallBack<String> callBack) {
		start(method.name(), url, params, callBack);
	}

	public void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		start(method.name(), url, params, callBack);
	}

	private void start(final String method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				// Stays 0 when send throws NetworkException, so a failed connection reaches
				// onFailure as code 0, with the cause's text as its message.
				int code = 0;
				String body;
				try {
					HttpResponse response = HttpClient.send(method, url, params.getParams(), params.getFiles(), null);
					code = response.getStatusCode();
					body = response.getBody();
				} catch (NetworkException e) {
					body = String.valueOf(e.getCause());
				}
				final int statusCode = code;
				final String result = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (statusCode >= 200 && statusCode < 400) {
							callBack.onSuccess(new ResponseInfo<String>(statusCode, result));
						} else {
							callBack.onFailure(new HttpException(statusCode, result), result);
						}
					}
				});
			}
		}.start();
	}
}
