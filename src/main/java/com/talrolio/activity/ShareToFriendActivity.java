/*
 * Lets a logged-in user enter a friend's phone number and invite them by WeChat or SMS. After the
 * number passes validation, a choice dialog opens. Either choice first sends the number to the
 * server through ShareTask, then opens the chosen channel without waiting for the request to
 * finish. A receiver for "WXShare" broadcasts is registered in findView and unregistered in
 * onDestroy; it sets wxShareState, which goes out with later share requests. When the task
 * finishes, its listener shows the server's message in a tips dialog whose button leaves the
 * screen.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import base.BaseResponse;
import common.DialogUtil;
import common.ToastUtil;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetStaticData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppRunningUtils;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;

//分享给朋友
public class ShareToFriendActivity extends BaseActivity implements OnClickListener {
	private Button shareButton;
	Titlebar titlebar;
	private TextView shareTextView;
	private EditText phoneEdit;
	/**
	 * Assigned only after the number passes validation in onClick. ShareTask reads it on its
	 * background thread, and the SMS choice reads it too.
	 */
	String phoneNumber="";
	/**
	 * Written by ShareTask.doInBackground and read by the listener once the task has finished.
	 */
	BaseResponse shareResponse;
	GetStaticData staticData;
	ActivityHelper shareHelper;
	/**
	 * Stays empty until a "WXShare" broadcast carries data "1". In the WeChat path, sendSharePhone
	 * runs before shareToWx, so that request carries whatever state earlier broadcasts have set.
	 */
	String wxShareState="";
	String shareText="";

	String sentSmsAction = "SENT_SMS_ACTION";   
    String deliveredSmsAction = "DELIVERED_SMS_ACTION";
	
	private String code	="";
	private WxShareReceiver wxShareReceiver = null;
	
	protected LayoutInflater inflater;
	
	TaskListener listener=new TaskListener() {
		@Override
		public void onPostExecute(BaseTask task, final TaskResult result) {
			// Shows no dialog on an activity that is already closing.
			if (ShareToFriendActivity.this.isFinishing()) {
				return;
			}
			// ShareTask always returns OK, so a null response here ends with the "share failed"
			// toast rather than being skipped.
			if (result != TaskResult.OK) return;
			if (shareResponse != null) {
				showTips(shareResponse.getMsg());
			}else{
				ToastUtil.show(ShareToFriendActivity.this, "分享失败");
			}
		}

		@Override
		public void onPreExecute(BaseTask task) {
		}

		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {
		}

		@Override
		public void onCancelled(BaseTask task) {
		}
	};
	
	Dialog orderDialog=null;
	Dialog tipsDialog=null;
	
	@Override
	protected void findView() {
		inflater=getLayoutInflater();
		staticData=AppUtils.getStaticData(this);
		shareHelper=new ActivityHelper(this);
		shareText=getString(R.string.share_text2);
		wxShareReceiver = new WxShareReceiver();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(wxShareReceiver, new IntentFilter("WXShare"));
		titlebar=(Titlebar) getViewById(R.id.titlebar);
		shareButton = (Button) getViewById(R.id.btn_share);
		phoneEdit = (EditText) getViewById(R.id.et_num);
		shareTextView = (TextView) getViewById(R.id.tv_share_text);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		if (staticData != null) {
			// Without static data, the text view keeps whatever its layout gives it.
			shareTextView.setText(staticData.getRecommend_remark());
		}
		shareButton.setOnClickListener(this);
		titlebar.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.btn_share:
			// A guest is sent to LoginActivity and sees neither the validation nor the dialog.
			if (AppUtils.getUser(this) == null) {
				startActivity(this, LoginActivity.class, null,0);
				break;
			}else{
				// An empty field and a number that fails isMobileNumber get different toasts; only
				// a valid number reaches the dialog.
				if (!"".equals(phoneEdit.getText().toString())) {
					if (AppRunningUtils.isMobileNumber(phoneEdit.getText().toString())) {
						// Stored in the field before the dialog opens, because the dialog's
						// buttons and ShareTask read the field rather than the text box.
						phoneNumber=phoneEdit.getText().toString();
						showShareOrderDialog();
					}else{
						ToastUtil.show(this, "请填写正确的手机号");
					}
				}else{
					ToastUtil.show(this, "请填写的手机号");
				}
			}
			break;
		default:
			break;
		}
	}

	class ShareTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(ShareToFriendActivity.this);
			// Reads phoneNumber and wxShareState as they stand when the task runs, not when it was
			// created.
			shareResponse = api.addSharePhone(AppUtils.getUserId(ShareToFriendActivity.this), phoneNumber,wxShareState);
			return TaskResult.OK;
		}
    }

	@Override
	protected int setLayout() {
		return R.layout.activity_share2friend;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxShareReceiver);
	}
	
	class WxShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Data "1" stores the broadcast's code and marks the WeChat share state; data "0"
			// changes nothing.
			if(intent.getStringExtra("data").equals("1")){
				code = intent.getStringExtra("code");	
				wxShareState="1";
			}else if(intent.getStringExtra("data").equals("0")){
				
			}
		}
	}
	
	private void showShareOrderDialog(){
		orderDialog = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_share_order_2wx,null);
        // The dialog created on the line above is passed in and then replaced by the dialog that
        // DialogUtil returns.
        orderDialog = DialogUtil.createChoiceDialog(this, dialogView, orderDialog, true);
        ImageButton wxBtn = (ImageButton) dialogView.findViewById(R.id.ib_wx);
        ImageButton msgBtn = (ImageButton) dialogView.findViewById(R.id.ib_msg);
        wxBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons follow the same order: dismiss the dialog, report the number, then
				// open the channel.
				orderDialog.dismiss();
				sendSharePhone();
				// The WeChat invite sends share_text2 as its content, not the share_wx_conteent
				// string that ShareAppActivity uses.
				shareHelper.shareToWx(1, getString(R.string.share_url),
						getString(R.string.share_wx_title), shareText, null);
			}
		});
        msgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderDialog.dismiss();
				sendSharePhone();
				sendSmsTo(phoneNumber, shareText);
			}
		});
	}

	/** 把被邀请的手机号交给服务器 */
	void sendSharePhone() {
		ShareTask task = new ShareTask();
		task.setListener(listener);
		task.execute();
	}
	
	//短信内容固定为分享文案，第二个参数不使用
	final void sendSmsTo(String number, String message){
		// Putting the number in the URI pre-fills the SMS recipient.
		Uri smsToUri = Uri.parse("smsto:"+number);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", shareText);
		startActivity(intent);
	}
	
	/**
	 * The tips dialog's button dismisses it and then calls onBackPressed, so the screen closes
	 * once the user confirms the server's message.
	 */
	final void showTips(String msg) {
		tipsDialog = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_tips,null);
		tipsDialog = DialogUtil.createTipsDialog(this, dialogView, tipsDialog, false);
		Button btn = (Button) dialogView.findViewById(R.id.sure_bth);
		TextView textTV = (TextView) dialogView.findViewById(R.id.text);
		textTV.setText(msg);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
				onBackPressed();
			}
		});
	}
	
}
