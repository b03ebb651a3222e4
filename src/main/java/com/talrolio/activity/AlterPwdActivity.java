/*
 * Checks the old, new and confirm password fields, encodes the old and new passwords with
 * PriceFormatter, and sends them through ChangePwdTask while a non-cancelable progress dialog is
 * showing. The task stores the server reply in changeResult and always reports OK. The callback
 * closes the dialog, then toasts success and finishes when err is 0, or shows the server message
 * otherwise.
 */
package com.talrolio.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import common.ToastUtil;
import base.BaseResponse;

public class AlterPwdActivity extends BaseActivity implements OnClickListener{
	private Button submitButton;
	private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
	Titlebar titlebar;
	String userId = "";
	
	/**
	 * Hold the encoded passwords that the background task sends.
	 */
	String encryptedOldPwd = "";
	String encryptedNewPwd = "";
	
	ProgressDialog progressDialog;
	BaseResponse changeResult;

	@Override
	protected int setLayout() {
		return R.layout.activity_alter_pwd;
	}

	@Override
	protected void findView() {
		submitButton = (Button) getViewById(R.id.btn_submit);
		oldPwdEdit = (EditText) getViewById(R.id.et_oldpwd);
		newPwdEdit = (EditText) getViewById(R.id.et_pwd);
		confirmPwdEdit = (EditText) getViewById(R.id.et_repwd);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		submitButton.setOnClickListener(this);
		titlebar.setLeftClickListener(new OnClickListener() {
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
		default:
			break;
		}
	}

	void submitPassword() {
		// The old password only has to be non-empty. Spaces pass this check but are trimmed away
		// before encoding.
		if(oldPwdEdit.getText().toString().equals("")) {
			ToastUtil.show(this, "请输入旧密码");
		} else if(newPwdEdit.getText().toString().trim().length() < 6) {
			ToastUtil.show(this, "请输入六位以上的密码");
		} else if(!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
			ToastUtil.show(this, "两次密码不一致");
		} else {
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("加载中...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				
			}
			
			userId = AppUtils.getUserId(this);
			// If encoding throws, the fields keep their previous values, which are "" on the first
			// attempt.
			try {
				encryptedOldPwd = PriceFormatter.encode(oldPwdEdit.getText().toString().trim());
				encryptedNewPwd = PriceFormatter.encode(newPwdEdit.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			ChangePwdTask task = new ChangePwdTask();
			task.setListener(taskCallback);
			task.execute();
		}
	}
	
	private TaskListener taskCallback = new TaskListener() {
		@Override
		public void onPreExecute(BaseTask task) {
		}
		
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			progressDialog.cancel();
			switch(result){
			case OK:
				// A null reply only closes the dialog, with no message.
				if(changeResult != null) {
					if(changeResult.getErr() == 0) {
						ToastUtil.show(AlterPwdActivity.this, "密码修改成功");
						AlterPwdActivity.this.finish();
					} else {
						ToastUtil.show(AlterPwdActivity.this, changeResult.getMsg());
					}
				}
				break;
			case ERROR:
				ToastUtil.show(AlterPwdActivity.this, "系统错误");
				break;
			case UNKNOWN_HOST:
				ToastUtil.show(AlterPwdActivity.this, "系统错误");
				break;
			default:
				break;
			}
		}
	};
	
	class ChangePwdTask extends BaseTask {

		private ChangePwdTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(AlterPwdActivity.this);
			changeResult = api.updatePassword(userId, encryptedOldPwd, encryptedNewPwd);
			return TaskResult.OK;
		}
		
	}
}
