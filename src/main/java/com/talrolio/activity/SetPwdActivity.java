/*
 * Lets the logged-in user set a password, with the phone number from the intent prefilled.
 * submitPassword checks the length and that both entries match, shows a non-cancelable progress
 * dialog, encrypts the password with PriceFormatter.encrypt and starts SetPasswordTask. The task
 * calls MyssxfApi.setPassword on a background thread and stores the response in submitResult.
 * taskListener dismisses the dialog, then either shows the server's message or, on success,
 * updates the stored login user, sets result 10002 and closes the screen.
 */
package com.talrolio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import base.BaseResponse;
import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.UserBean;
import com.talrolio.fragment.UserCenterFragment;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import common.ToastUtil;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText pwdEdit;
	private EditText repwdEdit;
	private Button submitButton;
	Titlebar titlebar;
	ProgressDialog progressDialog;
	String userId = "";
	String encodedPassword = "";
	String phone = "";

	@Override
	protected int setLayout() {
		return R.layout.activity_set_pwd;
	}

	@Override
	protected void findView() {
		submitButton = (Button) getViewById(R.id.btn_submit);
		phoneEdit = (EditText) getViewById(R.id.et_phone);
		pwdEdit = (EditText) getViewById(R.id.et_pwd);
		repwdEdit = (EditText) getViewById(R.id.et_repwd);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		phone = getIntent().getStringExtra("phone");
		// The request sends only the userId from AppUtils and the encrypted password, not the
		// phone number.
		phoneEdit.setText(phone);
		submitButton.setOnClickListener(this);
		titlebar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submitPassword();
			break;
		}

	}

	void submitPassword() {
		String s = pwdEdit.getText().toString().trim();
		// At least 6 characters are required, counted after trimming. The encrypted value is
		// trimmed.
		if (s.length() < 6) {
			ToastUtil.show(this, "请输入六位以上的密码");
			return;
		}
		// The match check compares the untrimmed texts, so "abcdef" and "abcdef " are rejected as
		// different.
		if (!pwdEdit.getText().toString()
				.equals(repwdEdit.getText().toString())) {
			ToastUtil.show(this, "两次密码不一致");
			return;
		}
		// The dialog is created inside a try so that a failure to show it does not stop the
		// submission.
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		userId = AppUtils.getUserId(SetPwdActivity.this);
		// If encryption throws, encodedPassword keeps its previous value and the task still runs.
		try {
			encodedPassword = PriceFormatter.encrypt(pwdEdit.getText()
					.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// userId and encodedPassword are set first because the task reads those fields.
		SetPasswordTask task = new SetPasswordTask();
		task.setListener(taskListener);
		task.execute();
	}

	private TaskListener taskListener = new TaskListener() {
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// The dialog is dismissed before any outcome is handled.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == TaskResult.FAILED) {
				ToastUtil.show(SetPwdActivity.this, submitResult.getMsg());
				return;
			}
			// On "200", the stored user is marked is_setpassword "1" and ACCOUNT_CHANGED is
			// broadcast after finish().
			if (submitResult.getCode() == 200) {
				UserBean ub = AppUtils.getLoginUser(SetPwdActivity.this);
				ub.setIs_setpassword("1");
				AppUtils.setLoginUser(SetPwdActivity.this, ub);
				ToastUtil.show(SetPwdActivity.this, "已设置密码");
				setResult(10002);
				SetPwdActivity.this.finish();
				Intent i = new Intent(UserCenterFragment.ACCOUNT_CHANGED);
				sendBroadcast(i);
				i = null;
			} else {
				// Any code other than 200 shows a generic failure toast and keeps the screen open.
				ToastUtil.show(SetPwdActivity.this, "设置密码失败");
			}
		}
	};

	/**
	 * Written by the background task and read by taskListener after it completes.
	 */
	BaseResponse submitResult;

	class SetPasswordTask extends BaseTask {
		private SetPasswordTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(SetPwdActivity.this);
			submitResult = api.setPassword(userId, encodedPassword);
			return TaskResult.OK;
		}
	}
}
