/*
 * On click, closes the popup window and opens MonthlyPayCommitActivity. The new page is started
 * from the popup's mcontext field, so that field must hold a usable context before any click.
 */
package com.talrolio.util;

import android.content.Intent;
import android.view.View;

import com.talrolio.activity.MonthlyPayCommitActivity;

/**
 * 到期提醒弹窗的续费文字：关闭弹窗，打开月卡购买页
 */
public class TextClickListener implements View.OnClickListener {
	private final SelectPicPopupWindow window;

	public TextClickListener(SelectPicPopupWindow window) {
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
		window.mcontext.startActivity(new Intent(window.mcontext, MonthlyPayCommitActivity.class));
	}
}
