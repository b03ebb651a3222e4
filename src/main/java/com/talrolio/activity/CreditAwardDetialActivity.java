/*
 * Shows one gift passed in under the intent extra "data" and lets the user redeem it for credits.
 * initData sizes the picture and reads the token, the credit-rule URL from static data, the gift
 * and the user's credit balance. showGiftDetail then fills the views. Tapping submit checks the
 * phone number (only for type "3" gifts) and compares the balance with the gift's price, then
 * opens either a confirm dialog or a shortage dialog. Confirming runs ExchangeTask, which stores
 * its reply in exchangeResponse. The shared TaskListener reads that reply, lowers and saves the
 * stored credit, and shows the success dialog.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetGiftListDataGift;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtil;
import com.talrolio.util.ValidateUtil;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import base.BaseResponse;
import common.DialogUtil;
import common.ImageOptions;
import common.ToastUtil;

/**
 * 奖品兑换
 */
public class CreditAwardDetialActivity extends BaseActivity implements OnClickListener{

	ImageView picImage;
	TextView titleText,discountText,creditText,explainText;
	EditText phoneEdit;
	GetGiftListDataGift gift;
	Titlebar titlebar;
	Button submitButton;
	
	LayoutInflater inflater;
	
	String token = "",giftId = "",
			userKey = "",extraNote = "",creditRuleUrl = "",
			phone = "";//手机号码
	
	/**
	 * Cached balance from the stored user info: compared with the gift price before any exchange
	 * and lowered locally after a successful one. It stays 0 when no user info is stored.
	 */
	int credit = 0;
	
	/**
	 * Written by ExchangeTask on the background thread and read only in taskListener.onPostExecute
	 * after the task ends.
	 */
	BaseResponse exchangeResponse;
	
