/*
 * Shows one member card passed in the "data" extra. It loads the card's details in a background
 * task, then shows the balance and keeps the business, category, card number, status and balance
 * for the button handlers. Buttons lead to booking, recharge, spending history or a settings
 * dialog. The settings dialog asks for a password, encodes it, and runs CardCheckTask, which calls
 * cardUnbind; the screen closes when that reply has status "0". Both tasks report to loadListener,
 * which tells them apart by type and reads the reply fields the tasks wrote.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCardDetialResponse;
import com.talrolio.data.GetCardListData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import common.DialogUtil;
import common.ToastUtil;

public class MemberCardDetialActivity extends BaseActivity implements
		OnClickListener {

	String TAG = "MemberCardDetialActivity";
	TextView spendingView, leftMoneyView;
	Button selectButton, rechargeButton;
	Titlebar titlebar;
	GetCardListData cardData;
	CardCheckTask balanceTask;
	BaseResponse checkResult;
	PasswordDialog passwordDialog;
	/**
	 * Written by CardDetailTask in the background and read after it finishes. It stays null until
	 * the first reply, which the recharge click checks for.
	 */
	GetCardDetialResponse detailResponse;
	String cardNo;
	int cardType, businessId, categoryId;
	String cardStatus;
	String payPassword = "";
	String userId = "";
	String mobilePhone = "";

	LayoutInflater inflater;

	/**
	 * Holds 0 until the details load, and is passed as-is to MyCreditUseActivity.
	 */
	float balance;

	Dialog settingDialog = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_member_card_detial;
	}

	@Override
	protected void findView() {

		titlebar = (Titlebar) getViewById(R.id.titlebar);

		spendingView = (TextView) getViewById(R.id.tv_spending_patterns);
		leftMoneyView = (TextView) getViewById(R.id.tv_left_money);
		selectButton = (Button) getViewById(R.id.btn_select);
		rechargeButton = (Button) getViewById(R.id.btn_recharge);

		spendingView.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

		EventTracker.track(this, "card_detail");

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		inflater = getLayoutInflater();

		// The "data" extra is required: without it the next lines throw a NullPointerException.
		cardData = (GetCardListData) getIntent().getSerializableExtra("data");
		userId = AppUtils.getUserId(this);
		mobilePhone = cardData.getCard_mobile_phone();
		cardNo = cardData.getCard_no();
		titlebar.setTitle(cardData.getName());
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		// The first detail request uses the card number from the list entry. The reply may later
		// replace cardNo.
		CardDetailTask task = new CardDetailTask();
		task.setListener(loadListener);
		task.execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;

		case R.id.btn_select: // 立即预订
			EventTracker.track(this, "card_detail_click_book");
			Bundle bundle2 = new Bundle();
			// businessId and categoryId are int fields, so before the details load they are sent
			// as "0".
			bundle2.putString("business_id", businessId + "");
			bundle2.putString("category_id", categoryId + "");
			startActivity(this, BusinessDetailActivity.class, bundle2, 0);
			break;

		case R.id.btn_recharge:
			EventTracker.track(this, "card_detail_click_recharge");
			GetCardDetialResponse rechargeResponse = detailResponse;
			// Recharge does nothing until a detail reply with data has arrived.
			if (rechargeResponse == null || rechargeResponse.getData() == null) {
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", rechargeResponse.getData());
			startActivity(this, MemberRechargeActivity.class, bundle, 10210);
			
			break;

		case R.id.tv_spending_patterns:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type", 2);
			bundle1.putFloat("balance", balance);
			bundle1.putString("card_no", cardNo);
			startActivity(this, MyCreditUseActivity.class, bundle1, 0);
			break;
		case R.id.tv_main_title_right: //设置
			EventTracker.track(this, "card_detail_click_set");
			showSettingDialog();
			break;
		}

	}

	TaskListener loadListener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {

		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {

			if (task instanceof CardDetailTask) {

				// A missing reply leaves the screen and the saved fields as they were.
				if (detailResponse == null || detailResponse.getData() == null) {
					return;
				}

				leftMoneyView
						.setText(PriceFormatter.format(detailResponse.getData()
								.getBalance())
								+ "");
				businessId = detailResponse.getData().getBusiness_id();
				balance = detailResponse.getData().getBalance();
				categoryId = detailResponse.getData().getCategory_id();
				cardNo = detailResponse.getData().getCard_no();
				cardStatus = String.valueOf(detailResponse.getData().getCard_status());
				// A status above 0 gives cardType 1, anything else 2.
				if (detailResponse.getData().getCard_status() > 0) {
					cardType = 1;
				} else {
					cardType = 2;
				}

			}
			// Handles the password check: it closes the prompt, shows the server message, and
			// leaves the screen only on status "0".
			if (task instanceof CardCheckTask && checkResult != null) {
				passwordDialog.dismiss();
				ToastUtil.show(MemberCardDetialActivity.this, checkResult.getMsg());
				if ("0".equals(checkResult.getStatus())) {
					finish();
				}
			}
		}

		@Override
		public void onCancelled(BaseTask task) {

		}

		public void onCancelled() {

		}

	};

	class CardDetailTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {

			MyssxfApi api = new MyssxfApi(MemberCardDetialActivity.this);
			detailResponse = api.getCardDetail(cardNo, userId, mobilePhone);

			return TaskResult.OK;
		}

	}

	/**
	 * Runs cardUnbind with a 1 or 0 flag taken from AppUtils.hasPayPassword.
	 */
	class CardCheckTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {

			MyssxfApi api = new MyssxfApi(MemberCardDetialActivity.this);
			// Reads cardNo as set by the latest detail reply and the typed pay password.
			checkResult = api.cardUnbind(AppUtils.getUserId(MemberCardDetialActivity.this),
					cardNo, payPassword, AppUtils.hasPayPassword(MemberCardDetialActivity.this) ? 1 : 0);

			return TaskResult.OK;

		}

	}

	/**
	 * The view with id tv_unlock opens the password prompt, and the view with id cancle closes the
	 * settings dialog.
	 */
	private void showSettingDialog() {
		settingDialog = new Dialog(this);
		View view = inflater.inflate(R.layout.dialog_menber_detial_setting, null);
		settingDialog = DialogUtil.showDialog(this, view, settingDialog, true);

		TextView tv_unlock = (TextView) view.findViewById(R.id.cancle);
		TextView tv_lock = (TextView) view.findViewById(R.id.tv_unlock);
		tv_lock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordDialog = new PasswordDialog(MemberCardDetialActivity.this);
				passwordDialog.setTitle("请输入密码");
				passwordDialog
				.setOnConfirmListener(new PasswordDialog.OnConfirmPasswordListener() {

					@Override
					public void onConfirm(String mDialogPwd) {
						EventTracker.track(MemberCardDetialActivity.this, "card_detail_lock_yes");
						// The entry is encoded into payPassword before the task starts, because
						// the task reads that field.
						payPassword = PriceFormatter.encodePassword(mDialogPwd);
						balanceTask = new CardCheckTask();
						balanceTask.setListener(loadListener);
						balanceTask.execute();
					}

				});
			}
		});
		tv_unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.track(MemberCardDetialActivity.this, "card_detail_unlock_no");
				settingDialog.dismiss();
			}
		});
	}

	/**
	 * Its confirm handler does not assign payPassword, so the check sends the last encoded entry,
	 * or the initial empty string.
	 */
	final void showPasswordDialog() {
		passwordDialog = new PasswordDialog(this);
		passwordDialog.setTitle("请输入密码");
		passwordDialog.setOnConfirmListener(new PasswordDialog.OnConfirmPasswordListener() {

			@Override
			public void onConfirm(String mDialogPwd) {
				EventTracker.track(MemberCardDetialActivity.this, "card_detail_lock_yes");
				balanceTask = new CardCheckTask();
				balanceTask.setListener(loadListener);
				balanceTask.execute();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returned activity reloads the details, whatever its request or result code.
		CardDetailTask task = new CardDetailTask();
		task.setListener(loadListener);
		task.execute();
	}
}
