/*
 * Collects a phone number to claim a won gift and sends it with the gift and conversion ids passed
 * in the intent. A valid number starts SubmitAwardTask, which stores the server reply in
 * exchangeResult for taskListener. Code 0 sets result 10021 and shows a notice whose button closes
 * the screen; any other code shows the server message as a toast.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppRunningUtils;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import common.DialogUtil;
import common.ToastUtil;

public class LuckyAwardActivity extends BaseActivity implements OnClickListener {

	LayoutInflater inflater;

	Titlebar titlebar;
	Button submitButton;
	EditText phoneEdit;
	TextView titleText;
	
	/**
	 * Reply of the last submit, read by taskListener after the task ends.
	 */
	BaseResponse exchangeResult;
	
	String userToken = "";
	String giftId = "";
	String convertId = "";
	String title = "";
	
	InputMethodManager inputManager = null;
	/**
	 * Copied from the input before the task starts; the task sends this value.
	 */
	String phone="";

	private TaskListener taskListener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
			
		} 

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// A null reply shows nothing at all.
			if(exchangeResult!=null){
				switch (exchangeResult.code) {
				case 0:
					// The caller receives 10021 only if it started this screen for a result.
					setResult(10021);
					showTipsDialog("我们的工作人员会尽快与您联系");
					break;
				default:
					ToastUtil.showToast(LuckyAwardActivity.this, exchangeResult.message);
					break;
				}
		}
	}
};



Dialog tipsDialog = null;

DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// Back is acted on only while the activity is not finishing, and the listener returns
			// false so the event is not consumed.
			if (LuckyAwardActivity.this != null && !LuckyAwardActivity.this.isFinishing()) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
			}
		}
		return false;
	}
};

@Override
protected int setLayout() {
	return R.layout.activity_lucky_award;
}

@Override
protected void findView() {
	inflater = getLayoutInflater();
	inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	userToken = AppUtils.getUserToken(this);
	// Ids and title come from the intent; a missing extra leaves the field null.
	giftId = getIntent().getStringExtra("gift_id");
	convertId = getIntent().getStringExtra("convert_id");
	title = getIntent().getStringExtra("title");
	
	titlebar = (Titlebar) getViewById(R.id.titlebar);
	titleText = (TextView) getViewById(R.id.tv_title);
	submitButton = (Button) getViewById(R.id.btn_submit);
	phoneEdit = (EditText) getViewById(R.id.et_phone);
	
	EventTracker.trackEvent(this, "enter_point_goods_detail");
}

@Override
protected void initData(Bundle savedInstanceState) {
	titleText.setText(title);
	
	titlebar.setLeftClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
	submitButton.setOnClickListener(this);
	
	
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_submit:
		// An invalid number stops here with a toast, so no request is sent.
		if(AppRunningUtils.isValidPhone(phoneEdit.getText().toString())){
			phone = phoneEdit.getText().toString();
			SubmitAwardTask submitAwardTask = new SubmitAwardTask();
			submitAwardTask.setListener(taskListener);
			submitAwardTask.execute();
			
			// The keyboard is hidden only after a valid submit.
			if (inputManager.isActive()){  
				inputManager.hideSoftInputFromWindow(phoneEdit.getApplicationWindowToken(), 0);  
            }  
		}else{
			ToastUtil.showToast(this, "请填写正确的手机号");
		}
		break;
	default:
		break;
	}

}

/**
 * Its button finishes the activity instead of only dismissing, so confirming the success notice
 * leaves the screen.
 */
final void showTipsDialog(String message) {
	tipsDialog = new Dialog(this);
	View mView = inflater.inflate(R.layout.dialog_tips, null);
	tipsDialog = DialogUtil.createDialog(this, mView, tipsDialog, false);
	tipsDialog.setOnKeyListener(dialogKeyListener);

	TextView messageText = (TextView) mView.findViewById(R.id.text);
	Button sureButton = (Button) mView.findViewById(R.id.sure_bth);
	messageText.setText(message);
	sureButton.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
}

class SubmitAwardTask extends BaseTask {

	private SubmitAwardTask() {
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		// Returns OK whatever the reply; taskListener judges success by exchangeResult.code.
		MyssxfApi sportsApi = new MyssxfApi(LuckyAwardActivity.this);
		exchangeResult = sportsApi.convertGift(userToken, convertId, giftId, "1", phone);
		return TaskResult.OK;
	}
}

}
