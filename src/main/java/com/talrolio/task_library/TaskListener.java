/*
 * Callback set for BaseTask's stages, with empty default bodies so implementers override only the
 * stages they need.
 */
package com.talrolio.task_library;

/**
 * 任务监听，由BaseTask在主线程回调，只需重写用到的方法
 */
public interface TaskListener {
	default void onPreExecute(BaseTask task) {
	}

	default void onProgressUpdate(BaseTask task, Object... values) {
	}

	default void onPostExecute(BaseTask task, TaskResult result) {
	}

	default void onCancelled(BaseTask task) {
	}
}
