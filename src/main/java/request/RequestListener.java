package request;

import base.BaseResponse;

/**
 * Receives, on the main thread, the outcome of a request started by RequestManager. The tag is the one request returned.
 */
public interface RequestListener {

	void requestSuccese(String tag, BaseResponse response);

	void requestError(String tag, String message, BaseResponse response);

	void requestException(String tag, String message, BaseResponse response);
}
