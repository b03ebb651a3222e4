/*
 * Runs a member-card binding flow for a card passed in the intent, with two paths chosen by
 * whether a user id is stored. Without one, the user requests an SMS code, a countdown gates
 * resending, and a code of at least four characters logs in by card, phone and code; that success
 * saves the login and starts the card bind. With one, the bind button starts the bind directly.
 * After binding, showNextStep and the pay-password dialog walk through any missing login or pay
 * password. Each task given taskListener reports there, and the listener picks a response field
 * and success test by task type, so each task must write the field the listener reads for it.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetSmsCodeResponse;
import com.talrolio.data.ScanCardData;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtil;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import common.DialogUtil;
import common.ToastUtil;

public class MemberVerifyActivity extends BaseActivity implements View.OnClickListener {


	private Titlebar titlebar;
	RelativeLayout phoneLayout;
	private ImageView questionImage;
	TextView phoneDisplay;
	Button verifyCommitButton;

	RelativeLayout verifyLayout;
	private EditText codeEdit;
	TextView getCodeText;
	Button getSmsButton;

	LinearLayout setPayLayout;
	TextView phoneText2;
	Button setPayButton;
	RelativeLayout loginPwLayout;
	TextView phoneText;
	TextView noText;
	EditText passwordEdit;
	EditText passwordConfirmEdit;
	Button nextButton;

	LinearLayout loginLayout;
	RelativeLayout unloginLayout;
	TextView nameText;
	Button bindButton;
	String extraPhone;
	String extraName;

	Dialog memberTipsDialog;
	Dialog messageDialog;

	/**
	 * Filled from the scanned card in initData; each stays empty when the card lacks it, and is
	 * sent as it is to the login, SMS and bind calls.
	 */
	String phone = "";
	String cardNo = "";
	String verifyCode = "";
	PasswordDialog tipsDialog;// 设定支付密码输入
	Dialog exitDialog, successDialog;

	/**
	 * Seconds left before a resend is offered; the handler decrements before showing, so a fresh
	 * 60 shows 59 on the first tick, and it is set back to 60 at zero and on each successful SMS
	 * request.
	 */
	int countdownSeconds = 60;
	int retryCount = 0;

	/**
	 * Set by the code watcher; the commit button does nothing while it is false.
	 */
	boolean verifyReady = false;
	/**
	 * Starts false, so tapping the code text does nothing until a first countdown has run down to
	 * zero.
	 */
	boolean countdownFinished = false;

	String userId = "";
	String accessToken = "";
	String userKey = "";

	GetSmsCodeResponse smsCodeResponse;
	/**
	 * Shared by the bind, login-password, pay-password and user-info tasks; the listener reads it
	 * for every task other than the SMS and code-login tasks.
	 */
	BaseResponse bindResponse;
	ScanCardData scanCardData;
	UserBean userBean;
	String encryptedPassword = "";
	String encryptedCode = "";
	/**
	 * 0 while the pay-password dialog waits for the first entry, 1 while it waits for the repeat.
	 */
	int payPasswordState;
	/**
	 * Becomes true once the card is bound; leaving after that reports result 10010 to the caller.
	 */
	boolean resultOk = false;
	/**
	 * Set only when the server accepts the pay password.
	 */
	boolean payPasswordSet = false;
	LoginByCodeTask verifyTask;

	@Override
	protected int setLayout() {
		return R.layout.activity_member_verify;
	}

	@Override
	protected void findView() {
		this.titlebar = (Titlebar) this.getViewById(R.id.titlebar);
		this.phoneLayout = (RelativeLayout) this.getViewById(R.id.rlt_phone);
		this.questionImage = (ImageView) this.getViewById(R.id.img_question);
		this.phoneDisplay = (TextView) this.getViewById(R.id.edt_phone);
		this.verifyLayout = (RelativeLayout) this.getViewById(R.id.rlt_verify);
		this.codeEdit = (EditText) this.getViewById(R.id.et_code);
		this.verifyCommitButton = (Button) this
				.getViewById(R.id.btn_verify_commit);
		this.getSmsButton = (Button) this.getViewById(R.id.btn_get_sms);
		this.getCodeText = (TextView) this.getViewById(R.id.tv_code);
		this.setPayLayout = (LinearLayout) this.getViewById(R.id.llt_set_pay);
		this.phoneText2 = (TextView) this.getViewById(R.id.tv_phone2);
		this.setPayButton = (Button) this.getViewById(R.id.btn_set_pay);
		this.setPayButton.setOnClickListener(this);
		this.codeEdit.addTextChangedListener(new VerifyCodeTextWatcher(this));

		this.loginPwLayout = (RelativeLayout) this
				.getViewById(R.id.rlt_login_pw);
		this.phoneText = (TextView) this.getViewById(R.id.tv_phone);
		this.noText = (TextView) this.getViewById(R.id.tv_no);
		this.passwordEdit = (EditText) this.getViewById(R.id.et_pw);
		this.passwordConfirmEdit = (EditText) this.getViewById(R.id.et_pw_confirm);
		this.nextButton = (Button) this.getViewById(R.id.btn_next);
		this.noText.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);

		this.nameText = (TextView) this.getViewById(R.id.tv_name);
		this.bindButton = (Button) this.getViewById(R.id.btn_bind);
		this.bindButton.setOnClickListener(this);
		this.loginLayout = (LinearLayout) this.getViewById(R.id.llt_login);
		this.unloginLayout = (RelativeLayout) this.getViewById(R.id.rlt_unlogin);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The intent must carry a ScanCardData under "data"; the null checks below guard its
		// fields, not the object itself.
		scanCardData = (ScanCardData) this.getIntent().getSerializableExtra(
				"data");

		// An empty stored user id selects the not-logged-in layout; later code reads loginLayout's
		// visibility to know which path it is on.
		if (AppUtils.getUserId(this).equals("")) {
			this.loginLayout.setVisibility(View.GONE);
			this.unloginLayout.setVisibility(View.VISIBLE);
		} else {
			this.loginLayout.setVisibility(View.VISIBLE);
			this.unloginLayout.setVisibility(View.GONE);
			this.titlebar.setTitle("会员卡绑定 ");

		}

		if (this.scanCardData.getCard_mobile_phone() != null)
			phone = scanCardData.getCard_mobile_phone();
		if (this.scanCardData.getCard_no() != null)
			cardNo = scanCardData.getCard_no();
		this.phoneDisplay.setText(phone);

		this.titlebar.setLeftClickListener(this);
		this.getSmsButton.setOnClickListener(this);
		this.verifyCommitButton.setOnClickListener(this);
		this.questionImage.setOnClickListener(this);
		this.getCodeText.setOnClickListener(this);
		if (this.scanCardData.getName() != null)
			this.nameText.setText(this.scanCardData.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			// Back reports 10010 only after a successful bind.
			if (resultOk)
				this.setResult(10010);
			this.finish();
			break;
		case R.id.img_question:
			EventTracker.track(this, "card_login_click_help");
			showMemberTipsDialog();
			break;

		case R.id.tv_code:
			// A resend is allowed only after the countdown reached zero; the old code is cleared
			// so a stale one can't be committed.
			if (countdownFinished) {
				this.codeEdit.setText("");
				this.showTips("验证码已重新发送");
				this.requestSmsCode();
			}

			break;
		case R.id.btn_verify_commit:
			// verifyCode is copied before the task starts because the background work reads the
			// field, not the view.
			if (this.verifyReady) {
				verifyCode = this.codeEdit.getText().toString().trim();
				verifyTask = new LoginByCodeTask();
				verifyTask.setListener(this.taskListener);
				verifyTask.execute();
			}

			break;
		case R.id.btn_get_sms:// 获取验证码
			EventTracker.track(this, "card_login_click_get_code");
			// The tip shows at once, before the request returns; the code area and countdown
			// appear only when the listener sees success.
			this.requestSmsCode();
			this.showTips("验证后该手机号将自动登录活力圈，并绑定会员卡");
			break;
		case R.id.btn_next:
			submitPassword();
			break;

		case R.id.tv_no:
			// Skips setting a login password and goes straight to the pay-password screen.
			this.phoneText2.setText(phone);
			this.setPayLayout.setVisibility(View.VISIBLE);
			this.phoneLayout.setVisibility(View.GONE);
			this.verifyLayout.setVisibility(View.GONE);
			this.loginPwLayout.setVisibility(View.GONE);
			this.getSmsButton.setVisibility(View.GONE);

			break;

		case R.id.btn_bind:
			// Used on the logged-in path; the not-logged-in path starts the same task from the
			// listener after the code login.
			BindCardTask bindTask = new BindCardTask();
			bindTask.setListener(this.taskListener);
			bindTask.execute();
			break;
		case R.id.btn_set_pay:

			showSetPayDialog();
			break;

		}
	}

	void submitPassword() {
		// Once the pay password is set, the button reopens the pay dialog instead of submitting
		// again.
		if (this.payPasswordSet) {
			this.showSetPayDialog();
		} else {
			// Fewer than 6 characters is rejected, so exactly 6 passes. Length is measured after
			// trimming, and the trimmed text is what gets encrypted.
			if (this.passwordEdit.getText().toString().trim().length() < 6) {
				ToastUtil.show(this, "请输入六位以上的密码");
			} else if (!this.passwordEdit.getText().toString()
					.equals(this.passwordConfirmEdit.getText().toString())) {
				ToastUtil.show(this, "两次密码不一致");
			} else {
				// Refreshed here because SetPayPasswordTask sends this field rather than looking
				// the id up itself.
				userId = AppUtils.getUserId(this);
				try {
					encryptedPassword = PriceFormatter.encrypt(this.passwordEdit.getText().toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}

				SetPayPasswordTask setTask = new SetPayPasswordTask();
				setTask.setListener(this.taskListener);
				setTask.execute();

			}
		}
	}

	private void requestSmsCode() {

		SmsCodeTask task = new SmsCodeTask();
		task.setListener(this.taskListener);
		task.execute();
	}

	final void showSetPayDialog() {
		// Reset so each new dialog starts from the first entry; the input listener is also new, so
		// an earlier first entry is not reused.
		this.payPasswordState = 0;
		tipsDialog = new PasswordDialog(this);
		tipsDialog.setMessage("会员卡绑定成功！" + "\n" + "您还没有设置支付密码" + "\n" + "请输入支付密码");
		tipsDialog.setInputListener(new PayPasswordInputListener(this));
		tipsDialog.setDialogListener(new PayPasswordDialogListener(this));
	}

	final void loadUserInfo() {
		// Fills the three fields LoadUserInfoTask sends; no listener is set on that task here, so
		// taskListener does not see its result.
		userId = AppUtils.getUserId(this);
		accessToken = AppUtils.getAccessToken(this);
		userKey = AppUtils.getUserKey(this);
		LoadUserInfoTask task = new LoadUserInfoTask();
		task.execute();
	}

	private void showMemberTipsDialog() {
		// The Dialog made here is passed to DialogUtil.createDialog and the field then holds what
		// that call returns; the other dialog helpers repeat this pattern.
		this.memberTipsDialog = new Dialog(this);
		final View dialogView = this.getLayoutInflater().inflate(
				R.layout.dialog_member_tips, null);
		this.memberTipsDialog = DialogUtil.createDialog(this, dialogView,
				memberTipsDialog);

		Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new MemberTipsOkListener(this));
	}

	final void showExitDialog() {
		this.exitDialog = new Dialog(this);
		final View dialogView = this.getLayoutInflater().inflate(
				R.layout.dialog_exit, null);
		this.exitDialog = DialogUtil.createDialog(this, dialogView, exitDialog);
		((TextView) dialogView.findViewById(R.id.text)).setText("请设置支付密码,以保证会员卡内的资金安全!");
		Button cancle = (Button) dialogView.findViewById(R.id.cancle_bth);
		cancle.setTextColor(this.getResources().getColor(R.color.title_color));
		Button sure = (Button) dialogView.findViewById(R.id.sure_bth);
		// Cancel goes back to a fresh pay dialog; confirm leaves the screen.
		cancle.setOnClickListener(new ExitDialogCancelListener(this));
		sure.setOnClickListener(new ExitDialogSureListener(this));
	}

	final void showSuccessDialog() {
		this.successDialog = new Dialog(this);
		final View dialogView = this.getLayoutInflater().inflate(
				R.layout.dialog_tips, null);
		this.successDialog = DialogUtil.createDialog(this, dialogView,
				successDialog);
		((TextView) dialogView.findViewById(R.id.text)).setText("您已成功设置支付密码!");
		Button sure = (Button) dialogView.findViewById(R.id.sure_bth);
		sure.setTextColor(this.getResources().getColor(R.color.title_color));
		// Ends the screen with 10010 once the user acknowledges the new pay password.
		sure.setOnClickListener(new PayPasswordSuccessListener(this));
	}

	private void showTips(String message) {
		this.messageDialog = new Dialog(this);
		final View dialogView = this.getLayoutInflater().inflate(
				R.layout.dialog_tips, null);
		this.messageDialog = DialogUtil.createDialog(this, dialogView,
				messageDialog);
		((TextView) dialogView.findViewById(R.id.text)).setText(message);
		Button sure = (Button) dialogView.findViewById(R.id.sure_bth);
		sure.setTextColor(this.getResources().getColor(R.color.title_color));
		sure.setOnClickListener(new TipsDialogSureListener(this));
	}

	/**
	 * Drives the resend countdown by posting message 0 once a second.
	 */
	Handler handler = new MemberVerifyHandler(this);

	TaskListener taskListener = new MemberVerifyTaskListener(this);

	class BindCardTask extends BaseTask {
		private BindCardTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MemberVerifyActivity.this);

			// Reads the user id at run time rather than from the userId field, so after a code
			// login it uses whatever is stored by then.
			bindResponse = api.cardBind(AppUtils.getUserId(MemberVerifyActivity.this), cardNo, phone);
			return TaskResult.OK;
		}
	}

	class LoginByCodeTask extends BaseTask {
		private LoginByCodeTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MemberVerifyActivity.this);
			// The reply goes to userBean, which the listener treats as this task's response.
			userBean = api.cardLogin(cardNo, phone, verifyCode);
			return TaskResult.OK;
		}

	}

	class SmsCodeTask extends BaseTask {
		private SmsCodeTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MemberVerifyActivity.this);
			smsCodeResponse = api.getSmsCode(phone, "5");
			return TaskResult.OK;
		}
	}

	class SetPayPasswordTask extends BaseTask {
		private SetPayPasswordTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MemberVerifyActivity.this);
			bindResponse = api.setPassword(userId, encryptedPassword);
			return TaskResult.OK;
		}
	}

	class CheckPasswordTask extends BaseTask {
		/**
		 * Must be called before execute, since doInBackground sends the encryptedCode field this
		 * sets.
		 */
		public void setEncryptedCode(String value) {
			try {
				encryptedCode = PriceFormatter.encrypt(value);
			} catch (Exception e) {
			}
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MemberVerifyActivity.this);
			bindResponse = api.setPayPassword(
					AppUtils.getUserId(MemberVerifyActivity.this), encryptedCode);
			return TaskResult.OK;
		}
	}

	private class LoadUserInfoTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MemberVerifyActivity.this);

			bindResponse = api.updatePushToken(userId, userKey, accessToken);

			return TaskResult.OK;
		}
	}

	/** After the card is bound: ask for the login password, then the pay password, or finish when both are set. */
	final void showNextStep() {
		resultOk = true;
		phoneLayout.setVisibility(View.GONE);
		verifyLayout.setVisibility(View.GONE);
		getSmsButton.setVisibility(View.GONE);
		// loginLayout is visible only when a user id existed at start, so the login-password step
		// is offered only on the SMS-code path.
		if (loginLayout.getVisibility() != View.VISIBLE && !AppUtils.hasPassword(this)) {
			phoneText.setText(phone);
			loginPwLayout.setVisibility(View.VISIBLE);
		} else if (!AppUtils.hasPayPassword(this)) {
			loginPwLayout.setVisibility(View.GONE);
			phoneText2.setText(phone);
			setPayLayout.setVisibility(View.VISIBLE);
		} else {
			ToastUtil.show(this, "会员卡绑定成功");
			setResult(10010);
			finish();
		}
	}

	static class VerifyCodeTextWatcher implements TextWatcher {
		private final MemberVerifyActivity activity;

		VerifyCodeTextWatcher(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example "123 " trims to three characters and keeps the commit button inert,
			// while "1234" or anything longer enables it.
			activity.verifyReady = s.toString().trim().length() >= 4;
		}
	}

	static class MemberVerifyHandler extends Handler {
		private final MemberVerifyActivity activity;

		MemberVerifyHandler(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		/** One tick a second on the code text; at 0 a resend is allowed. */
		@Override
		public void handleMessage(Message msg) {
			MemberVerifyActivity a = activity;
			// Counting from 60 the label reads 59 first; the sixtieth message brings it to 0 and
			// ends the chain.
			if (--a.countdownSeconds > 0) {
				a.getCodeText.setText(a.countdownSeconds + "秒后重新获取");
				sendEmptyMessageDelayed(0, 1000);
			} else {
				a.countdownFinished = true;
				a.countdownSeconds = 60;
				a.getCodeText.setText("重新获取");
			}
		}
	}

	static class MemberVerifyTaskListener implements TaskListener {
		private final MemberVerifyActivity activity;

		MemberVerifyTaskListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			task.showProgressDialog(activity);
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			MemberVerifyActivity a = activity;
			task.dismissProgressDialog();
			// The SMS and code-login tasks have their own response fields; every other task reads
			// the shared bindResponse.
			BaseResponse response = task instanceof SmsCodeTask ? a.smsCodeResponse
					: task instanceof LoginByCodeTask ? a.userBean : a.bindResponse;
			// Success differs by type: the pay-password check needs resultCode "0", the bind needs
			// status "0", the login-password task needs code 200, and the SMS and code-login tasks
			// need code 0; so a login-password reply with code 0 counts as a failure.
			boolean ok = response != null && (task instanceof CheckPasswordTask ? "0".equals(response.getResultCode())
					: task instanceof BindCardTask ? "0".equals(response.getStatus()) : response.getCode() == (task instanceof SetPayPasswordTask ? 200 : 0));
			if (!ok) {
				if (task instanceof CheckPasswordTask) {
					// A refused pay password is cleared from the dialog; payPasswordState stays 1,
					// so the next entry is compared with the first one again.
					a.tipsDialog.clearPassword();
				}
				// A null reply gets a generic retry text; otherwise the pay-password check shows
				// its resultMessage and the other tasks show msg.
				ToastUtil.show(a, response == null ? "请求失败,请重试"
						: task instanceof CheckPasswordTask ? response.getResultMessage() : response.getMsg());
			} else if (task instanceof SmsCodeTask) {
				a.countdownFinished = false;
				a.countdownSeconds = 60;
				a.verifyLayout.setVisibility(View.VISIBLE);
				a.getCodeText.setText(a.countdownSeconds + "秒后重新获取");
				// Drops any pending tick first so a second successful request doesn't start a
				// second chain that counts down twice as fast.
				a.handler.removeMessages(0);
				a.handler.sendEmptyMessageDelayed(0, 1000);
			} else if (task instanceof LoginByCodeTask) {
				// Stores the login before binding, since BindCardTask reads the user id from
				// AppUtils when it runs.
				AppUtil.setToken(a, a.userBean.getLogin_encode());
				AppUtil.saveUserInfo(a, a.userBean);
				AppUtil.setLogin(a, true);
				a.loadUserInfo();
				BindCardTask bindTask = a.new BindCardTask();
				bindTask.setListener(a.taskListener);
				bindTask.execute();
			} else if (task instanceof BindCardTask) {
				// On the logged-in path without a pay password the dialog opens directly;
				// otherwise showNextStep decides the next screen.
				if (a.loginLayout.getVisibility() == View.VISIBLE && !AppUtils.hasPayPassword(a)) {
					a.resultOk = true;
					a.showSetPayDialog();
				} else {
					a.showNextStep();
				}
			} else if (task instanceof SetPayPasswordTask) {
				UserBean user = AppUtils.getUserBean(a);
				// Records locally that a password is set before moving on.
				user.setIs_setpassword("1");
				AppUtils.saveUserBean(user, a);
				a.showNextStep();
			} else {
				// The remaining case is the pay-password check, the only other task given this
				// listener.
				a.payPasswordSet = true;
				AppUtils.onPayPasswordSet(a);
				a.tipsDialog.dismiss();
				a.showSuccessDialog();
			}
		}
	}

	static class PayPasswordInputListener implements PasswordDialog.OnConfirmPasswordListener {
		private final MemberVerifyActivity activity;
		private String firstEntry;

		PayPasswordInputListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		/** The first entry is asked again; the matching second one is set on the server. */
		@Override
		public void onConfirm(String password) {
			MemberVerifyActivity a = activity;
			a.tipsDialog.stopLoading();
			if (a.payPasswordState == 0) {
				// The first entry is kept in this listener, so it lasts only as long as this
				// dialog.
				firstEntry = password;
				a.payPasswordState = 1;
				a.tipsDialog.setMessage("请再次输入支付密码");
			} else if (password.equals(firstEntry)) {
				CheckPasswordTask task = a.new CheckPasswordTask();
				task.setEncryptedCode(password);
				task.setListener(a.taskListener);
				task.execute();
			} else {
				// A mismatch sends the user back to a first entry.
				a.payPasswordState = 0;
				a.tipsDialog.setMessage("两次密码不一致，请重新输入支付密码");
			}
		}
	}

	static class PayPasswordDialogListener implements DialogInterface.OnCancelListener {
		private final MemberVerifyActivity activity;

		PayPasswordDialogListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the pay dialog shows the exit warning instead of just closing.
			activity.showExitDialog();
		}
	}

	/** The exit warning's cancel: back to setting the pay password. */
	static class ExitDialogCancelListener implements View.OnClickListener {
		private final MemberVerifyActivity activity;

		ExitDialogCancelListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.exitDialog.dismiss();
			activity.showSetPayDialog();
		}
	}

	/** The exit warning's confirm: leave without a pay password. */
	static class ExitDialogSureListener implements View.OnClickListener {
		private final MemberVerifyActivity activity;

		ExitDialogSureListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.exitDialog.dismiss();
			// Without a bind the caller gets no result code.
			if (activity.resultOk) {
				activity.setResult(10010);
			}
			activity.finish();
		}
	}

	static class PayPasswordSuccessListener implements View.OnClickListener {
		private final MemberVerifyActivity activity;

		PayPasswordSuccessListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.successDialog.dismiss();
			activity.setResult(10010);
			activity.finish();
		}
	}

	static class TipsDialogSureListener implements View.OnClickListener {
		private final MemberVerifyActivity activity;

		TipsDialogSureListener(MemberVerifyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.messageDialog.dismiss();
		}
	}
}
