/*
 * Logs in with a phone number and an SMS code. requestSmsCode checks the number and runs
 * SmsCodeTask. A good reply starts a 60-second countdown, driven by a Timer thread that posts to
 * handler. The login button runs LoginTask. On code 0 it stores the token, the user and the login
 * flag, broadcasts "isLogin", sets result 10000, then chains ImTokenTask and connectRongIm, which
 * closes the screen. Every task shares one TaskListener that dispatches on the task's class and
 * reads that task's reply from a field. loginType comes from the intent extra "code" and is saved
 * across recreation.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetImTokenResponse;
import com.talrolio.data.GetSmsCodeResponse;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtil;
import com.talrolio.util.AppUtils;
import com.talrolio.util.ValidateUtil;
import com.welsanor.widget.Titlebar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Timer;
import java.util.TimerTask;

import base.BaseResponse;
import common.DialogUtil;
import common.SpanUtils;
import common.ToastUtil;

//快速登录

public class FastLoginActivity extends BaseActivity implements OnClickListener{

	EditText codeEdit,phoneEdit;
	Button getCodeButton,loginButton;
	TextView agreementText,goLoginText;
	Titlebar titlebar;
	
	GetSmsCodeResponse smsCodeResponse;
	UserBean userBean;
	GetImTokenResponse imTokenResponse;
	
	Timer countdownTimer;
	TimerTask countdownTask;
	/**
	 * smsType is sent with every SMS-code request. code holds the trimmed code typed at login
	 * time.
	 */
	String phone = "",smsType = "1",//验证码类型
			code = "";
	/**
	 * Shared by the timer thread, which counts down, and handler, which shows the value on the
	 * button.
	 */
	int countdownSeconds = 60;
	
	BaseResponse thirdPartyResult;
	String appKey = "",deviceId = "",channel = "";
	
	/**
	 * When it is 1, the link to password login is hidden and the back button closes only this
	 * screen instead of the app.
	 */
	int loginType = 0;//为1时隐藏跳转登录入口
	@Override
	protected int setLayout() {
		return R.layout.activity_fast_login;
	}

	@Override
	protected void findView() {
		titlebar = getViewById(R.id.titlebar);
		phoneEdit = getViewById(R.id.et_phone);
		codeEdit = getViewById(R.id.et_code);
		getCodeButton = getViewById(R.id.btn_getver);
		loginButton = getViewById(R.id.btn_login);
		goLoginText = getViewById(R.id.tv_go_login);
		agreementText = getViewById(R.id.tv_agreement);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		inflater = getLayoutInflater();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A recreated activity takes loginType from the state that onSaveInstanceState saved, not
		// from the intent.
		if(savedInstanceState == null){
			loginType = getIntent().getIntExtra("code", 0);
		}else{
			loginType = savedInstanceState.getInt("code");
		}
		if(loginType == 1){
			goLoginText.setVisibility(View.GONE);
		}
		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		goLoginText.setOnClickListener(this);
		SpanUtils span = new SpanUtils();
		// The color spans use fixed character ranges, so these indexes must match the text of the
		// string resources.
		goLoginText.setText(span.getColorText
				(this, getString(R.string.login_normal), 6, 10, getResources().getColor(R.color.title_color)));
		agreementText.setText(span.getColorText
				(this, getString(R.string.login_agreement), 13, 22, getResources().getColor(R.color.title_color)));
		titlebar.setLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loginType == 1){
					overActivity();
				}else{
					overApp(FastLoginActivity.this,true);
				}
			}
		});
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getver:
			// 获取验证码
			requestSmsCode();
			break;
		case R.id.btn_login:
			// 登录
			code = codeEdit.getText().toString().trim();
			phone = phoneEdit.getText().toString().trim();
			// If either field is empty after trimming, the tap does nothing and shows no message.
			if(!phone.equals("") && !code.equals("")){
				LoginTask loginTask = new LoginTask();
				loginTask.setListener(taskListener);
				loginTask.execute();
			}
			break;
		case R.id.tv_go_login:
			Bundle b = new Bundle();
			b.putInt("type", 1);
			// onActivityResult closes this screen when that login screen returns 10000, the same
			// code this screen sets on its own success.
			startActivity(this, LoginActivity.class, b,10001);
			break;
		case R.id.tv_agreement:
			String url = "";
			// Falls back to an empty URL when there is no static data or it has no protocol URL.
			if(AppUtil.getStaticData(this) != null && AppUtil.getStaticData(this).getUser_protocol_url() != null){
				url = AppUtil.getStaticData(this).getUser_protocol_url()+"";
			}
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", getString(R.string.user_agreement));
			startActivity(this, WebViewActivity.class,bundle,10002);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10001 &&
				resultCode == 10000){
			finish();
		}
	}
	
	//验证码
	private void requestSmsCode(){
		phone = phoneEdit.getText().toString().trim();
		// The counter is reset on every request, even one that then fails validation.
		countdownSeconds = 60;
		if (ValidateUtil.isPhoneNumber(phone))
		{
			// The keyboard is hidden before the request so it does not cover the progress dialog.
			if (inputMethodManager.isActive())
			{
				inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			}
			SmsCodeTask smsTask = new SmsCodeTask();
			smsTask.setListener(taskListener);
			smsTask.execute();
		}
		else
		{
			showTipDialog("请填写正确的手机号");
		}
	}
	
	private class SmsCodeTask extends BaseTask{

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(FastLoginActivity.this);
			smsCodeResponse = api.getSmsCode(phone, smsType);
			return TaskResult.OK;
		}
	}
	
	//计时器
	final void startCountdown(){
		// The button stays unclickable until message 2. The first tick runs at once and then every
		// 1000 ms: tick one shows 59s, tick 60 shows 0s, and tick 61 resets the counter to 60 and
		// re-enables the button.
		getCodeButton.setClickable(false);
		countdownTimer = new Timer();
		countdownTask = new TimerTask(){
			
            @Override
            public void run(){
                if (countdownSeconds > 0){
                    countdownSeconds--;
                    handler.sendEmptyMessage(1);
                }
                else{
                    countdownSeconds = 60;
                    handler.sendEmptyMessage(2);
                }
            }
        };
        
        countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
	}
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so the timer's
	 * messages update the button on the UI thread. Messages 0 and 3 do nothing.
	 */
	Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    break;
                case 1:
                    getCodeButton.setText(countdownSeconds + "s后重试");
                    break;
                case 2:
                	getCodeButton.setClickable(true);
                	// Both the task and the Timer are cancelled, so the timer thread stops and a
                	// later startCountdown builds new ones.
                	countdownTask.cancel();
                	countdownTimer.cancel();
                    getCodeButton.setText(getResources().getString(R.string.login_getSMSCode));
                    break;
                case 3:
                	break;
            }
        }
    };
    
    //登录
    private class LoginTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(FastLoginActivity.this);
			userBean = api.quickLogin(phone, code);
			return TaskResult.OK;
		}
    }
    
	TaskListener taskListener = new TaskListener()
    {
		// Holds the progress dialog from the most recent onPreExecute. Each new task replaces it,
		// including the chained ImTokenTask.
		Dialog dialog;
        @Override
        public void onProgressUpdate(BaseTask task, Object... values)
        {

        }

        @Override
        public void onPreExecute(BaseTask task)
        {
        	dialog = task.showProgressDialog(FastLoginActivity.this);
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result)
        {
        	if (task instanceof SmsCodeTask)
            {
        		dismissDialog(dialog);
                // Success needs code 0 and a non-empty code in data. Any other reply only shows a
                // toast and does not start the countdown.
                if (smsCodeResponse == null || smsCodeResponse.getCode() != 0 || 
                smsCodeResponse.getData() == null || 
                smsCodeResponse.getData().getCode() == null || 
                smsCodeResponse.getData().getCode().equals(""))
                {
                    ToastUtil.show(FastLoginActivity.this, "提交失败,请重新提交");
                }
                else
                {
                	startCountdown();
                	ToastUtil.show(FastLoginActivity.this, "提交成功");
                }
            }
            else if (task instanceof ImTokenTask)
            {
            	dismissDialog(dialog);
            	if (imTokenResponse != null && imTokenResponse.getCode() == 0)
                {
            		// Only code 0 connects to chat. Other replies leave the screen open with no
            		// message.
            		connectRongIm(imTokenResponse.getData().getToken());
                }
            }
            else if (task instanceof LoginTask)
            {
            	dismissDialog(dialog);
            	// Non-zero codes fall through to a tip dialog. -30, any code not listed and a null
            	// userBean all show it with empty text.
            	String text = "";
            	if (userBean != null)
                {
                    if(userBean.getCode()==-30)
                    {
                    }
                    else if(userBean.getCode() == 10)
                    {
                        text = "手机号不合法";
                    }
                    else if(userBean.getCode() == 22)
                    {
                        text = "登录态过期,超过1小时";
                    }
                    else if(userBean.getCode() == 30)
                    {
                        text = "验证码错误";
                    }
                    else if (userBean.getCode() == 31)
                    {
                        text = "验证码过期";
                    }
                    else if (userBean.getCode() == 0)
                    {
                        // The token, user and login flag are saved before the broadcast and the
                        // chat-token request, which reads the stored user id.
                        AppUtil.setToken(FastLoginActivity.this, userBean.getLogin_encode());
                        AppUtil.saveUserInfo(FastLoginActivity.this, userBean);
                        AppUtil.setLogin(FastLoginActivity.this, true);
                        sendBroadcast(new Intent("isLogin"));
                        setResult(10000);
                        Toast.makeText(FastLoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        //获取聊天token
                    	appKey = AppUtil.getToken(FastLoginActivity.this);
                        ImTokenTask imTokenTask = new ImTokenTask();
                        imTokenTask.setListener(taskListener);
                        imTokenTask.execute();
                        // Returns early so the tip dialog below is skipped after a successful
                        // login.
                        return;
                    }
                }
            	showTipDialog(text);
            }
            else if (task instanceof ThirdPartyLoginTask)
            {
            	dismissDialog(dialog);
            	// A code-0 result also chains ImTokenTask. Any other result only dismisses the
            	// progress dialog.
            	if (thirdPartyResult != null && thirdPartyResult.getCode() == 0)
                {
                    //获取聊天token
                    ImTokenTask imTokenTask = new ImTokenTask();
                    imTokenTask.setListener(taskListener);
                    imTokenTask.execute();
                }
            }
        }

        @Override
        public void onCancelled(BaseTask task)
        {
        	dismissDialog(dialog);
        }
        
        private void dismissDialog(Dialog d){
    		if(d != null && d.isShowing() && !FastLoginActivity.this.isFinishing())
    			d.dismiss();
    	}
        
    };
    
    class ImTokenTask extends BaseTask
    {

        @Override
        protected TaskResult doInBackground(TaskParams... params)
        {
            MyssxfApi api = new MyssxfApi(FastLoginActivity.this);
            // The user id comes from AppUtils, so the user saved during login must already be
            // stored.
            imTokenResponse = api.getImToken(AppUtils.getUserId(FastLoginActivity.this));
            return TaskResult.OK;
        }

    }
	
    private class ThirdPartyLoginTask extends BaseTask{

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(FastLoginActivity.this);
			// Sends the user id, the registration id and deviceId, so deviceId must be set before
			// the task runs.
			thirdPartyResult = api.updatePushToken(AppUtils.getUserId(FastLoginActivity.this), AppUtils.getRegistrationId(FastLoginActivity.this), deviceId);
			return TaskResult.OK;
		}
	}
    
    /**
     * Sets deviceId and channel first because ThirdPartyLoginTask reads them on its background
     * thread.
     */
    final void loginWithThirdParty(){
    	appKey = AppUtil.getToken(this);
		 
    	deviceId = AppUtil.getDeviceId(this);
		channel = AppUtil.getChannel(this);
		
		ThirdPartyLoginTask thirdPartyTask = new ThirdPartyLoginTask();
		thirdPartyTask.setListener(taskListener);
		thirdPartyTask.execute();
	}
	final void showTipDialog(String msg){
		tipDialog = new Dialog(this);
		
		View outerview = inflater.inflate(R.layout.dialog_tips, null);
		tipDialog = DialogUtil.showTipsDialog(this, outerview, tipDialog);
		TextView tv = (TextView) outerview.findViewById(R.id.text);
		tv.setText(msg);
		Button okbtn = (Button) outerview.findViewById(R.id.sure_bth);
		okbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}
	
	Dialog tipDialog = null;
	protected LayoutInflater inflater;
	InputMethodManager inputMethodManager = null;
	String extra = "";
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "code", the key initData reads back on recreation.
		outState.putInt("code", loginType);
	}
	
	void connectRongIm(String token){
		try {
			// A connected client or an incorrect token both close the screen. An error closes it
			// with a toast only when the screen is not already finishing. If connect throws, the
			// trace is printed and the screen stays open.
			RongIM.connect(token, new RongIMClient.ConnectCallback(){
				@Override
				public void onTokenIncorrect() {
					overActivity();
				}

				@Override
				public void onSuccess(String userId) {
					overActivity();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					if(!FastLoginActivity.this.isFinishing()){
						ToastUtil.show(FastLoginActivity.this, getString(R.string.msg_rongim_error2));
						overActivity();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
