/*
 * Confirmation screen whose only behaviour is closing itself from the title bar's left button.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.View;

import com.talrolio.R;
import com.welsanor.widget.Titlebar;

/**
 * 教练招募：资料提交成功的感谢页
 */
public class JoinTogeterSuccessActivity extends BaseActivity implements View.OnClickListener {
	Titlebar titlebar;

	@Override
	protected int setLayout() {
		return R.layout.activity_join_together_success;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setLeftClickListener(this);
	}

	/**
	 * The activity is the listener itself, so any view registered with it finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
