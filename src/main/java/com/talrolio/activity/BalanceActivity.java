/*
 * Shows the user's balance and lets them recharge, open the record list or the help page, and
 * manage the pay password from a title-bar menu. Three background tasks each store their reply in
 * a field and report to the single taskCallback, which picks the field by the task's class: the
 * balance query run at start, the recharge, and setting a pay password. A successful recharge
 * starts a new instance of this screen, with the amount in its extras, and finishes the current
 * one, so the balance is queried again.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.RechargeDebitCardResponse;
import com.talrolio.data.UserBalanceResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.PasswordListener;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;
import base.BaseResponse;

/**
 * @Description:余额
 */
public class BalanceActivity extends BaseActivity implements OnClickListener {
	private Titlebar titlebar;
	private Button chargeButton;
	private TextView typeText;
	private TextView helpText;
	private TextView recordText;
	Dialog menuDialog;
	TextView amountText;
	EditText passwordEdit;
	PasswordDialog passwordDialog;
	int passwordRetry;
	/**
	 * Replies written by the tasks in doInBackground and read in taskCallback.
	 */
	RechargeDebitCardResponse rechargeResponse;
	UserBalanceResponse balanceResponse;
	/**
	 * Kept so that a charge tap made while this task is still running is ignored.
	 */
	RechargeTask rechargeTask;
	BaseResponse payPasswordResult;
	String recordInfo;
	String rechargeInfo;
    InputMethodManager imm = null;

	View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected int setLayout() {
		return R.layout.activity_balance;
	}