	GetStaticData staticData;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_credit_award_detial;
	}

	@Override
	protected void findView() {
		
		titlebar = getViewById(R.id.titlebar);
		picImage = getViewById(R.id.img_pic);
		titleText = getViewById(R.id.tv_title);
		discountText = getViewById(R.id.tv_discount);
		creditText = getViewById(R.id.tv_credit);
		explainText = getViewById(R.id.tv_explain);
		submitButton = getViewById(R.id.btn_submit);
		phoneEdit = getViewById(R.id.et_phone);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		LayoutParams params = picImage.getLayoutParams();
		params.width = AppUtil.getScreenWidth(this);
		// Multiplication runs before integer division, so a 1080 px wide screen gives 4320 / 7 =
		// 617 px high.
		params.height = params.width * 4/7;
		picImage.setLayoutParams(params);
		submitButton.setOnClickListener(this);
		
		titlebar.setLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		inflater = getLayoutInflater();
		token = AppUtil.getToken(this);
		
		//获取静态数据，里面有积分规则地址
		staticData = AppUtil.getStaticData(this);
		if(staticData != null){
			creditRuleUrl = staticData.getCredit_rule_url();
		}
		// Without a gift the views stay unfilled and onClick does nothing, because it checks gift
		// before acting.
		gift = (GetGiftListDataGift) getIntent().getSerializableExtra("data");
		if (gift != null) {
			showGiftDetail();
		}
		// Token and credit are set only when user info exists, so with no stored user every gift
		// costing more than 0 leads to the shortage dialog.
		if(AppUtil.getUserInfo(this) != null){
			token = AppUtil.getToken(this);
			credit = AppUtil.getUserInfo(this).getCredit();
		}
	}
	
	private void showGiftDetail(){
		
		//类型3:话费，需要填写手机号
		if (gift.getType().equals("3")) {
			phoneEdit.setVisibility(View.VISIBLE);
		}else {
			phoneEdit.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(gift.getImages_url(), 
				picImage, ImageOptions.getDefaultOptions());
		titleText.setText(gift.getName());
		
		//价格
		if(gift.getCredit() > 0){
			discountText.setText(gift.getCredit()+"积分");
		}else if (gift.getOriginal_credit() > 0) {
			discountText.setText(gift.getOriginal_credit()+"积分");
		}else {
			discountText.setVisibility(View.INVISIBLE);
		}
		
		//原价
		if(gift.getOriginal_credit() > 0){
			// The span covers the whole string, from 0 to its length, so the entire original price
			// is struck through.
			SpannableString spanText = new SpannableString(
					gift.getOriginal_credit()+"积分");
			spanText.setSpan(new StrikethroughSpan(), 0, spanText.length(), 
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
			creditText.setText(spanText);
		}else {
			creditText.setVisibility(View.INVISIBLE);
		}
		// The paint strike flag is set in both branches, including when creditText has just been
		// hidden.
		creditText.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG); 
		explainText.setText(gift.getDescription());
		// ExchangeTask sends this id, so it must be set before the submit button is tapped.
		giftId = gift.getGift_id();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (gift != null) {
				// The confirm dialog shows this text, so it is built before either branch can open
				// that dialog.
				exchangeTip = "兑换需要花费"+gift.getCredit()+"个积分";
				if (gift.getType().equals("3")) {//话费
					if (ValidateUtil.isPhoneNumber(phoneEdit.getText().toString())) {
						phone = phoneEdit.getText().toString();
						// The phone number is stored only after it passes validation. For example,
						// a balance of 300 against a 500-credit gift opens the shortage dialog
						// instead of the confirm dialog.
						if(credit >= gift.getCredit()){
							showExchangeConfirmDialog();
						}else {
							showPointsDialog("您的积分不足");
						}
					}else {
						ToastUtil.show(this, "请填写正确的手机号");
					}
				}else {
					if(credit >= gift.getCredit()){
						showExchangeConfirmDialog();
					}else {
						showPointsDialog("您的积分不足");
					}
				}
			}
			break;
		}
	}
	
	Dialog exchangeDialog = null,tipDialog = null,successDialog = null;
	String exchangeTip;
	private void showExchangeConfirmDialog(){
		// DialogUtil.showDialog returns the dialog it shows, and that return value replaces the
		// field, so the dismiss calls below act on the displayed dialog.
		exchangeDialog = new Dialog(this);
		View outerview = inflater.inflate(R.layout.dialog_exit, null);
		exchangeDialog = DialogUtil.showDialog(this, outerview, exchangeDialog,true);
		TextView tv = (TextView) outerview.findViewById(R.id.text);
		Button cancleBtn = (Button) outerview.findViewById(R.id.cancle_bth);
		Button okBtn = (Button) outerview.findViewById(R.id.sure_bth);
		tv.setText(exchangeTip);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//兑换
				ExchangeTask exchangeTask = new ExchangeTask();
				exchangeTask.setListener(taskListener);
				exchangeTask.execute();
				exchangeDialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exchangeDialog.dismiss();
			}
		});
	}
	
	class ExchangeTask extends BaseTask{

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(CreditAwardDetialActivity.this);
			// The reply is stored in the field and the task always returns OK, so onPostExecute
			// decides success from exchangeResponse alone.
			exchangeResponse = api.convertGift(token, userKey, giftId, "0", phone);
			return TaskResult.OK;
		}
		
	}
	
	TaskListener taskListener = new TaskListener(){

		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {
		}

		@Override
		public void onPreExecute(BaseTask task) {
			task.showProgressDialog(CreditAwardDetialActivity.this);
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			task.dismissProgressDialog();
			if (task instanceof ExchangeTask) {
				if (exchangeResponse != null) {
					// A null reply only dismisses the progress dialog. Code 0 is success and any
					// other code shows the server message as a toast.
					if (exchangeResponse.getCode() == 0) {
						//兑换成功积分减少
						credit = credit - gift.getCredit();
						// The stored UserBean is updated and saved again so other screens reading
						// user info see the new balance.
						UserBean user = AppUtil.getUserInfo(CreditAwardDetialActivity.this);
						user.setCredit(credit);
						AppUtil.saveUserInfo(CreditAwardDetialActivity.this, user);
						showExchangeSuccessDialog(exchangeResponse.getMsg());
					}else {
						ToastUtil.show(CreditAwardDetialActivity.this,exchangeResponse.getMsg());
					}
				}
			}
		}

		@Override
		public void onCancelled(BaseTask task) {
		}
		
	};
	
	
	/**
	 * Reuses the exit-dialog layout and relabels its two buttons: one closes, the other opens the
	 * credit rules page.
	 */
	private void showPointsDialog(String msg){
		tipDialog = new Dialog(this);
		View outerview = inflater.inflate(R.layout.dialog_exit, null);
		tipDialog = DialogUtil.showDialog(this, outerview, tipDialog,false);
		TextView tv = (TextView) outerview.findViewById(R.id.text);
		tv.setText(msg);
		Button exitBtn = (Button) outerview.findViewById(R.id.sure_bth);
		Button cancleBtn = (Button) outerview.findViewById(R.id.cancle_bth);
		exitBtn.setTextColor(getResources().getColor(R.color.title_color));
		cancleBtn.setTextColor(getResources().getColor(R.color.title_color));
		exitBtn.setText("如何获取积分");
		cancleBtn.setText("知道了");
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		exitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// creditRuleUrl stays "" when no static data was stored.
				b.putString("url", creditRuleUrl);
				b.putString("title", "赚取积分");
				startActivity(CreditAwardDetialActivity.this, WebViewActivity.class, b);
				tipDialog.dismiss();
			}
		});
	}
	
	/**
	 * The extraNote parameter carries the server message and is shown as the second line of the
	 * dialog.
	 */
	final void showExchangeSuccessDialog(String extraNote){
		successDialog = new Dialog(this);
		View outerview = inflater.inflate(R.layout.dialog_exit, null);
		successDialog = DialogUtil.showDialog(this, outerview, successDialog,true);
		TextView tv = (TextView) outerview.findViewById(R.id.text);
		TextView tv2 = (TextView) outerview.findViewById(R.id.text2);
		Button cancleBtn = (Button) outerview.findViewById(R.id.cancle_bth);
		Button okBtn = (Button) outerview.findViewById(R.id.sure_bth);
		//兑换成功，显示附加说明
		tv2.setVisibility(View.VISIBLE);
		tv.setText("兑换成功！");
		tv2.setText(extraNote);
		cancleBtn.setText("继续兑换");
		okBtn.setText("查看兑换记录");
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
				Bundle b = new Bundle();
				// Opens the credit-use screen with the exchange flag set and type 1, then closes
				// this screen. "继续兑换" only closes the dialog and leaves the user here.
				b.putBoolean("exchange", true);
				b.putInt("type", 1);
				startActivity(CreditAwardDetialActivity.this, MyCreditUseActivity.class, b);
				finish();
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				successDialog.dismiss();
			}
		});
	}
	
}
