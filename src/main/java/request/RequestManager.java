/*
 * Runs each request as an AsyncTask that posts to the params' url, or to ApiConfig.apiUrl when
 * that is null. The body is parsed into the params' result class, or BaseResponse when none is
 * set. Tasks stay in running from request until onPostExecute or cancelRequests removes them.
 * Failures become a BaseResponse carrying a status code and message, and onPostExecute picks the
 * listener callback from the task's error and exception fields.
 */
package request;

import com.talrolio.api.ApiConfig;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.AsyncTask;
import base.BaseResponse;
import http.HttpClient;
import http.HttpResponse;
import json.JsonUtils;
import network.RequestParams;

/**
 * Posts RequestParams to their url in the background and hands the answer, read into the params' result class,
 * to the listener on the main thread. Requests can be cancelled per context.
 */
public class RequestManager {
	private static RequestManager instance;
	private final List<RequestTask> running = new ArrayList<RequestTask>();
	private int count;

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/** Starts the request and returns its tag, which the listener's callbacks receive. */
	public String request(Context context, RequestListener listener, RequestParams params) {
		// The counter is shared by all urls, so tags stay unique: the third request overall, sent
		// to "u", is tagged "u#3".
		String tag = params.getUrl() + "#" + (++count);
		RequestTask task = new RequestTask(context, listener, params, tag);
		running.add(task);
		task.execute();
		return tag;
	}

	public void cancelRequests(Context context) {
		for (RequestTask task : new ArrayList<RequestTask>(running)) {
			if (task.context == context) {
				// A cancelled AsyncTask does not run onPostExecute, so its listener hears nothing.
				// Looping over a copy lets tasks be removed from running during the loop.
				task.cancel(true);
				running.remove(task);
			}
		}
	}

	class RequestTask extends AsyncTask<Void, Void, BaseResponse> {
		final Context context;
		final RequestListener listener;
		final RequestParams params;
		final String tag;
		String error;
		boolean exception;

		RequestTask(Context context, RequestListener listener, RequestParams params, String tag) {
			this.context = context;
			this.listener = listener;
			this.params = params;
			this.tag = tag;
		}

		@Override
		protected BaseResponse doInBackground(Void... voids) {
			try {
				HttpResponse response = HttpClient.send("POST", params.getUrl() == null ? ApiConfig.apiUrl : params.getUrl(), params.getParams(), params.getFiles(), null);
				String body = response.getBody();
				// A non-200 status or a non-JSON body gives status "10003". An exception while
				// sending or parsing gives "10002" and also sets exception.
				if (response.getStatusCode() != 200 || !JsonUtils.isJson(body)) {
					error = "服务器需要休息一下!!!";
					return failure("10003");
				}
				Class<?> cla = params.getResultClass() == null ? BaseResponse.class : params.getResultClass();
				// The result class must extend BaseResponse, or this cast throws and the catch
				// reports it as an exception.
				return (BaseResponse) JsonUtils.parse(body, cla);
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
				error = "请检查网络";
				return failure("10002");
			}
		}

		private BaseResponse failure(String status) {
			BaseResponse failure = new BaseResponse();
			failure.setStatus(status);
			failure.setMsg(error);
			return failure;
		}

		@Override
		protected void onPostExecute(BaseResponse response) {
			running.remove(this);
			// An exception outranks an error. A parsed answer leaves both unset and counts as
			// success whatever status it carries itself.
			if (exception) {
				listener.requestException(tag, error, response);
			} else if (error != null) {
				listener.requestError(tag, error, response);
			} else {
				listener.requestSuccese(tag, response);
			}
		}
	}
}
