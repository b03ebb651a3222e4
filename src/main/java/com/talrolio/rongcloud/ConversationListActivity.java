/*
 * Shows the conversation_list layout under a title bar. The activity is its own click listener and
 * closes when the view with id tv_main_title_left is clicked.
 */
package com.talrolio.rongcloud;

import android.os.Bundle;
import android.view.View;

import com.talrolio.R;
import com.talrolio.activity.BaseActivity;
import com.welsanor.widget.Titlebar;

/**
 * 会话列表activity
 * 
 */
public class ConversationListActivity extends BaseActivity implements
		View.OnClickListener {

	Titlebar titlebar;

	@Override
	protected int setLayout() {
		return R.layout.conversation_list;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle data) {
		titlebar.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left title element is handled; a click on any other id falls through the switch
		// and does nothing.
		case R.id.tv_main_title_left:
			finish();
			break;
		}

	}

}
