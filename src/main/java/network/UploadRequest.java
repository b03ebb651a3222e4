/*
 * start calls onJsonStart on the caller's thread with an empty header map, adds the file to the
 * params, then posts from a new thread and delivers the outcome on the main looper. A parsed
 * result goes to onJsonSuccess. A non-200 status, a non-JSON body, a parse giving null or any
 * exception goes to onJsonFailed, with the status text or the exception's text.
 */
package network;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.talrolio.api.ApiConfig;
import com.talrolio.widget.JsonResponseListener;

import http.HttpClient;
import http.HttpResponse;
import json.JsonUtils;

/**
 * Uploads one file as a multipart field with the params' fields, to the params' url or else ApiConfig.UPLOAD_URL,
 * and reads the answer into the given class.
 */
public class UploadRequest<T> {
	private final String field;
	private final String path;
	private final RequestParams params;
	private final Class<T> resultClass;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private JsonResponseListener<T> listener;

	public UploadRequest(String field, String path, RequestParams params, Class<T> resultClass) {
		this.field = field;
		this.path = path;
		this.params = params;
		this.resultClass = resultClass;
	}

	public void setListener(JsonResponseListener<T> listener) {
		this.listener = listener;
	}

	public void start() {
		final Map<String, String> headers = new HashMap<String, String>();
		// setListener must have been called before start. The same headers map is sent with the
		// request, so entries the listener adds here reach the server.
		listener.onJsonStart(headers);
		// Writes into the caller's params, so reusing them later still carries the file under
		// field.
		params.put(field, new File(path));
		final String url = params.getUrl() != null ? params.getUrl() : ApiConfig.UPLOAD_URL;
		new Thread() {
			@Override
			public void run() {
				T result = null;
				String error;
				try {
					HttpResponse response = HttpClient.send("POST", url, params.getParams(), params.getFiles(), headers);
					// Set before parsing, so a 200 answer that is not JSON fails with "HTTP 200".
					error = "HTTP " + response.getStatusCode();
					if (response.getStatusCode() == 200 && JsonUtils.isJson(response.getBody())) {
						result = JsonUtils.parse(response.getBody(), resultClass);
					}
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final T answer = result;
				final String errorMsg = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							listener.onJsonSuccess(answer);
						} else {
							listener.onJsonFailed(errorMsg);
						}
					}
				});
			}
		}.start();
	}
}
