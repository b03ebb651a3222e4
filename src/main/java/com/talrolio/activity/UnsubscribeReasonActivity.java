/*
 * Shows a fixed confirmation text and sets result 11114 in initData, before any user action, so
 * the caller receives 11114 when the title bar button finishes the screen.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrolio.R;
import com.welsanor.widget.Titlebar;

/**
 * 会员卡订场退订结果：退订已由订单详情提交，返回时告诉订单详情已退订(11114)
 */
public class UnsubscribeReasonActivity extends BaseActivity implements View.OnClickListener {
	Titlebar titlebar;
	TextView tipsText;

	@Override
	protected int setLayout() {
		return R.layout.activity_unsubscribe_reason;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		tipsText = (TextView) getViewById(R.id.tv_tips);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setLeftClickListener(this);
		tipsText.setText("退订成功，订场已取消");
		setResult(11114);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
