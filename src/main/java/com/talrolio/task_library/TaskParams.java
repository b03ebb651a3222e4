/*
 * Carries a Context into tasks; instances are built only through the create factory because the
 * constructor is private.
 */
package com.talrolio.task_library;

import android.content.Context;

/**
 * 任务参数
 */
public class TaskParams {
	private final Context context;

	private TaskParams(Context context) {
		this.context = context;
	}

	public static TaskParams create(Context context) {
		return new TaskParams(context);
	}
}
