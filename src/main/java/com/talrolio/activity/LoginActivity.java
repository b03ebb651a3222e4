/*
 * Logs in with phone and password. A valid click runs LoginTask in the background; on success the
 * listener stores the token, user info and login flag, then starts PushTokenTask and ImTokenTask
 * together. The IM token leads to a RongIM connection, and every outcome of that path, including a
 * failed token fetch, ends in loginFinished. Tasks hand results to the listener through the
 * userBean and imTokenResponse fields. Register and fast login screens opened with request 10001
 * close this screen too when they return 10000.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetImTokenResponse;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtil;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.talrolio.util.ValidateUtil;
import com.welsanor.widget.Titlebar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import common.DialogUtil;
import common.ToastUtil;

//手机号密码登录
public class LoginActivity extends BaseActivity implements OnClickListener {

	EditText phoneEdit, passwordEdit;
	Button loginButton;
	TextView registerText, forgetText, fastLoginText;
	Titlebar titlebar;
	Dialog tipDialog;

	UserBean userBean;
	GetImTokenResponse imTokenResponse;
	/**
	 * Captured on the login click and read later by LoginTask on its background thread.
	 */
	String phone = "", password = "";
	int loginType = 0;//为1时由快速登录打开，隐藏快速登录入口

	@Override
	protected int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void findView() {
		titlebar = getViewById(R.id.titlebar);
		phoneEdit = getViewById(R.id.et_phone);
		passwordEdit = getViewById(R.id.et_pwd);
		loginButton = getViewById(R.id.btn_login);
		registerText = getViewById(R.id.tv_register);
		forgetText = getViewById(R.id.tv_forget);
		fastLoginText = getViewById(R.id.tv_fast_login);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		loginType = getIntent().getIntExtra("type", 0);
		if (loginType == 1) {
			fastLoginText.setVisibility(View.GONE);
		}
		titlebar.setTitle("登录");
		titlebar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overActivity();
			}
		});
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		fastLoginText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new Bundle per click; only the navigation cases fill it.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.btn_login:
			phone = phoneEdit.getText().toString().trim();
			password = passwordEdit.getText().toString().trim();
			// Phone is checked first, then password; the password is trimmed, so one made only of
			// spaces counts as empty.
			if (!ValidateUtil.isPhoneNumber(phone)) {
				ToastUtil.show(this, "请填写正确的手机号");
			} else if (password.equals("")) {
				ToastUtil.show(this, "请输入密码");
			} else {
				run(new LoginTask());
			}
			break;
		case R.id.tv_register:
			b.putInt(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_REGISTER);
			// Register and fast login share request code 10001 so onActivityResult handles both;
			// forget password uses 10002, which onActivityResult ignores.
			startActivity(this, RegisterActivity.class, b, 10001);
			break;
		case R.id.tv_forget:
			b.putInt(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_FORGET_PASSWORD);
			startActivity(this, RegisterActivity.class, b, 10002);
			break;
		case R.id.tv_fast_login:
			b.putInt("code", 1);
			startActivity(this, FastLoginActivity.class, b, 10001);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册或快速登录成功后，本页随之结束
		if (requestCode == 10001 && resultCode == 10000) {
			setResult(10000);
			finish();
		}
	}

	/**
	 * The shared listener is attached before execute, so every task passes through the same
	 * onPreExecute and onPostExecute.
	 */
	void run(BaseTask task) {
		task.setListener(taskListener);
		task.execute();
	}

	class LoginTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// The reply is kept in userBean and OK is always returned, so success is decided in
			// the listener from userBean and its code.
			userBean = new MyssxfApi(LoginActivity.this).login(phone, PriceFormatter.encrypt(password));
			return TaskResult.OK;
		}
	}

	class ImTokenTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// Reads userBean from LoginTask, so this task is only started after a successful
			// login.
			imTokenResponse = new MyssxfApi(LoginActivity.this).getImToken(userBean.getUser_id());
			return TaskResult.OK;
		}
	}

	class PushTokenTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// The reply is not kept, and the listener has no branch for this task, so its
			// completion has no effect on the login flow.
			new MyssxfApi(LoginActivity.this).updatePushToken(userBean.getUser_id(),
					AppUtils.getRegistrationId(LoginActivity.this), AppUtils.getDeviceId(LoginActivity.this));
			return TaskResult.OK;
		}
	}

	TaskListener taskListener = new TaskListener() {
		@Override
		public void onPreExecute(BaseTask task) {
			// The push token update runs alongside ImTokenTask without its own progress dialog.
			if (!(task instanceof PushTokenTask)) {
				task.showProgressDialog(LoginActivity.this);
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Called for every task, including PushTokenTask, which never showed a dialog.
			task.dismissProgressDialog();
			if (task instanceof LoginTask) {
				// A code of 0 means success; a null userBean means the request produced no reply.
				if (userBean != null && userBean.getCode() == 0) {
					AppUtil.setToken(LoginActivity.this, userBean.getLogin_encode());
					AppUtil.saveUserInfo(LoginActivity.this, userBean);
					AppUtil.setLogin(LoginActivity.this, true);
					Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
					// Both tasks start back to back; only the IM path ends the screen, whether or
					// not the push update has finished.
					run(new PushTokenTask());
					run(new ImTokenTask());
				} else {
					// A null reply shows the dialog with an empty message.
					showTipDialog(userBean == null ? "" : userBean.getMsg());
				}
			} else if (task instanceof ImTokenTask) {
				// 聊天令牌获取失败时也算登录成功
				if (imTokenResponse != null && imTokenResponse.getCode() == 0) {
					connectRongIm(imTokenResponse.getData().getToken());
				} else {
					loginFinished();
				}
			}
		}
	};

	void connectRongIm(String token) {
		// The token is saved before connecting, so it stays stored even when the connection fails.
		AppUtils.saveImToken(this, token);
		// All three callbacks end in loginFinished, so an IM problem never undoes the login; only
		// onError also shows a toast.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				loginFinished();
			}

			@Override
			public void onSuccess(String userId) {
				loginFinished();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				ToastUtil.show(LoginActivity.this, getString(R.string.msg_rongim_error2));
				loginFinished();
			}
		});
	}

	void loginFinished() {
		// Broadcasts "isLogin" and returns 10000, the same code this screen's onActivityResult
		// checks, so a caller using that rule closes as well.
		sendBroadcast(new Intent("isLogin"));
		setResult(10000);
		finish();
	}

	void showTipDialog(String msg) {
		// This first Dialog is replaced by the one DialogUtil returns, and the message text is set
		// after that call.
		tipDialog = new Dialog(this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_tips, null);
		tipDialog = DialogUtil.showTipsDialog(this, layout, tipDialog);
		((TextView) layout.findViewById(R.id.text)).setText(msg);
		layout.findViewById(R.id.sure_bth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}
}
