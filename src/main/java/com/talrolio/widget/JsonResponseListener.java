package com.talrolio.widget;

import java.util.Map;

/**
 * Receives, on the main thread, the steps of a network.UploadRequest: the start with the request headers, the answer
 * read into its class, or the failure.
 */
public interface JsonResponseListener<T> {

	void onJsonStart(Map<String, String> header);

	void onJsonSuccess(T response);

	void onJsonFailed(String errorMsg);
}
