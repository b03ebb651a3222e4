/*
 * Changes the user's six-digit payment PIN in three keypad steps: verify the old PIN, enter a new
 * one, confirm it. KeyBoardListener builds the digits in inputBuffer and shows dots in six cells;
 * at six digits onSixDigits acts according to pendingStep. Step 0 runs VerifyOldPasswordTask, and
 * ChangePwdCallback moves to step 1 only on success. Step 2 runs ChangePayPasswordTask when both
 * new entries match, and goes back to step 1 when they do not. Both tasks share one callback,
 * which shows a loading overlay and tells the tasks apart by type.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.KeyBoard;
import com.welsanor.widget.Titlebar;

import common.ScreenUtil;
import common.ToastUtil;
import base.BaseResponse;

public class ChangedPayPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Titlebar		titlebar;
	private RelativeLayout	loadingLayout;
	private TextView		loadingText;
	private RelativeLayout	operationLayout;
	private LinearLayout	inputLayout;
	private KeyBoard		keyBoard;
	private TextView		infoText;
	private ImageView		closeButton;
	private LinearLayout	parentLayout;

	/**
	 * isKeyboardShown records which way the keypad was last animated; needsLayout stays true until
	 * the first delayed show has run.
	 */
	private boolean			isKeyboardShown;
	private boolean			needsLayout;
	/**
	 * Screen position of the parent layout; index 1, the y value, is used to place the keypad.
	 */
	private int[]			keyboardLocation;

	/**
	 * Cell i shows a dot while inputBuffer holds more than i characters.
	 */
	TextView[]				pwdTextViews;
	String					inputBuffer;
	private boolean			isLoading;
	String					inputPassword;

	String					oldPassword;
	String					newPassword;
	/**
	 * 0 means verifying the old PIN, 1 entering the new one, 2 confirming it.
	 */
	int						pendingStep;
	private ChangePayPasswordTask	changePasswordTask;
	BaseResponse			changePwdResult;

	VerifyOldPasswordTask	verifyTask;
	BaseResponse			verifyResult;

	@Override
	protected int setLayout() {
		return R.layout.activity_changed_pay_password;
	}

	@Override
	protected void findView() {
		operationLayout = (RelativeLayout) findViewById(R.id.rlt_op);
		inputLayout = (LinearLayout) findViewById(R.id.llt_input);
		keyBoard = (KeyBoard) findViewById(R.id.keyboard);
		infoText = (TextView) this.findViewById(R.id.tv_info);
		closeButton = (ImageView) this.findViewById(R.id.img_x);
		parentLayout = (LinearLayout) this.findViewById(R.id.llt_parent);
		titlebar = (Titlebar) findViewById(R.id.titlebar);
		loadingLayout = (RelativeLayout) findViewById(R.id.rlt_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);

		pwdTextViews = new TextView[6];
		pwdTextViews[0] = (TextView) findViewById(R.id.tv_pw1);
		pwdTextViews[1] = (TextView) findViewById(R.id.tv_pw2);
		pwdTextViews[2] = (TextView) findViewById(R.id.tv_pw3);
		pwdTextViews[3] = (TextView) findViewById(R.id.tv_pw4);
		pwdTextViews[4] = (TextView) findViewById(R.id.tv_pw5);
		pwdTextViews[5] = (TextView) findViewById(R.id.tv_pw6);

		// The PIN row is 3/4 of the screen width wide and 1/8 of it tall; on a 1080-pixel-wide
		// screen that is 810 by 135 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.getScreenWidth(this) * 3 / 4,
				AppUtils.getScreenWidth(this) * 1 / 8);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = ScreenUtil.dp2px(20);
		params.addRule(RelativeLayout.BELOW, R.id.tv_info);
		inputLayout.setLayoutParams(params);

		// The keypad is a third of the screen tall and starts at y equal to the screen height,
		// below the visible area.
		keyBoard.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.getScreenWidth(this), ScreenUtil
				.getScreenHeight(this) / 3));
		keyBoard.setY(ScreenUtil.getScreenHeight(this));
		operationLayout.setY(ScreenUtil.getScreenHeight(this) / 4);
	}

	@Override
	protected void initData(Bundle savedInstance) {
		isKeyboardShown = false;
		needsLayout = true;
		keyboardLocation = new int[2];

		pendingStep = 0;

		keyBoard.setOnKeyBoardListener(new KeyBoardListener(this));

		setInfoText("请输入旧密码验证身份");
		inputBuffer = "";

		inputLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		loadingLayout.setOnClickListener(this);
		titlebar.tv_main_title_left.setOnClickListener(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Positions are read only after the window has focus, when layout is done; the keypad then
		// slides in after 300 ms.
		if (needsLayout)
		{
			parentLayout.getLocationOnScreen(keyboardLocation);
			new Handler().postDelayed(new KeyboardShowRunnable(this), 300);

		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the loading overlay, then the keypad, and only then the screen.
		if (isLoading)
			hideLoading();
		else if (isKeyboardShown)
			hideKeyboard();
		else
			finish();

	}

	@Override
	public void onClick(View v) {
		if (v == closeButton)
			finish();
		else if (v == inputLayout) {
			if (!isKeyboardShown) showKeyboard();
		}
		else if (v == loadingLayout) {
			hideLoading();
		}
		if (v == titlebar.tv_main_title_left) {
			finish();
		}
	}

	public void setInfoText(String text) {
		infoText.setText(text);
	}

	final void showKeyboard() {
		isKeyboardShown = true;
		// The target is 2/3 of the screen height minus the parent's top and the title bar height;
		// with a 1920 screen, top 75 and title bar 150 that is 1280 − 75 − 150 = 1055.
		keyBoard.animate().translationYBy(ScreenUtil.getScreenHeight(this)).translationY(
				ScreenUtil.getScreenHeight(this) * 2 / 3 - keyboardLocation[1] - titlebar.getHeight()).setDuration(150)
				.start();
		operationLayout.animate().translationYBy(ScreenUtil.getScreenHeight(this) / 6).translationY(
				ScreenUtil.getScreenHeight(this) / 10).setDuration(150).start();
	}

	private void hideKeyboard() {
		isKeyboardShown = false;
		keyBoard.animate().translationYBy(ScreenUtil.getScreenHeight(this) * 2 / 3 - keyboardLocation[1] - titlebar.getHeight())
				.translationY(ScreenUtil.getScreenHeight(this)).setDuration(150).start();
		operationLayout.animate().translationYBy(ScreenUtil.getScreenHeight(this) / 10).translationY(
				ScreenUtil.getScreenHeight(this) / 6).setDuration(150).start();
	}

	public void showLoading() {
		isLoading = true;
		loadingLayout.setVisibility(View.VISIBLE);// 显示加载
	}

	public void hideLoading() {
		isLoading = false;
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * An empty buffer is left alone; otherwise the buffer and all six cells are reset.
	 */
	public void clearInput() {
		if (!inputBuffer.equals("")) {
			inputBuffer = "";
			for (int i = 0; i < 6; i++) {
				pwdTextViews[i].setText(" ");
			}
		}
	}

	/** callback */
	TaskListener	changeCallback	= new ChangePwdCallback(this);

	/**
	 * A new task is created each time, since a task object is executed only once here.
	 */
	final void startChangeTask() {
		changePasswordTask = new ChangePayPasswordTask();
		changePasswordTask.setListener(changeCallback);
		changePasswordTask.execute();
	}

	class VerifyOldPasswordTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi apiClient = new MyssxfApi(ChangedPayPasswordActivity.this);
			try {
				// Any exception clears verifyResult. The task returns null either way,
				// so callers must read verifyResult instead.
				verifyResult = apiClient.verifyPayPassword(AppUtils.getUserId(ChangedPayPasswordActivity.this), PriceFormatter
						.encrypt(oldPassword));

			} catch (Exception ex)

			{
				verifyResult = null;
			}
			return null;
		}

	}

	class ChangePayPasswordTask extends BaseTask {

		private ChangePayPasswordTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// Both PINs are sent through PriceFormatter.encrypt; any exception leaves
			// changePwdResult null, and the callback reports that as a failed request.
			MyssxfApi apiClient = new MyssxfApi(ChangedPayPasswordActivity.this);
			try {

				changePwdResult = apiClient.updatePayPassword(AppUtils.getUserId(ChangedPayPasswordActivity.this),
						PriceFormatter.encrypt(oldPassword), PriceFormatter.encrypt(newPassword));
			} catch (Exception ex)

			{
				changePwdResult = null;
			}
			return null;
		}

	}

	static class KeyBoardListener implements KeyBoard.KeyListener {
		private final ChangedPayPasswordActivity activity;

		KeyBoardListener(ChangedPayPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyPressed(View key, String label) {
			ChangedPayPasswordActivity a = activity;
			// "C" clears everything, "X" deletes the last digit, and any other label is appended
			// while fewer than six are held. Example: "123" plus "X" becomes "12" and blanks cell
			// 2.
			if ("C".equals(label)) {
				a.clearInput();
			} else if ("X".equals(label)) {
				if (a.inputBuffer.length() > 0) {
					a.inputBuffer = a.inputBuffer.substring(0, a.inputBuffer.length() - 1);
					a.pwdTextViews[a.inputBuffer.length()].setText(" ");
				}
			} else if (a.inputBuffer.length() < 6) {
				a.inputBuffer += label;
				a.pwdTextViews[a.inputBuffer.length() - 1].setText("●");
				if (a.inputBuffer.length() == 6) {
					onSixDigits(a);
				}
			}
		}

		/** Step 0 verifies the old PIN, step 1 takes the new one, step 2 confirms it and changes. */
		private void onSixDigits(ChangedPayPasswordActivity a) {
			// The typed PIN is copied before clearInput so the cells are empty for the next entry.
			String typed = a.inputBuffer;
			a.clearInput();
			if (a.pendingStep == 0) {
				a.oldPassword = typed;
				// pendingStep stays 0 until the callback confirms the old PIN, so a failed check
				// lets the user type it again.
				a.verifyTask = a.new VerifyOldPasswordTask();
				a.verifyTask.setListener(a.changeCallback);
				a.verifyTask.execute();
			} else if (a.pendingStep == 1) {
				a.newPassword = typed;
				a.pendingStep = 2;
				a.setInfoText("请再次输入新密码");
			} else {
				a.inputPassword = typed;
				// On a mismatch the user goes back to step 1, and newPassword is overwritten by
				// the next entry.
				if (a.inputPassword.equals(a.newPassword)) {
					a.startChangeTask();
				} else {
					ToastUtil.show(a, "两次输入的密码不一致");
					a.pendingStep = 1;
					a.setInfoText("请输入新密码");
				}
			}
		}
	}

	static class KeyboardShowRunnable implements Runnable {
		private final ChangedPayPasswordActivity activity;

		KeyboardShowRunnable(ChangedPayPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showKeyboard();
			// Cleared after the first show, so later focus changes do not slide the keypad in
			// again.
			activity.needsLayout = false;
		}
	}

	static class ChangePwdCallback implements TaskListener {
		private final ChangedPayPasswordActivity activity;

		ChangePwdCallback(ChangedPayPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			activity.showLoading();
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			ChangedPayPasswordActivity a = activity;
			a.hideLoading();
			// The task's type decides which result field to read, because both tasks return null.
			BaseResponse response = task instanceof VerifyOldPasswordTask ? a.verifyResult : a.changePwdResult;
			// Only a result code of "0" counts as success; a null response gives a generic retry
			// message, and any other code shows the server's message.
			if (response == null || !"0".equals(response.getResultCode())) {
				ToastUtil.show(a, response == null ? "请求失败,请重试" : response.getResultMessage());
			} else if (task instanceof VerifyOldPasswordTask) {
				a.pendingStep = 1;
				a.setInfoText("请输入新密码");
			} else {
				ToastUtil.show(a, "修改支付密码成功");
				a.finish();
			}
		}
	}
}
