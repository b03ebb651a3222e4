/*
 * Lets the signed-in user reset the pay password after proving control of the stored phone number
 * with an SMS code. Taps start one of three background tasks: send a code, check the entered code,
 * or reset the password. Each task leaves its response in an activity field and reports to the one
 * shared task listener. The listener picks the response by task type and then shows a toast on
 * failure, starts a 60-second resend countdown run by the handler, opens a new-password dialog, or
 * finishes the screen. The reset therefore depends on a prior successful check, because it reuses
 * inputCode and the dialog created there.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseResponse;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetSmsCodeResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.OnSureListener;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;

public class ForgetPayPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The three tasks write these response fields from doInBackground, and the listener reads them
	 * after the task finishes; a null response is treated as a failed request.
	 */
	GetSmsCodeResponse smsCodeResponse;
	BaseResponse checkResult;
	/**
	 * Seconds left before another code may be requested; the code text only resends once this has
	 * reached 0.
	 */
	int countdown;
	Handler handler = new ForgetPayPasswordHandler(this);
	Button getCodeButton;

	TextView codeText;
	private Titlebar titlebar;
	private ImageView questionImage;
	private TextView phoneText;
	private LinearLayout verifyStatusLayout;
	private EditText codeInput;
	private Button commitButton;
	private TextView verifyTipsText;
	private String inputCode;
	private TextView ruleText;
	BaseResponse verifyResult;
	/**
	 * The new pay password after PriceFormatter.encrypt, sent with the reset request.
	 */
	String token;
	String resultMessage;
	RelativeLayout verifyLayout;
	/**
	 * The new-password dialog, created only after a successful code check; a failed request clears
	 * its input so the user can retype, and a successful reset dismisses it.
	 */
	PasswordDialog loadingLayout;
	private SendSmsCodeTask sendCodeTask;
	int sendCount;
	Dialog tipsDialog;

	@Override
	protected int setLayout() {
		return R.layout.activity_forget_pay_password;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		questionImage = (ImageView) getViewById(R.id.img_question);
		phoneText = (TextView) getViewById(R.id.tv_phone);
		verifyLayout = (RelativeLayout) getViewById(R.id.rlt_verify);
		verifyStatusLayout = (LinearLayout) getViewById(R.id.llt_verify_status);
		codeInput = (EditText) getViewById(R.id.et_code);
		codeText = (TextView) getViewById(R.id.tv_code);
		verifyTipsText = (TextView) getViewById(R.id.tv_verify_tips);
		commitButton = (Button) getViewById(R.id.btn_verify_commit);
		getCodeButton = (Button) getViewById(R.id.btn_getcode);
		ruleText = (TextView) getViewById(R.id.tv_rule);
		phoneText.setText(AppUtils.getUserPhone(ForgetPayPasswordActivity.this));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.tv_main_title_left.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		questionImage.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		ruleText.setOnClickListener(this);
		codeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.img_question:
			showTipsDialog();
			break;
		case R.id.btn_getcode:
			sendSmsCode();
			break;
		case R.id.tv_code:
			// Taps on the code text during the countdown do nothing, and the get-code button is
			// disabled for the same period.
			if (countdown <= 0) {
				sendSmsCode();
			}
			break;
		case R.id.btn_verify_commit:
			// Codes shorter than 4 characters are rejected locally with a toast and no request; an
			// accepted code is kept in inputCode so the later reset sends the same code.
			if (codeInput.getText().toString().length() >= 4) {
				inputCode = codeInput.getText().toString();
				CommitCodeTask commitTask = new CommitCodeTask();
				commitTask.setListener(taskListener);
				commitTask.execute();
			} else {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	private void sendSmsCode() {
		sendCodeTask = new SendSmsCodeTask();
		sendCodeTask.setListener(taskListener);
		sendCodeTask.execute();

	}

	private void showTipsDialog() {
		tipsDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_member_tips,
				null);
		tipsDialog = DialogUtil.createViewDialog(this, view, tipsDialog);
		Button okButton = (Button) view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new MemberTipsOkListener(this));
	}

	/**
	 * One listener serves all three tasks and tells them apart with instanceof.
	 */
	TaskListener taskListener = new ForgetPayPasswordTaskListener(this);

	class CommitCodeTask extends BaseTask {

		private CommitCodeTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi sportsApi = new MyssxfApi(ForgetPayPasswordActivity.this);
			// Checks the entered code against the user's stored phone; the result is read back
			// through checkResult.
			checkResult = sportsApi.verifySmsCode(
					AppUtils.getUserPhone(ForgetPayPasswordActivity.this),
					inputCode, 6);
			return TaskResult.OK;
		}

	}

	class VerifyCodeTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi sportsApi = new MyssxfApi(ForgetPayPasswordActivity.this);
			// The reset sends the user id, the code checked earlier, the phone, and the encrypted
			// new password.
			verifyResult = sportsApi.resetPayPassword(AppUtils
					.getUserId(ForgetPayPasswordActivity.this), inputCode,
					AppUtils.getUserPhone(ForgetPayPasswordActivity.this),
					token);
			return TaskResult.OK;
		}

	}

	class SendSmsCodeTask extends BaseTask {

		private SendSmsCodeTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(ForgetPayPasswordActivity.this);
			// Asks the server to send a fresh code to the stored phone.
			smsCodeResponse = api
					.getSmsCode(
							AppUtils.getUserPhone(ForgetPayPasswordActivity.this),
							"6");
			return TaskResult.OK;
		}

	}

	static class ForgetPayPasswordHandler extends Handler {
		private final ForgetPayPasswordActivity activity;

		ForgetPayPasswordHandler(ForgetPayPasswordActivity activity) {
			this.activity = activity;
		}

		/** One tick a second: counts down on the code text; at 0 the code may be sent again. */
		@Override
		public void handleMessage(Message msg) {
			ForgetPayPasswordActivity a = activity;
			// The pre-decrement means a countdown of 60 first shows 59; ticks repeat every second
			// until it reaches 0, then the resend text returns and the button is re-enabled.
			if (--a.countdown > 0) {
				a.codeText.setText(a.countdown + "秒后重新获取");
				sendEmptyMessageDelayed(0, 1000);
			} else {
				a.codeText.setText("重新获取");
				a.getCodeButton.setEnabled(true);
			}
		}
	}

	static class ForgetPayPasswordTaskListener implements TaskListener {
		private final ForgetPayPasswordActivity activity;

		ForgetPayPasswordTaskListener(ForgetPayPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			final ForgetPayPasswordActivity a = activity;
			// Any task other than the send and check tasks maps to verifyResult, which in this
			// class means the reset task.
			BaseResponse response = task instanceof SendSmsCodeTask ? a.smsCodeResponse
					: task instanceof CommitCodeTask ? a.checkResult : a.verifyResult;
			// A code of 0 means success; any other code shows the server's message, and a null
			// response shows a fixed retry message.
			if (response == null || response.getCode() != 0) {
				a.resultMessage = response == null ? "请求失败,请重试" : response.getMsg();
				if (a.loadingLayout != null) {
					a.loadingLayout.clearPassword();
				}
				Toast.makeText(a, a.resultMessage, Toast.LENGTH_SHORT).show();
			} else if (task instanceof SendSmsCodeTask) {
				a.sendCount++;
				// The countdown is armed only after the server accepts the send, so a failed send
				// leaves resending open.
				a.countdown = 60;
				a.getCodeButton.setEnabled(false);
				a.codeText.setText(a.countdown + "秒后重新获取");
				a.handler.sendEmptyMessageDelayed(0, 1000);
			} else if (task instanceof CommitCodeTask) {
				// Each successful check makes a fresh dialog; confirming a password in it encrypts
				// it and starts the reset task with the same listener.
				a.loadingLayout = new PasswordDialog(a);
				a.loadingLayout.setMessage("请输入新的支付密码");
				a.loadingLayout.setOnSureListener(new OnSureListener() {
					@Override
					public void onSure(String password) {
						a.token = PriceFormatter.encrypt(password);
						VerifyCodeTask verifyTask = a.new VerifyCodeTask();
						verifyTask.setListener(a.taskListener);
						verifyTask.execute();
					}
				});
			} else {
				// The reset succeeded: the dialog closes, AppUtils is notified, and the screen
				// finishes.
				a.loadingLayout.dismiss();
				AppUtils.onPayPasswordSet(a);
				Toast.makeText(a, "支付密码已重置", Toast.LENGTH_SHORT).show();
				a.finish();
			}
		}
	}
}
