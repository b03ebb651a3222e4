/*
 * Collects feedback text and sends it with the user's token through SubmitFeedbackTask when the
 * right title button is tapped. The task stores its reply in submitResult. The listener closes the
 * screen on code 0 and shows a retry toast otherwise.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtil;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import common.ToastUtil;

public class FeedBackActivity extends BaseActivity {
	Titlebar titlebar;
	EditText contentEdit;
	
	BaseResponse submitResult = null;
	String userKey = "",
			content = "";
	@Override
	protected int setLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void findView() {
		contentEdit = getViewById(R.id.et_feedback_content);
		titlebar = getViewById(R.id.titlebar);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		titlebar.setLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar.setRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}
	
	final void submitFeedback(){
		content = contentEdit.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input is refused here and never sent.
		if(content.length() < 1){
			ToastUtil.show(this,"请输入反馈内容！");
		}else{
			// The token is read at submit time, so a login made while this screen is open is still
			// picked up.
			userKey = AppUtil.getToken(this);
			SubmitFeedbackTask task = new SubmitFeedbackTask();
			task.setListener(taskListener);
			task.execute();
		}
	}
	
	private class SubmitFeedbackTask extends BaseTask{

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(FeedBackActivity.this);
			// The reply goes into the field because the task always returns OK. The listener
			// decides success from submitResult.
			submitResult = api.insertFeedback(userKey, content, 0);
			return TaskResult.OK;
		}
	}
	
	private TaskListener taskListener = new TaskListener(){

		Dialog progressDialog;
		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {
		}

		@Override
		public void onPreExecute(BaseTask task) {
			progressDialog = task.showProgressDialog(FeedBackActivity.this);
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// The dialog is dismissed only while it is showing and the activity is not finishing,
			// which avoids dismissing into a closing window.
			if(progressDialog != null && progressDialog.isShowing() &&
					!FeedBackActivity.this.isFinishing()){
				progressDialog.dismiss();
			}
			if(task instanceof SubmitFeedbackTask){
				// A null reply counts as failure, the same as a non-zero code.
				if(submitResult != null && submitResult.getCode() == 0){
					ToastUtil.show(FeedBackActivity.this, "提交成功");
					overActivity();
				}else{
					Toast.makeText(FeedBackActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onCancelled(BaseTask task) {
		}
	};
}
