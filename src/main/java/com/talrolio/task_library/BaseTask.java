/*
 * Base for the app's AsyncTasks: subclasses do their work in doInBackground and return a
 * TaskResult. The main-thread hooks record a State and forward each stage to an optional
 * TaskListener. The task can also show and dismiss a loading dialog that it holds.
 */
package com.talrolio.task_library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务基类：子类在doInBackground中完成工作，结果通过TaskListener回调
 */
public abstract class BaseTask extends AsyncTask<TaskParams, Object, TaskResult> {

	public enum State {
		STARTED, COMPLETED, ERROR
	}

	private TaskListener listener;
	/**
	 * Null until onPreExecute runs, then STARTED, then COMPLETED or ERROR.
	 */
	private State state;
	private Dialog progressDialog;

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	@Override
	protected void onPreExecute() {
		state = State.STARTED;
		if (listener != null) {
			listener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null) {
			listener.onProgressUpdate(this, values);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		// Only TaskResult.OK counts as completed; any other value, including null, gives ERROR.
		state = result == TaskResult.OK ? State.COMPLETED : State.ERROR;
		if (listener != null) {
			listener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onCancelled() {
		state = State.ERROR;
		if (listener != null) {
			listener.onCancelled(this);
		}
	}

	public Dialog showProgressDialog(Context context) {
		progressDialog = ProgressDialog.show(context, null, "正在加载...");
		return progressDialog;
	}

	public void dismissProgressDialog() {
		// The isShowing check lets this be called when no dialog was shown or when it was already
		// closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
