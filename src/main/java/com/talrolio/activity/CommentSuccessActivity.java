/*
 * Shows the points earned from a review, using the GetCreditResponse2 passed as the "credit"
 * extra; the title bar's left button closes the screen.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCreditResponse2;
import com.welsanor.widget.Titlebar;

/**
 * 点评成功：显示点评获得的积分
 */
public class CommentSuccessActivity extends BaseActivity implements View.OnClickListener {
	Titlebar titlebar;
	TextView creditText;

	@Override
	protected int setLayout() {
		return R.layout.activity_comment_success;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		creditText = (TextView) getViewById(R.id.tv_credit);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setLeftClickListener(this);
		GetCreditResponse2 credit = (GetCreditResponse2) getIntent().getSerializableExtra("credit");
		// Falls back to the plain message when the extra is missing, has no data, or the credit is
		// zero or negative.
		if (credit != null && credit.getData() != null && credit.getData().getCredit() > 0) {
			creditText.setText("点评成功，获得" + credit.getData().getCredit() + "个积分!");
		} else {
			creditText.setText("点评成功!");
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
