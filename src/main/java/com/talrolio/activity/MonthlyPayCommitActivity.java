/*
 * Runs the checkout screen for a monthly card. It asks the server to confirm the order, shows the
 * name, unit price, quantity, total and discount activities, and lets the user apply either one
 * activity or one coupon before submitting. findView binds the views and resets the amounts, and
 * initData reads the bound phone, shows loading and starts the confirm request. requestSuccese
 * tells the two responses apart by comparing the returned status with the stored request ids.
 * activitySelected and couponSelected are never both true, and refreshPrice works out the pay
 * amount from whichever one is set.
 */
package com.talrolio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.ActivityBean;
import com.talrolio.data.AddMonCardOrderResponse;
import com.talrolio.data.ConfirmOrderResponse;
import com.talrolio.data.CountResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.talrolio.widget.ActDialog;
import com.talrolio.widget.BuyNumberDialog;
import com.talrolio.widget.TipDialog;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import network.RequestParams;
import common.ToastUtil;

/**
 * 月卡付款
 */
public class MonthlyPayCommitActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected int setLayout() {
		return R.layout.activity_monthly_pay_commit;
	}

	/** 空页面布局 */
	EmptyLayout emptyLayout;

	/**
	 * Wrapped by emptyLayout, which swaps it for loading or error views until a confirm response
	 * succeeds.
	 */
	ReboundScrollView scrollView;

	/** 购买月卡的商品的IDS */
	String goodsIds = "";
	/** 商品数量 */
	int goodsNumber = 1;

	String userId = "";

	/** 城市ID */
	String cityId = "";

	/** 是否绑定了手机号码 */
	private boolean hasPhone = false;

	/** 选中的代金卷ID */
	private String couponId = "";

	/** 选中代金卷的限定最低金额 */
	float couponLimitAmount = 0;

	/** 用户手机号码 */
	String phone = "";

	boolean isLoading = false;

	boolean needReselect = false;

	/** 总金额 */
	private float totalAmount = 0.0f;

	/** 活动优惠的金额 */
	private float activityAmount = 0.0f;

	/** 券优惠的金额 */
	private float couponAmount = 0.0f;

	/** 订单金额 */
	private float orderAmount = 0.0f;

	/** 支付金额 */
	private float payAmount = 0.0f;

	/** 是否选了活动 */
	boolean activitySelected = false;

	/** 是否选了代金券 */
	boolean couponSelected = false;

	/** 确认订单请求的RequestId */
	private String confirmRequestId = "";

	/** 提交订单请求的RequestId */
	private String addOrderRequestId = "";

	String remark = "";
	String memo = "";

	/** 活动列表 */
	List<ActivityBean> activityList = new ArrayList<ActivityBean>();

	/** 选中活动的ID */
	String actId = "";
	/** 邀请码 */
	String inviteCode = "";
	private String pendingInviteCode = "";

	/** 购买数量对话框 */
	BuyNumberDialog numberDialog;

	/** 活动选择对话框 */
	ActDialog actDialog;

	/** 提示对话框 */
	TipDialog tipDialog;
	/**
	 * Its left and right clicks are routed to onClick as tv_main_title_left and
	 * tv_main_title_right.
	 */
	Titlebar titlebar;

	/**
	 * Assigns every view and emptyLayout that initData and the click handlers later use.
	 */
	@Override
	protected void findView() {
		inflater = getLayoutInflater();
		// Falls back to an empty CountResponse so the field is not left null.
		countResponse = AppUtils.getCountResponse(this);
		if (countResponse == null)
			countResponse = new CountResponse();

		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		couponCancelButton = (Button) getViewById(R.id.coupon_cancle_btn);
		couponContainer = (LinearLayout) getViewById(R.id.ll_coupon_ll);
		selectActLayout = (RelativeLayout) getViewById(R.id.rlt_select_act);

		couponLayout = (RelativeLayout) getViewById(R.id.coupon_layout);
		couponText = (TextView) getViewById(R.id.tv_coupon);
		cutText = (TextView) getViewById(R.id.tv_cut);
		cutTipsText = (TextView) getViewById(R.id.tv_cut_tips);
		activityText = (TextView) getViewById(R.id.tv_activity);

		countText = (TextView) getViewById(R.id.tv_count);
		totalPriceText = (TextView) getViewById(R.id.tv_total_price);
		minusLayout = (LinearLayout) getViewById(R.id.btn_jian);
		addLayout = (LinearLayout) getViewById(R.id.btn_add);
		submitButton = (Button) getViewById(R.id.btn_sumit);
		phoneText = (TextView) getViewById(R.id.tv_phone_num);
		singlePriceText = (TextView) getViewById(R.id.tv_single_price);
		numText = (TextView) getViewById(R.id.et_num);

		packageNameText = (TextView) getViewById(R.id.tv_package_name);

		titlebar = (Titlebar) getViewById(R.id.titlebar);

		userId = AppUtils.getUserId(MonthlyPayCommitActivity.this);

		// The refresh button resets all amounts before re-requesting, so a retry rebuilds prices
		// only from the new response.
		emptyLayout = new EmptyLayout(this, scrollView);
		emptyLayout.setRefreshButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				resetAmounts();
				requestConfirmOrder();
			}
		});

		/** 重置金额 */
		resetAmounts();

		// Stays "" when there is no current city, and a null city id is also turned into "", so
		// submitOrder never puts null into city_id.
		if (AppUtils.getCurrentCity(MonthlyPayCommitActivity.this) != null) {
			cityId = AppUtils.getCurrentCity(MonthlyPayCommitActivity.this)
					.getCity_id();
			if (cityId == null)
				cityId = "";
		}
	}

	/**
	 * 重置金额
	 */
	private void resetAmounts() {
		// Also zeroes couponAmount, so the next confirm response takes the no-coupon branch and
		// re-applies the server's recommended act_id.
		totalAmount = 0.0f;
		activityAmount = 0.0f;
		couponAmount = 0.0f;
		orderAmount = 0.0f;
		payAmount = 0.0f;
		activitySelected = false;
		couponSelected = false;
	}

	/** 活动选择的广播器 */
	SelectActReceiver selectActReceiver = null;
	/**
	 * Closes this screen when a "PaySuccess" broadcast arrives.
	 */
	PaySuccessReceiver paySuccessReceiver = null;

	/** 所选活动不可用的标志 */
	boolean needRefresh = false;

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Only created here; onResume registers them and onDestroy unregisters them.
		selectActReceiver = new SelectActReceiver();
		paySuccessReceiver = new PaySuccessReceiver();

		// hasPhone gates submission in onClick; the same check runs again when request 10001
		// returns.
		if (AppUtils.getUserInfo(MonthlyPayCommitActivity.this) == null
				|| AppUtils.getUserInfo(MonthlyPayCommitActivity.this).getPhone() == null
				|| AppUtils.getUserInfo(MonthlyPayCommitActivity.this).getPhone()
						.equals("")) {
			phoneText.setText("您还没有绑定手机号码");
			hasPhone = false;
		} else {
			phone = AppUtils.getUserInfo(MonthlyPayCommitActivity.this).getPhone();
			phoneText.setText("您的手机号码：" + phone);
			hasPhone = true;
		}

		emptyLayout.showLoading();
		requestConfirmOrder();

		minusLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		numText.setOnClickListener(this);

		selectActLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		couponCancelButton.setOnClickListener(this);

		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);

		/** 提示对话框 */
		tipDialog = new TipDialog(MonthlyPayCommitActivity.this);
		// Pressing OK clears needRefresh, which was set when the server rejected the chosen
		// activity.
		tipDialog.setOnOkListener(new TipDialog.OnOkListener() {

			@Override
			public void onOK() {
				needRefresh = false;
				tipDialog.dismiss();
			}
		});

		payTipDialog = new TipDialog(MonthlyPayCommitActivity.this);
		actDialog = new ActDialog(MonthlyPayCommitActivity.this);
		// Reuses SelectActReceiver's logic directly rather than broadcasting. If the bean is not
		// in activityList, indexOf gives -1 and the receiver ignores it.
		actDialog.setOnItemListener(new ActDialog.ItemSelectListener() {

			@Override
			public void onItemSelected(ActivityBean activity) {
				/** 选中活动：与邀请码选中的活动一样换算金额 */
				selectActReceiver.onReceive(MonthlyPayCommitActivity.this, new Intent().putExtra("pi", activityList.indexOf(activity))
						.putExtra("invite_code", activity.getInviteCode()));
			}
		});
		// The same 12 is the value at which updateNumberButtons changes the add button's
		// background, and "5" matches the order_type sent with the coupon screen and the order.
		numberDialog = new BuyNumberDialog(MonthlyPayCommitActivity.this,
				12, "5");
		// A new quantity drops any chosen coupon both in the UI and in couponId, then re-requests
		// confirmation so totals and activities come from the server for that quantity.
		numberDialog.setOnFinishListener(new BuyNumberDialog.OnFinishListener() {

			@Override
			public void onFinish(int number) {
				goodsNumber = number;

				couponId = "";
				couponText.setText("");
				couponContainer.setVisibility(View.VISIBLE);
				couponCancelButton.setVisibility(View.GONE);

				needReselect = true;

				/** 重置金额 */
				resetAmounts();
				requestConfirmOrder();
			}
		});
	}

	CountResponse countResponse;
	private LinearLayout minusLayout, addLayout;
	private TextView packageNameText;
	ProgressDialog progressDialog;
	LayoutInflater inflater;
	private Button submitButton;
	private LinearLayout couponContainer;
	private TextView numText, phoneText, singlePriceText, totalPriceText, countText;
	TextView cutText, activityText, cutTipsText;
	private Button couponCancelButton;
	RelativeLayout couponLayout, selectActLayout;
	private TextView couponText;

	@Override
	public void onBackPressed() {
		// Uses the same result code as the title bar back button and the return from a completed
		// payment.
		setResult(10041);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			setResult(10041);
			finish();
			break;
		case R.id.btn_jian:
		// The minus, number and plus controls do not step the count; all of them open the number
		// dialog seeded with the current quantity.
		case R.id.et_num:
		case R.id.btn_add:
			/** 购买月卡，显示数量对话框 */
			numberDialog.setNumber(goodsNumber);
			numberDialog.show();
			break;
		case R.id.rlt_select_act:
			/** 选择活动 */
			actDialog.UpdateData(activityList);
			actDialog.show();
			break;

		// Passes the current total and order type to the wallet screen; its result comes back
		// under request code 10010 in onActivityResult.
		case R.id.coupon_layout:
			Bundle bundle = new Bundle();
			bundle.putInt("sort", 1);
			bundle.putFloat("amount", totalAmount);
			bundle.putString("order_type", "5");
			startActivity(MonthlyPayCommitActivity.this,
					MyWalletActivity.class, bundle, 10010);
			EventTracker.onEvent(MonthlyPayCommitActivity.this,
					"month_buy_club_click_coupon");
			break;
		// Only the coupon is cleared. activitySelected was already set false when the coupon was
		// picked, so the price falls back to the plain total: total 100 with coupon 10 shows 90,
		// and after cancel it shows 100.
		case R.id.coupon_cancle_btn:
			couponCancelButton.setVisibility(View.GONE);
			couponContainer.setVisibility(View.VISIBLE);
			couponText.setText("");
			couponId = "";
			couponAmount = 0.0f;
			couponSelected = false;
			refreshPrice();
			break;
		case R.id.btn_sumit:
			EventTracker.onEvent(MonthlyPayCommitActivity.this,
					"month_buy_club_click_pay");
			if (hasPhone)
				submitOrder();
			else {
				payTipDialog.setMessage("为了您的账户安全，请先绑定手机号再提交订单!");
				payTipDialog.show();
			}
			break;
		case R.id.tv_main_title_right:
			String jumUrl = AppUtils.getSystemConfig(
					MonthlyPayCommitActivity.this)
					.getMoncard_help_url();
			Bundle b = new Bundle();
			b.putString("url", jumUrl);
			b.putString("title", "帮助");
			startActivity(MonthlyPayCommitActivity.this,
					WebViewActivity.class, b, 0);
			EventTracker.onEvent(MonthlyPayCommitActivity.this,
					"month_buy_club_click_know_more");
			break;
		default:
			break;
		}
	}

	/** 提交订单返回的结果 */
	private AddMonCardOrderResponse addOrderResponse;

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The dialog is shown inside try so that a failure to show it does not stop the request
		// from being sent.
		try {
			progressDialog = ProgressDialog.show(this, "正在提交订单",
					"请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception ex) {
		}

		// Picking a coupon clears actId and picking an activity clears couponId, so usually only
		// one of the two is non-empty here.
		RequestParams params = new RequestParams();
		params.put("action", "add_mon_card_order");
		params.put("user_id", userId);
		params.put("phone", phone);
		params.put("order_type", "5");// 5代表月卡
		params.put("goods_number", new StringBuilder(String
				.valueOf(goodsNumber)).toString());
		params.put("act_id", actId);
		params.put("invite_code", inviteCode);
		params.put("coupon_id", couponId);
		params.put("city_id", cityId);
		params.setUrl(ApiConfig.SERVER_URL);
		// The returned id is what requestSuccese matches to recognise this order response.
		addOrderRequestId = requestDate(params, AddMonCardOrderResponse.class);
	}

	/**
	 * 请求确认订单
	 */
	final void requestConfirmOrder() {
		// Each call overwrites confirmRequestId, so only a response whose status equals the latest
		// id is handled as a confirm result.
		RequestParams params = new RequestParams();
		params.put("action", "mon_card_confirm_order");
		params.put("goods_ids", goodsIds);
		params.put("user_id", userId);
		params.put("goods_number", new StringBuilder(String
				.valueOf(goodsNumber)).toString());
		params.setUrl(ApiConfig.SERVER_URL);
		confirmRequestId = requestDate(params, ConfirmOrderResponse.class);
	}

	@Override
	public void requestError(String status, String msg, BaseResponse ret) {
		super.requestError(status, msg, ret);
	}

	@Override
	public void requestException(String status, String msg, BaseResponse ret) {
		super.requestException(status, msg, ret);
	}

	/** 确认订单请求的返回值 */
	ConfirmOrderResponse confirmResponse;

	@Override
	public void requestSuccese(String status, BaseResponse ret) {
		super.requestSuccese(status, ret);
		// Here status carries the request id, not the server's result code; that code is read from
		// the response itself.
		if (status.equals(confirmRequestId)) {
			confirmResponse = (ConfirmOrderResponse) ret;
			if (confirmResponse != null) {
				if (confirmResponse.getStatus().equals("0000")) {
					packageNameText.setText(confirmResponse.getData()
							.getGoods_name());

					// totalAmount is the base for refreshPrice and for the coupon screen, while
					// orderAmount is used only for the coupon minimum check below.
					totalAmount = confirmResponse.getData().getTotal_amount();
					orderAmount = confirmResponse.getData().getOrder_amount();
					totalPriceText.setText(new StringBuilder(String.valueOf(PriceFormatter
							.format(totalAmount))).append("元").toString());
					singlePriceText.setText(new StringBuilder(String.valueOf(PriceFormatter
							.format(confirmResponse.getData().getPrice())))
							.append("元").toString());
					numText.setText(new StringBuilder(String
							.valueOf(goodsNumber)).toString());

					/** 优惠活动 */
					activityList.clear();
					activityList.addAll(confirmResponse.getData()
							.getActivity_list());

					/** 选择了优惠券 */
					if (couponAmount > 0) {
						if (orderAmount < couponLimitAmount) {
							String tip = "此代金券只适用于支付金额大于"
									+ couponLimitAmount + "元的订单";
							tipDialog.setMessage(tip);
							tipDialog.show();
							couponId = "";
							couponText.setText("");
							couponContainer.setVisibility(View.VISIBLE);
							couponCancelButton.setVisibility(View.GONE);
							couponAmount = 0.0f;
							couponSelected = false;
							activitySelected = false;
						} else {
							couponSelected = true;
							activitySelected = false;
						}
					} else {
						/** 没有选优惠券的 */
						actId = confirmResponse.getData().getAct_id();

						/** 判断推荐的有效活动 */
						for (int i = 0; i < activityList.size(); i++) {
							if (activityList.get(i).getAct_id().equals(actId)) {
								activityList.get(i).setSelected(true);
								activityText.setVisibility(View.VISIBLE);
								cutTipsText.setVisibility(View.GONE);
								activityText.setText(activityList.get(i)
										.getAct_name());
								activityAmount = activityList.get(i)
										.getAct_amount();
								cutText.setText(new StringBuilder(String.valueOf(PriceFormatter
										.format(activityAmount))).append("元").toString());
								// A type of 1 gives the selected entry an invite value of 0; any
								// other entry keeps its type as its invite value.
								if (activityList.get(i).getType() == 1)
									activityList.get(i).setInvite(0);
								else
									activityList.get(i).setInvite(
											activityList.get(i).getType());

								activitySelected = true;
								couponSelected = false;
							} else {
								activityList.get(i).setSelected(false);
								activityList.get(i).setInvite(
										activityList.get(i).getType());
							}
						}
					}

					// When no activity is in effect, because a coupon was chosen or nothing
					// matched, the server's activity_message is shown instead.
					if (!activitySelected) {
						cutTipsText.setVisibility(View.VISIBLE);
						cutTipsText
								.setText(confirmResponse.getData().getActivity_message());
					} else
						cutTipsText.setVisibility(View.GONE);

					// The activity picker row is hidden when the server returns no activities.
					if (activityList.size() == 0)
						selectActLayout.setVisibility(View.GONE);
					else
						selectActLayout.setVisibility(View.VISIBLE);

					refreshPrice();

					refreshNumberView();
					emptyLayout.showView();
				} else {
					// Any status other than "0000" shows the error view, whose refresh button
					// retries the request.
					emptyLayout.showError();
				}
			} else {
				emptyLayout.showError();
			}
		} else if (status.equals(addOrderRequestId)) {
			// The progress dialog may already have been dismissed by the user, since it is
			// cancelable.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			addOrderResponse = (AddMonCardOrderResponse) ret;
			if (addOrderResponse != null) {
				if (addOrderResponse.getStatus().equals("0000")) {
					/** 提交成功，转入支付 */
					Bundle bundle = new Bundle();
					bundle.putString("order_id", addOrderResponse.getData()
							.getOrder_id());
					// Request code 10002 is handled in onActivityResult, which closes this screen
					// when the payment screen returns 10003.
					startActivity(this, CommonPayActivity.class,
							bundle, 10002);
				} else if (addOrderResponse.getStatus().equals("0310")) {
					// Re-requests confirmation without resetAmounts. A chosen coupon is therefore
					// checked again against its minimum, and otherwise the server's current act_id
					// is selected.
					needRefresh = true;
					tipDialog.setMessage("您所选的活动不可用!");
					tipDialog.show();

					requestConfirmOrder();
				} else {
					// Other statuses only show the server message and keep the current selections.
					ToastUtil.show(MonthlyPayCommitActivity.this,
							addOrderResponse.getMsg());
				}
			} else {
				ToastUtil.show(MonthlyPayCommitActivity.this, "订单提交失败，请重新提交！");
			}
		}
	}

	/** 绑定手机号提示对话框 */
	TipDialog payTipDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10002
				&& resultCode == 10003) {
			setResult(10041);
			finish();
		}
		if (requestCode == 10010
				&& resultCode == 10011
				&& data != null) {
			// A picked coupon replaces any activity. actId is cleared and every list entry is
			// unselected, so total 120 with coupon 20 gives a pay amount of 100.
			couponId = data.getStringExtra("couponId");
			couponAmount = data.getFloatExtra("amount", 0.0f);
			couponLimitAmount = data.getFloatExtra("coupon_limit_amount", 0.0f);
			actId = "";
			couponContainer.setVisibility(View.GONE);
			couponCancelButton.setVisibility(View.VISIBLE);
			couponText.setText(new StringBuilder(String.valueOf(PriceFormatter
					.format(couponAmount))).append("元").toString());
			cutTipsText.setVisibility(View.VISIBLE);
			activityText.setVisibility(View.GONE);
			cutText.setText("");

			if (activityList.size() > 0) {
				for (int i = 0; i < activityList.size(); i++)
					activityList.get(i).setSelected(false);
				actDialog.UpdateData(activityList);
			}

			couponSelected = true;
			activitySelected = false;
			refreshPrice();
		}

		// Re-reads the user's phone after request 10001 returns, whatever its result code, and
		// updates hasPhone.
		if (requestCode == 10001) {
			if (AppUtils.getUserInfo(MonthlyPayCommitActivity.this) == null
					|| AppUtils.getUserInfo(MonthlyPayCommitActivity.this)
							.getPhone() == null
					|| AppUtils.getUserInfo(MonthlyPayCommitActivity.this)
							.getPhone().equals("")) {
				phoneText.setText("您还没有绑定手机号码");
				hasPhone = false;
			} else {
				phone = AppUtils.getUserInfo(MonthlyPayCommitActivity.this)
						.getPhone();
				phoneText.setText("您的手机号码：" + phone);
				hasPhone = true;
			}
		}
	}

	/**
	 * The coupon wins if both flags were set, then the activity, then the plain total. For
	 * example, total 100 with an activity amount of 15 shows 85元.
	 */
	private void refreshPrice() {
		if (couponSelected) {
			payAmount = totalAmount - couponAmount;
		} else if (activitySelected) {
			payAmount = totalAmount - activityAmount;
		} else {
			payAmount = totalAmount;
		}

		countText.setText(new StringBuilder(String.valueOf(PriceFormatter.format(payAmount)))
				.append("元").toString());
	}

	/** 广播是否已注册 */
	private boolean receiversRegistered = false;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen, so this flag keeps each receiver from being
		// registered more than once.
		if (receiversRegistered)
			return;
		receiversRegistered = true;
		IntentFilter selectActFilter = new IntentFilter("SelectAct");
		registerReceiver(selectActReceiver, selectActFilter);

		IntentFilter paySuccessFilter = new IntentFilter("PaySuccess");
		registerReceiver(paySuccessReceiver, paySuccessFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(selectActReceiver);
		unregisterReceiver(paySuccessReceiver);
	}

	/**
	 * Handles both "SelectAct" broadcasts and direct calls from actDialog. pi defaults to 0 when
	 * the extra is missing, and any index outside activityList is ignored.
	 */
	class SelectActReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int pi = intent.getIntExtra("pi", 0);
			if (pi < 0 || pi >= activityList.size())
				return;
			String inviteCodeStr = intent.getStringExtra("invite_code");

			couponContainer.setVisibility(View.VISIBLE);
			couponCancelButton.setVisibility(View.GONE);
			couponText.setText("");
			couponId = "";

			// Choosing an activity clears the coupon, because the two discounts cannot be
			// combined.
			activityList.get(pi).setInvite(0);
			inviteCode = inviteCodeStr;
			pendingInviteCode = inviteCodeStr;
			for (int i = 0; i < activityList.size(); i++) {
				activityList.get(i).setSelected(false);
			}
			activityList.get(pi).setSelected(true);

			actId = activityList.get(pi).getAct_id();
			activityText.setText(activityList.get(pi).getAct_name());
			activityText.setVisibility(View.VISIBLE);
			cutText.setText(new StringBuilder(String.valueOf(PriceFormatter.format(activityList.get(pi).getAct_amount()))).append("元").toString());
			cutTipsText.setVisibility(View.GONE);

			// Only the chosen activity's amount takes effect; its invite code is stored in
			// inviteCode for submitOrder.
			activityAmount = activityList.get(pi).getAct_amount();
			activitySelected = true;
			couponSelected = false;
			refreshPrice();

			actDialog.UpdateData(activityList);
			actDialog.dismiss();
		}

	}

	class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/** 刷新商品数量显示 */
	void refreshNumberView() {
		// Runs after every successful confirm response and also clears needReselect.
		updateNumberButtons();
		numText.setText(new StringBuilder(String.valueOf(goodsNumber))
				.toString());
		needReselect = false;
	}

	/** 更新增减数量按钮的状态 */
	private void updateNumberButtons() {
		// The add background changes only at exactly 12 and the minus background only above 1. At
		// quantity 1, the minus control gets num_decrease_bg and the add control gets
		// num_increase_bg.
		if (goodsNumber == 12)
			addLayout.setBackgroundResource(R.drawable.num_decrease_bg);
		else
			addLayout.setBackgroundResource(R.drawable.num_increase_bg);

		if (goodsNumber > 1)
			minusLayout.setBackgroundResource(R.drawable.num_increase_bg);
		else
			minusLayout.setBackgroundResource(R.drawable.num_decrease_bg);
	}
}