	@Override
	protected void findView() {
		amountText = getViewById(R.id.tv_amount);
		helpText = getViewById(R.id.tv_help);
		recordText = getViewById(R.id.tv_record);
		titlebar = getViewById(R.id.titlebar);
		typeText = getViewById(R.id.tv_type);
		passwordEdit = getViewById(R.id.et_psw);
		chargeButton = getViewById(R.id.btn_charge);
		// Used to hide the soft keyboard when the input is touched and before a recharge.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The icon is a square a quarter of the screen width on each side, so a 1080 px wide
		// screen gives 270x270; it is drawn above the type text.
		Drawable drawable = getResources().getDrawable(
				R.drawable.mywallet_balance);
		int width = AppUtils.getScreenWidth(this);
		drawable.setBounds(0, 0, width / 4, width / 4);
		typeText.setCompoundDrawables(null, drawable, null, null);
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		helpText.setOnClickListener(this);
		recordText.setOnClickListener(this);
		chargeButton.setOnClickListener(this);
		// Returning false lets the edit text still handle the touch after the keyboard is hidden.
		passwordEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0); 
					}
				
				return false;
			}
		});

		// The balance is queried each time the activity is created.
		QueryBalanceTask task = new QueryBalanceTask();
		task.setListener(taskCallback);
		task.execute();

	}

	/**
	 * One callback serves three tasks; each task's own response is handled.
	 */
	TaskListener taskCallback = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
			showProgressBar();
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			dismissProgessBar();
			if (result != TaskResult.OK) {
				Toast.makeText(BalanceActivity.this, "请求失败,请重试", 0).show();
				return;
			}
			String resultCode = "";
			String resultMessage = "";
			if (task instanceof QueryBalanceTask && balanceResponse != null) {
				resultCode = balanceResponse.getResultCode();
				resultMessage = balanceResponse.getResultMessage();

				// The balance text changes only on code "0"; other codes fall through to the
				// toast.
				if (resultCode.equals("0")) {
					amountText.setText(AppUtils.formatBalance(balanceResponse.getData()
							.getAmount()));
				}

			} else if (task instanceof RechargeTask && rechargeResponse != null) {
				resultCode = rechargeResponse.getResultCode();
				resultMessage = rechargeResponse.getResultMessage();
				// Success opens a new BalanceActivity with the amount and finishes this one,
				// instead of refreshing the balance in place.
				if (resultCode.equals("0")) {
					Bundle bundle = new Bundle();
					bundle.putString("amount", rechargeAmount);
					AppUtils
							.startActivity(BalanceActivity.this,
									BalanceActivity.class, bundle, 0);
					finish();
					return;
				}
			} else if (task instanceof BindPayPasswordTask && payPasswordResult != null) {
				resultCode = payPasswordResult.getResultCode();
				resultMessage = payPasswordResult.getResultMessage();
				if (resultCode.equals("0")) {
					Toast.makeText(BalanceActivity.this, "设置支付密码成功", 0).show();
					// Records that a pay password now exists, so the menu later offers the change
					// and forgot options.
					AppUtils.onPayPasswordSet(BalanceActivity.this);
					passwordDialog.onCancel();

					return;
				}
			}

			Toast.makeText(BalanceActivity.this,
					resultMessage + "(" + resultCode + ")", 0).show();

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_help://帮助
			Bundle bundle = new Bundle();
			// Help opens a web page at the user money rule URL, or with an empty URL when no
			// static data is stored.
			if(AppUtils.getStaticData(this)!=null)
				bundle.putString("url", AppUtils.getStaticData(this).getUser_money_rule_url());
			else
				bundle.putString("url", "");
			bundle.putString("title", "余额说明");
			startActivity(this, WebViewActivity.class, bundle, 0);
			EventTracker.onEvent(this, "click_balance_explanation");
			break;
		case R.id.tv_record://明细
			Bundle bundle1 = new Bundle();
			// Opens MyCreditUseActivity with type 0 in its extras.
			bundle1.putInt("type", 0);
			startActivity(this, MyCreditUseActivity.class, bundle1, 0);
			EventTracker.onEvent(this, "click_balance_record");
			break;
		case R.id.btn_charge:
			
			EventTracker.onEvent(this, "click_balance_charge");
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0); 
			}
			
			// Empty input stops here with a prompt toast.
			rechargeAmount = passwordEdit.getText().toString().trim();
			if (rechargeAmount.equals("")) {
				Toast.makeText(this, getString(R.string.input_balance), 0)
						.show();
				return;
			}
			try {

				// The amount goes through encodePassword before sending; if that throws, the plain
				// text is kept.
				rechargeAmount = PriceFormatter.encodePassword(rechargeAmount);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A tap made while the previous recharge is still running is ignored.
			if (rechargeTask != null
					&& rechargeTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			rechargeTask = new RechargeTask();
			rechargeTask.setListener(taskCallback);
			rechargeTask.execute();//充值
			retryFlag = false;
			break;
		// The title bar ids arrive here because the titlebar's left and right listeners were set
		// to this activity.
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right://支付密码
			showWalletMenu();
			EventTracker.onEvent(this, "click_balance_pay_password");
			break;
		}
	}

	String rechargeAmount = "";
	boolean retryFlag = false;

	class RechargeTask extends BaseTask {

		private RechargeTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(BalanceActivity.this);
			rechargeResponse = api.rechargeDebitCard(AppUtils.getUserToken(BalanceActivity.this),
					rechargeAmount);
			return TaskResult.OK;

		}
	}

	/**
	 * Builds the menu dialog. Without a stored pay password the change row is hidden and the last
	 * row offers to set one; otherwise that row offers the forgot flow. Any row click, cancel
	 * included, dismisses the dialog.
	 */
	private void showWalletMenu() {
		menuDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_wallet_menu,
				null);
		menuDialog = DialogUtil.buildDialog(this, view, menuDialog, true);
		TextView cancelText = (TextView) view.findViewById(R.id.tv_cancel);
		TextView changedText = (TextView) view.findViewById(R.id.tv_changed);
		TextView forgetText = (TextView) view.findViewById(R.id.tv_forget);
		if (!AppUtils.hasPayPassword(this)) {
			changedText.setVisibility(View.GONE);
			forgetText.setText("设置支付密码");
		} else {
			forgetText.setText("忘记支付密码");
		}

		android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:

					break;
				case R.id.tv_changed://修改密码
					AppUtils.startActivity(BalanceActivity.this,
							ChangedPayPasswordActivity.class);
					break;
				case R.id.tv_forget:
					// The stored state is checked again at click time. It chooses between the
					// in-place password dialog and ForgetPayPasswordActivity opened with type 1.
					if (!AppUtils.hasPayPassword(BalanceActivity.this)) {
						showPasswordInput();// 设置支付密码
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						AppUtils.startActivity(BalanceActivity.this,
								ForgetPayPasswordActivity.class, bundle);
					}
					break;
				}
				menuDialog.dismiss();
				menuDialog = null;
			}
		};

		cancelText.setOnClickListener(clickListener);
		changedText.setOnClickListener(clickListener);
		forgetText.setOnClickListener(clickListener);

	}

	/**
	 * Resets the retry count and opens a password dialog. Each entry starts a BindPayPasswordTask,
	 * and taskCallback closes the dialog on success.
	 */
	final void showPasswordInput() {
		passwordRetry = 0;

		passwordDialog = new PasswordDialog(this);
		passwordDialog.setMessage("请输入密码");
		passwordDialog.setOnPasswordListener(new PasswordListener() {
			public void onPasswordEntered(String pwd) {

				BindPayPasswordTask task = new BindPayPasswordTask();
				task.setPassword(pwd);
				task.setListener(taskCallback);
				task.execute();
			}

			public void onCancel() {

			}
		});
	}

	/**
	 * Holds its own encoded password; if encoding throws, the field stays null.
	 */
	class BindPayPasswordTask extends BaseTask {
		private String password;

		public void setPassword(String password) {
			try {
				this.password = PriceFormatter.encodePassword(password);

			} catch (Exception ex) {

			}

		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(BalanceActivity.this);
			payPasswordResult = mApi.setPayPassword(
					AppUtils.getUserToken(BalanceActivity.this),
					password);
			return TaskResult.OK;
		}
	}

	/**
	 * Fetches the balance with the user token into balanceResponse.
	 */
	class QueryBalanceTask extends BaseTask {

		private QueryBalanceTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(BalanceActivity.this);
			balanceResponse = api.getUserBalance(AppUtils.getUserToken(BalanceActivity.this));

			return TaskResult.OK;

		}
	}

}
