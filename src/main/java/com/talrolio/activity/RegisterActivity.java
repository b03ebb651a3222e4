/*
 * Drives one phone form for three flows picked by the type extra: registering, resetting a
 * forgotten password and binding a phone. Each flow gets its own title and its own typeCode, which
 * is sent with SMS code requests. Getting a code checks a daily limit and the phone format, sends
 * the request, and on success starts a 60-second countdown on the button, run by a Timer and
 * RegisterHandler. Submitting encrypts the password, checks the input and starts the task for the
 * flow. Every task reports to the shared RegisterTaskListener, which reads the result field that
 * task wrote, and registration goes on into login and then a device-info upload before finishing
 * with result 10000.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetSmsCodeResponse;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppRunningUtils;
import com.talrolio.util.AppUtil;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import java.util.Timer;
import java.util.TimerTask;

import base.BaseResponse;
import common.DialogUtil;
import common.SpanUtils;
import common.ToastUtil;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	protected LayoutInflater inflater;

	Titlebar titlebar;

	Timer timer;
	TimerTask timerTask;

	TextView agreementText;

	UserBean userBean;
	BaseResponse accountResponse;
	GetSmsCodeResponse smsCodeResponse;

	EditText passwordEdit;
	private EditText rePasswordEdit;

	// 注意是验证码的输入框
	private EditText verifyCodeEdit;
	private EditText phoneEdit;

	private Button submitButton;

	Button getCodeButton;
	
	LinearLayout extraLayout;
	
	public static String TYPE_EXTRA = "type";
	public static int TYPE_REGISTER = 1;
	public static int TYPE_FORGET_PASSWORD = 2;
	public static int TYPE_BIND_PHONE = 3; // 绑定手机
	
	int type; //  1是注册，2是忘记密码,3是绑定手机号码

	String phone = "";
	// 加密后的密码
	private String encryptedPassword = "";
	private String verifyCode = "";
	// 忘记密码传递"2"，绑定手机号传递"3"，注册传递"4"
	String typeCode = "4";

	/**
	 * Counts down from 60 by the timer, and RegisterHandler sets it back to 60 when it reaches 0.
	 */
	int secondsLeft = 60;
	boolean timing = false;
	int clickCount = 0;

	String channelId = "";
	String deviceId = "";
	String appVersion = "";

	boolean pending = true;

	InputMethodManager inputManager = null;

	String unusedText = "";

	@Override
	protected int setLayout() {
		return R.layout.activity_register;
	}

	@Override
	protected void findView() {

		inflater = getLayoutInflater();
		channelId = AppUtils.getChannelId(this);

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		agreementText = (TextView) getViewById(R.id.tv_agreement);
		SpanUtils _SpanUtils = new SpanUtils();
		agreementText.setText(_SpanUtils.highlight(this,
				getString(R.string.login_agreement), 13, 22,
				getResources().getColor(R.color.title_color)));

		// 验证码
		verifyCodeEdit = (EditText) getViewById(R.id.et_ver);
		// 密码
		passwordEdit = (EditText) getViewById(R.id.et_pwd);
		// 确认密码
		rePasswordEdit = (EditText) getViewById(R.id.et_repwd);
		phoneEdit = (EditText) getViewById(R.id.et_phone);

		getCodeButton = (Button) getViewById(R.id.btn_getver);
		submitButton = (Button) getViewById(R.id.btn_submit);

		extraLayout = (LinearLayout) getViewById(R.id.layout2);
		
		titlebar = (Titlebar) getViewById(R.id.titlebar);

	}

	@Override
	protected void initData(Bundle _Bundle) {

		// A missing extra gives 0: the title does not change, typeCode stays "4" and submit starts
		// no task.
		type = getIntent().getIntExtra(TYPE_EXTRA, 0); //  1是注册，2是忘记密码,3是绑定手机号码

		if (type == TYPE_FORGET_PASSWORD) {
			titlebar.setTitle("忘记密码");
			typeCode = "2";
		}
		else if (type == TYPE_BIND_PHONE) {
			titlebar.setTitle("绑定手机");
			typeCode = "3";
			submitButton.setText("绑   定");
			EventTracker.onEvent(this, "enter_bind_phone");
		} 
		else if (type == TYPE_REGISTER){
			titlebar.setTitle("注册");
			typeCode = "4";
			submitButton.setText("注   册");
		}

		titlebar.setLeftClickListener(new RegisterBackListener(this));
		
		agreementText.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;

		case R.id.btn_getver:
			// 判断当天获取验证码的次数
			if (!AppUtils.canGetSmsCode(this)) {
				ToastUtil.show(this, "获取验证码每天不能超过" + 20 + "次");
				return;
			}

			// The phone is kept in a field because SendSmsCodeTask and the later tasks read it
			// from there.
			phone = phoneEdit.getText().toString().trim();
			if (AppRunningUtils.isPhoneNumber(phone)) {
				sendVerifyCode();
				if (inputManager.isActive()) {
					inputManager.hideSoftInputFromWindow(
							phoneEdit.getWindowToken(), 0);
				}
				return;
			}

			ToastUtil.show(this, "请填写正确的手机号");

			break;

		case R.id.tv_agreement:
			String url = "";
			// The URL stays empty when there is no app config or no protocol URL.
			if (AppUtils.getAppConfig(this) != null
					&& AppUtils.getAppConfig(this).getUser_protocol_url() != null) {
				url = AppUtils.getAppConfig(this).getUser_protocol_url();
			}

			Bundle _Bundle = new Bundle();
			_Bundle.putString("url", url);
			_Bundle.putString("title", getString(R.string.user_agreement));
			startActivity(this, WebViewActivity.class, _Bundle, 10002);
			break;
		}
	}

	final void startCountdown() {

		// The button stays unclickable until RegisterHandler sees 0.
		getCodeButton.setClickable(false);
		timer = new Timer();
		timerTask = new SendCodeTimerTask(this);
		// With no first delay and a one-second period, the first tick shows 59 at once, and the
		// 60th tick, about 59 seconds later, reaches 0 and brings the button back.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	void submit() {

		// 用户输入的密码
		try {
			// Encryption runs before the checks below. If it throws, encryptedPassword keeps its
			// previous value.
			encryptedPassword = PriceFormatter.encrypt(passwordEdit.getText()
					.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 此处为验证码
		verifyCode = verifyCodeEdit.getText().toString().trim();

		// 密码最少6位
		if (passwordEdit.getText().toString().trim().length() < 6) {
			ToastUtil.show(this, "请输入六位以上的密码");
			return;
		}

		if (!passwordEdit.getText().toString()
				.equals(rePasswordEdit.getText().toString())) {
			ToastUtil.show(this, "两次密码不一致");
			return;
		}

		if (verifyCode.length() < 1) {
			ToastUtil.show(this, "请输入验证码");
			return;
		}

		// The type picks the task. All three share taskListener, which reads accountResponse for
		// them.
		if (type==TYPE_FORGET_PASSWORD) {
			ResetPasswordTask _ResetPasswordTask = new ResetPasswordTask();
			_ResetPasswordTask.setListener(taskListener);
			_ResetPasswordTask.execute();
		} else if(type==TYPE_BIND_PHONE){
			BindPhoneTask _BindPhoneTask = new BindPhoneTask();
			_BindPhoneTask.setListener(taskListener);
			_BindPhoneTask.execute();
		} else if(type==TYPE_REGISTER){
			RegisterTask _RegisterTask = new RegisterTask();
			_RegisterTask.setListener(taskListener);
			_RegisterTask.execute();
		} 
		

	}

	SendSmsCodeTask sendSmsCodeTask;

	void sendVerifyCode() {

		// A new task starts only when none is running, so repeated taps during a request send only
		// one SMS request.
		if (sendSmsCodeTask == null
				|| sendSmsCodeTask.getStatus() != AsyncTask.Status.RUNNING) {

			// status is FINISHED OR PENDING
			sendSmsCodeTask = new SendSmsCodeTask();
			sendSmsCodeTask.setListener(taskListener);
			sendSmsCodeTask.execute();
		}
	}

	Handler handler = new RegisterHandler(this);

	TaskListener taskListener = new RegisterTaskListener(this);

	Dialog dialog = null;

	final void showTips(String _String) {
		// Each call makes a new dialog and stores it in the field that TipsSureListener dismisses.
		dialog = new Dialog(this);

		View _View = inflater.inflate(R.layout.dialog_tips, null);

		dialog = DialogUtil.showCustomDialog(this, _View, dialog);
		((TextView) _View.findViewById(R.id.text)).setText(_String);

		((Button) _View.findViewById(R.id.sure_bth))
				.setOnClickListener(new TipsSureListener(this));
	}

	class LoginTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(RegisterActivity.this);
			// Logs in with the phone and encrypted password that were just registered, and the
			// result goes to userBean.
			userBean = api.login(phone, encryptedPassword);

			return TaskResult.OK;

		}
	}

	class SendSmsCodeTask extends BaseTask {

		private SendSmsCodeTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(RegisterActivity.this);
			// typeCode tells the SMS request which of the flows it belongs to.
			smsCodeResponse = api.getSmsCode(phone, typeCode);

			return TaskResult.OK;

		}
	}

	class RegisterTask extends BaseTask {

		private RegisterTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(RegisterActivity.this);
			accountResponse = api.phoneRegister(phone, encryptedPassword,
					verifyCode);

			return TaskResult.OK;

		}
	}
	
	class ResetPasswordTask extends BaseTask {

		private ResetPasswordTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(RegisterActivity.this);
			accountResponse = api.resetPassword(phone, encryptedPassword,
					verifyCode);

			return TaskResult.OK;

		}
	}
	
	class BindPhoneTask extends BaseTask {

		private BindPhoneTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(RegisterActivity.this);
			// Binding uses the stored user id together with the entered phone, password and code.
			accountResponse = api.bindPhone(AppUtils.getUserId(RegisterActivity.this), phone, encryptedPassword,
					verifyCode);

			return TaskResult.OK;

		}
	}

	private class UploadDeviceInfoTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(RegisterActivity.this);
			// Sends the user id, the registration id and deviceId. The result also lands in
			// accountResponse, but the listener handles this task before it looks at that field.
			accountResponse = api.updatePushToken(AppUtils.getUserId(RegisterActivity.this), AppUtils.getRegistrationId(RegisterActivity.this),
					deviceId);

			return TaskResult.OK;
		}
	}

	
	final void uploadDeviceInfo() {
		// 上传channelId、设备ID和版本号
		channelId = AppUtils.getChannelId(this);
		deviceId = AppUtils.getDeviceId(this);
		appVersion = AppUtils.getAppVersion(this);
		UploadDeviceInfoTask _UploadDeviceInfoTask = new UploadDeviceInfoTask();
		_UploadDeviceInfoTask.setListener(taskListener);
		_UploadDeviceInfoTask.execute();
	}

	/** 标题返回：停止倒计时并关闭 */
	static class RegisterBackListener implements View.OnClickListener {
		final RegisterActivity activity;

		RegisterBackListener(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Cancels the countdown timer if one was started, so it stops ticking after finish.
			if (activity.timer != null) {
				activity.timer.cancel();
			}
			activity.finish();
		}
	}

	/** 每秒减一次剩余秒数，由 handler 更新按钮 */
	static class SendCodeTimerTask extends TimerTask {
		final RegisterActivity activity;

		SendCodeTimerTask(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the Timer's thread, and the what value of the message carries the remaining
			// seconds to the handler.
			activity.secondsLeft--;
			activity.handler.sendEmptyMessage(activity.secondsLeft);
		}
	}

	/** 倒计时按钮：到 0 时恢复获取验证码 */
	static class RegisterHandler extends Handler {
		final RegisterActivity activity;

		RegisterHandler(RegisterActivity activity) {
			// Uses the no-argument Handler constructor, so it is bound to the looper of the thread
			// that builds the activity.
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// A positive count only updates the label. At 0 the handler stops both the timer and
			// the task, resets secondsLeft to 60 and enables the button again.
			if (msg.what > 0) {
				activity.getCodeButton.setText(msg.what + "s后重试");
				return;
			}
			activity.timer.cancel();
			activity.timerTask.cancel();
			activity.secondsLeft = 60;
			activity.getCodeButton.setClickable(true);
			activity.getCodeButton.setText(activity.getString(R.string.login_getSMSCode));
		}
	}

	/** 所有任务共用：按完成的任务读取对应结果 */
	static class RegisterTaskListener implements TaskListener {
		final RegisterActivity activity;

		RegisterTaskListener(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			// The background device upload runs without a progress dialog.
			if (!(task instanceof UploadDeviceInfoTask)) {
				task.showProgressDialog(activity);
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			task.dismissProgressDialog();
			if (task instanceof SendSmsCodeTask) {
				GetSmsCodeResponse sms = activity.smsCodeResponse;
				// A code of 0 means success. A null response shows an empty tip.
				if (sms != null && sms.getCode() == 0) {
					activity.startCountdown();
				} else {
					activity.showTips(sms == null ? "" : sms.getMsg());
				}
			} else if (task instanceof LoginTask) {
				UserBean user = activity.userBean;
				if (user != null && user.getCode() == 0) {
					// Token, user info and login flag are saved before the device upload starts.
					AppUtil.setToken(activity, user.getLogin_encode());
					AppUtil.saveUserInfo(activity, user);
					AppUtil.setLogin(activity, true);
					activity.uploadDeviceInfo();
				} else {
					activity.showTips(user == null ? "" : user.getMsg());
				}
			} else if (task instanceof UploadDeviceInfoTask) {
				// The result of the upload is not examined, so its completion alone ends the flow
				// with a broadcast, result 10000 and finish.
				activity.sendBroadcast(new Intent("isLogin"));
				activity.setResult(10000);
				activity.finish();
			} else if (activity.accountResponse == null || activity.accountResponse.getCode() != 0) {
				activity.showTips(activity.accountResponse == null ? "" : activity.accountResponse.getMsg());
			} else if (task instanceof RegisterTask) {
				// A successful registration starts a login with this same listener, and the
				// LoginTask branch carries the chain on.
				LoginTask loginTask = activity.new LoginTask();
				loginTask.setListener(this);
				loginTask.execute();
			} else if (task instanceof ResetPasswordTask) {
				ToastUtil.show(activity, "密码已重置");
				activity.finish();
			} else if (task instanceof BindPhoneTask) {
				// Updates the stored user with the new phone and marks a password as set before
				// saving it back.
				UserBean user = AppUtils.getUserBean(activity);
				user.setPhone(activity.phone);
				user.setIs_setpassword("1");
				AppUtils.saveUserBean(user, activity);
				ToastUtil.show(activity, "绑定成功");
				activity.finish();
			}
		}
	}

	static class TipsSureListener implements View.OnClickListener {
		final RegisterActivity activity;

		TipsSureListener(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismisses whichever dialog showTips created last.
			activity.dialog.dismiss();
		}
	}
}
