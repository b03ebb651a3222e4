/*
 * Handles a conversation link whose data URI uses the "rong" scheme. When the link carries
 * push=true, it opens the app's own launcher activity with the link's targetId and title as extras
 * and then finishes. Without a push parameter, it shows the conversation layout and puts the
 * link's "title" query parameter in the title bar. setLayout makes this choice, and it returns
 * layout id 0 on the push path.
 */
package com.talrolio.rongcloud;

import common.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrolio.R;
import com.talrolio.activity.BaseActivity;
import com.welsanor.widget.Titlebar;

public class ConversationActivity extends BaseActivity {

	Titlebar titlebar;

	@Override
	protected int setLayout() {
		Intent intent = getIntent();
		int layoutId = 0;

		// Any rong link with a push parameter ends up returning 0. If push is some value other
		// than "true", the code launches nothing and still returns 0.
		if (intent != null && intent.getData() != null
				&& intent.getData().getScheme().equals("rong")
				&& intent.getData().getQueryParameter("push") != null) {

			// The comparison is exact and case-sensitive, so push=TRUE does not start the main
			// app.
			if (intent.getData().getQueryParameter("push").equals("true")) {
				Logger.log("ConversationActivity", "push");
				launchMainApp(intent);
			}
		} else {
			layoutId = R.layout.conversation;
		}

		return layoutId;
	}

	// 推送打开时启动应用主界面，并带上会话参数
	private void launchMainApp(Intent intent) {
		// 启动程序包名
		String PACKAGE_NAME = "com.talrolio";
		Intent launch = getPackageManager().getLaunchIntentForPackage(
				PACKAGE_NAME);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The receiving activity must read these values under the exact keys "C_u_id" and
		// "coachName" set below.
		String targetId = intent.getData()
				.getQueryParameter("targetId").toString();
		String title = intent.getData().getQueryParameter("title")
				.toString();

		launch.putExtra("C_u_id", targetId);
		launch.putExtra("coachName", title);

		startActivity(launch);
		// Finishing removes this activity, so it does not stay in the back stack behind the
		// relaunched main app.
		finish();
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) findViewById(R.id.titlebar);
		titlebar.setLeftClickListener(new ConversationBackListener(this));

		// findView reads the intent's data URI, so this screen expects to be opened through a link
		// that carries a title parameter.
		String title = getIntent().getData().getQueryParameter("title");
		titlebar.setTitle(title);
	}

	@Override
	protected void initData(Bundle data) {
		
	}

	static class ConversationBackListener implements View.OnClickListener {
		private final ConversationActivity activity;

		ConversationBackListener(ConversationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
