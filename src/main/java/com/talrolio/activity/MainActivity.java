/*
 * Shows the activity_main layout and does nothing in findView or initData.
 */
package com.talrolio.activity;

import android.os.Bundle;

import com.talrolio.R;

public class MainActivity extends BaseActivity {

	@Override
	protected int setLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

}
