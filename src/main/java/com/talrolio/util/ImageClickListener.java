/*
 * On any click of the view it is attached to, dismisses the popup window passed to the
 * constructor.
 */
package com.talrolio.util;

import android.view.View;

/**
 * 到期提醒弹窗的关闭按钮
 */
public class ImageClickListener implements View.OnClickListener {
	private final SelectPicPopupWindow window;

	public ImageClickListener(SelectPicPopupWindow window) {
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
	}
}
