/*
 * Runs the payment screen for one order. initData reads the order id, builds one selectable row
 * per pay method from saved config or resource arrays, then requests order info; the reply fills
 * in the amounts and the balance toggle and starts a countdown whose handler sets
 * countdownRunning, which startPayment checks before sending pay_request. Paying with balance
 * first needs a password check or a password setup. The pay_request reply is routed by the
 * selected method's name to WeChat, UnionPay, the Alipay client or an H5 page, and each channel's
 * outcome (broadcast, activity result or handler message) can end in openPayResult.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.PayRequestData;
import com.talrolio.data.PayRequestResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.Titlebar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.alipay.sdk.app.PayTask;

import base.BaseResponse;
import network.RequestParams;
import common.DateUtil;
import common.DialogUtil;
import common.Logger;
import common.ToastUtil;
import alipay.AlipayOrderBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付页面
 */
public class CommonPayActivity extends BaseActivity implements
		View.OnClickListener {

	String logTag = getClass().getSimpleName();

	private LinearLayout payWayLayout;

	private TextView secondText; // 倒计时秒显示
	private TextView minuteText; // 倒计时分钟显示
	private TextView minuteLabel; // 倒计时分钟单位
	private TextView orderNameText; // 订单名称显示
	private TextView orderMoneyText; // 参付金额
	private TextView moneyLeftText; // 余额支付剩余金额
	private TextView orderUseText; // 余额支付额度
	private TextView otherText; // 其它方式支付额度

	private LinearLayout timeLayout;

	private Titlebar titlebar;
	private Button payButton;

	private ImageView balanceCheckIcon;

	private ConfigBean config; // 用户配置文件
	private PayIdBean selectedPayId; // 当前支付方式
	private List<PayIdBean> payIdList;
	private Map<String, ImageView> payCheckIcons; // 支付方式check控件
	private OrderInfoResponse orderInfo; // 订单信息
	private EmptyLayout emptyLayout; // 网络异常控件

	private String orderInfoRequestTag;
	private String payRequestTag;
	private String setPasswordRequestTag;
	private String verifyPasswordRequestTag;
	private PayResultReceiver payResultReceiver = null; // 微信支付回调

	private String userId; // 用户id
	private String orderId; // 订单id

	private String[] payMethodNames; // 支付方式名称
	private String[] payIdValues; // 支付方式id

	/**
	 * Set only in updateBalanceView; while true, pay-way rows ignore taps and every method icon
	 * shows unchecked.
	 */
	private boolean balanceCoversAll = false; // 用户余额是否可以支付订单
	/**
	 * Starts true so a tap before the first countdown tick is allowed; CountdownHandler sets it
	 * false on messages 2 and 3.
	 */
	private boolean countdownRunning = true; // 订单是否尚未过期
	private float userMoney; // 用户可用余额
	private float payableAmount; // 订单总额 - 优惠
	private float userBalance;
	private float totalFunds; // 总资金 =userBalance + userMoney

	private boolean useBalance = false; // 是否使用余额支付
	/**
	 * Either "1" or "0", kept in step with useBalance by updateBalanceView; sent as use_wallet and
	 * read by the pay button to decide whether a password step comes first.
	 */
	private String useWalletFlag = "0"; // 使用余额标识
	String payPassword = "";// 支付密码
	/**
	 * Set in startPayment and cleared when the pay request returns success, a server error or a
	 * network error, so at most one pay_request is in flight.
	 */
	private boolean payInProgress = false; // 支付正在进行标识，防止重复点击等

	/** 弹出密码输入框的显示 */
	PasswordDialog loadingDialog;
	String unusedLabel, unusedText;

	/** 弹出密码输入框（设置支付密码第一次） */
	PasswordDialog setPasswordDialog;
	/** 没有设置支付密码弹出框提示去支付 */
	Dialog noPasswordDialog;

	/**
	 * Receives Alipay results posted from the AlipayPayTask worker thread; it is created with the
	 * activity on the main thread, so handleMessage runs there and can touch views.
	 */
	Handler handler = new PayHandler(this);

	private CountdownHandler countdownHandler;

	int retryCount = 0;
	Dialog expiredDialog = null; // 支付订单过期 dialog
	Dialog emptyDialog;

	@Override
	protected int setLayout() {
		return R.layout.activity_common_pay;
	}

	@Override
	protected void findView() {
		timeLayout = (LinearLayout) getViewById(R.id.ll_common_pay_time);
		payWayLayout = (LinearLayout) getViewById(R.id.ll_common_pay_way);
		secondText = (TextView) getViewById(R.id.tv_common_pay_second);
		minuteText = (TextView) getViewById(R.id.tv_common_pay_min);
		minuteLabel = (TextView) getViewById(R.id.tv_common_pay_min_text);
		orderNameText = (TextView) getViewById(R.id.tv_common_pay_order_name);
		balanceCheckIcon = (ImageView) getViewById(R.id.iv_checkbox_common_pay);
		moneyLeftText = (TextView) getViewById(R.id.tv_common_pay_money_left);
		orderUseText = (TextView) getViewById(R.id.tv_common_pay_order_use);
		otherText = (TextView) getViewById(R.id.tv_comman_pay_other);
		titlebar = (Titlebar) getViewById(R.id.titlebar_common_pay);
		payButton = (Button) getViewById(R.id.btn_common_pay);
		orderMoneyText = (TextView) getViewById(R.id.tv_common_pay_order_money);

		bindListeners();

		// EmptyLayout wraps the pay-way content; requestSuccese calls showView on it and
		// order-info failures call showError.
		emptyLayout = new EmptyLayout(this,
				getViewById(R.id.ll_common_pay_way_content), false);
	}

	private void bindListeners() {
		titlebar.setRightClickListener(this);
		titlebar.setLeftClickListener(this);
		payButton.setOnClickListener(this);
		getViewById(R.id.rl_common_pay_usermoney).setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Replaced by the id in the server reply once order info with status 0 arrives.
		orderId = this.getIntent().getStringExtra("order_id");

		payIdList = new ArrayList<PayIdBean>();
		payCheckIcons = new HashMap<String, ImageView>();

		// Must exist before the order-info reply, because showOrderInfo hands it to
		// DateUtil.startCountdown.
		countdownHandler = new CountdownHandler();

		// Order matters: loadUserConfig sets config, which loadPayMethods reads, and
		// loadPayMethods sets selectedPayId, which the order-info reply and the pay request both
		// use.
		loadUserConfig();
		loadPayMethods();
		requestOrderInfo();
	}

	/**
	 * 加载用户配置文件
	 */
	private void loadUserConfig() {
		userId = AppUtils.getUserId(this);
		payResultReceiver = new PayResultReceiver();
		// Listens for "WXPay" broadcasts carrying the WeChat outcome; unregistered in onDestroy.
		registerReceiver(payResultReceiver, new IntentFilter("WXPay"));
		config = AppUtils.getConfig(this);
	}

	/** 加载支付方法(config为空则加载本地配置文件) */
	private void loadPayMethods() {
		// A non-empty server list wins; otherwise the two resource arrays are paired index by
		// index, so pay_id needs at least as many entries as pay_method.
		if (null != config && config.getPayment_method_payid().size() > 0) {
			for (PayIdBean name : config.getPayment_method_payid()) {
				// 如果银联控件不支持，则不显示银联支付控件
				if (name.getName().trim().equals("union_client")
						&& Build.CPU_ABI.equals("")) {
					continue;
				}
				payIdList.add(name);
			}
		} else {
			payMethodNames = getResources().getStringArray(R.array.pay_method);
			payIdValues = getResources().getStringArray(R.array.pay_id);

			for (int i = 0; i < payMethodNames.length; i++) {
				// 如果银联控件不支持，则不显示银联支付控件
				if (payMethodNames[i].equals("union_client")
						&& Build.CPU_ABI.equals("")) {
					continue;
				}
				PayIdBean pay = new PayIdBean();
				pay.setName(payMethodNames[i]);
				pay.setPay_id(payIdValues[i]);
				payIdList.add(pay);
			}
		}

		populatePayWays();
	}

	/** 加载支付方法 */
	private void populatePayWays() {
		for (PayIdBean pay : payIdList) {
			RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.item_pay_way, null);

			ImageView image = (ImageView) itemLayout.findViewById(R.id.iv_img);
			TextView name = (TextView) itemLayout.findViewById(R.id.tv_name);
			ImageView imageView = (ImageView) itemLayout
					.findViewById(R.id.iv_check);

			// The method saved by AppUtils.savePayId on an earlier payment is pre-checked; if no
			// row matches, selectedPayId falls back to the first row below.
			if (AppUtils.getSelectedPay(this).getPay_id()
					.equals(pay.getPay_id())) {
				selectedPayId = pay;
				imageView.setImageResource(R.drawable.common_check_icon);
			} else {
				imageView.setImageResource(R.drawable.common_uncheck_icon);
			}

			// A name other than these four still gets a row, only without text or icon set here.
			if ("weixin".equals(pay.getName().trim())) {
				name.setText(getString(R.string.wx_pay));
				image.setImageResource(R.drawable.wechatpay);

			} else if ("union_client".equals(pay.getName().trim())) {
				name.setText(getString(R.string.union_client));
				image.setImageResource(R.drawable.union_client);
			} else if ("alipay_client".equals(pay.getName().trim())) {
				name.setText(getString(R.string.ali_client_pay));
				image.setImageResource(R.drawable.img_alipay);
			} else if ("alipay_wap".equals(pay.getName().trim())) {
				name.setText(getString(R.string.ali_web_pay));
				image.setImageResource(R.drawable.img_alipay);
			}

			itemLayout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
			// The PayIdBean is stored as the row tag so PayWayClickListener can tell which method
			// was tapped.
			itemLayout.setOnClickListener(new PayWayClickListener());
			itemLayout.setTag(pay);
			// Icons are keyed by pay_id, so two methods with the same pay_id leave only the later
			// icon in the map.
			payCheckIcons.put(pay.getPay_id(), imageView);
			payWayLayout.addView(itemLayout);
		}
		// payIdList must hold at least one method here, since get(0) is taken when nothing matched
		// the saved choice.
		if (selectedPayId == null) {
			selectedPayId = payIdList.get(0);
		}
	}

	/** 请求订单信息 */
	private void requestOrderInfo() {
		// Called at start and again after an H5 payment that did not report success, to reload the
		// order state.
		showProgressBar((ViewGroup) findViewById(R.id.rl_common_pay));
		RequestParams params = new RequestParams();
		params.put("action", "get_order_info");
		params.put("", "1.3");
		params.put("order_id", orderId);
		// The returned tag is how requestSuccese, requestException and requestError tell this
		// reply apart from the other three requests.
		orderInfoRequestTag = requestDate(params, OrderInfoResponse.class);
	}

	/**
	 * 设置支付密码
	 * 
	 * @param password
	 */
	private void setPayPassword(String password) {
		RequestParams params = new RequestParams();
		params.put("action", "set_pay_password");
		params.put("user_id", userId);
		try {
			// If encryption throws, the error is only logged and the request is still sent,
			// without a password parameter.
			params.put("password", PriceFormatter.encryptPassword(password));
		} catch (Exception e1) {
			Logger.error(logTag, e1.toString());
		}
		params.setUrl(ApiConfig.PAY_PASSWORD_URL, "paypassword?");
		setPasswordRequestTag = requestDate(params, BaseResponse.class);
	}

	/**
	 * 请求支付
	 */
	private void requestPay() {
		RequestParams params = new RequestParams();
		params.put("action", "pay_request");
		params.put("user_id", userId);
		params.put("order_id", orderId);
		params.put("pay_id", selectedPayId.getPay_id());
		// 使用余额标识
		params.put("use_wallet", useWalletFlag);
		params.put("password", payPassword);
		params.setUrl(ApiConfig.PAY_REQUEST_URL);
		payRequestTag = requestDate(params, PayRequestResponse.class);
	}

	/**
	 * 验证支付密码是否正确
	 */
	final void verifyPayPassword() {
		RequestParams params = new RequestParams();
		params.put("action", "verify_pay_password");
		params.put("user_id", userId);
		params.put("password", payPassword);
		params.setUrl(ApiConfig.PAY_PASSWORD_URL, "paypassword?");
		verifyPasswordRequestTag = requestDate(params, BaseResponse.class);
	}

	/**
	 * Every reply first passes the status check; only success replies reach the tag dispatch
	 * below, and each branch matches one of the four stored request tags.
	 */
	@Override
	public void requestSuccese(String tag, BaseResponse result) {
		super.requestSuccese(tag, result);
		// 服务器返回的错误状态（如 1302/1305 已支付、密码错误）交给 requestException
		if (!"0000".equals(result.getStatus())) {
			requestException(tag, result.getStatus(), result);
			return;
		}
		if (tag.equals(orderInfoRequestTag)) {
			orderInfo = (OrderInfoResponse) result;
			// Status 1 goes straight to the result page; status 0 fills the form and starts the
			// countdown; any other status shows the page with no amounts and no countdown.
			if (orderInfo.getOrder_status() == 1) {
				openPayResult();
			} else {
				getViewById(R.id.sc_common_pay).setVisibility(View.VISIBLE);
				emptyLayout.showView();
				if (orderInfo.getOrder_status() == 0) {
					// Keeps the server's order id so later requests and the result page use it.
					orderId = orderInfo.getOrder_id() + "";
					showOrderInfo();
				}
			}
		} else if (tag.equals(setPasswordRequestTag)) {
			setPasswordDialog.stopLoading();
			setPasswordDialog.dismiss();
			// Records locally that a password now exists, then goes on to payment with the
			// password the dialog stored in payPassword.
			AppUtils.onPayPasswordSet(this);

			startPayment();
		} else if (tag.equals(payRequestTag)) {
			PayRequestResponse response = (PayRequestResponse) result;
			// Dispatch uses the trimmed name of the selected method; payInProgress is cleared
			// after the launch, so a later tap sends a fresh request.
			if ("weixin".equals(selectedPayId.getName().trim())) {
				startWeixinPay(response.getData());
			} else if ("union_client".equals(selectedPayId.getName()
					.trim())) { // 银联
				startUnionPay(response.getData());
			} else if ("alipay_client".equals(selectedPayId.getName().trim())) { // 支付宝客户端
				startAlipayPay(response.getData());
			} else if ("alipay_wap".equals(selectedPayId.getName().trim())) { // 支付宝wap
				openH5Pay(response.getData());
			}
			payInProgress = false;
		} else if (tag.equals(verifyPasswordRequestTag)) { // 支付密码校验成功
			loadingDialog.stopLoading();
			loadingDialog.dismiss();
			// The verified password stays in payPassword and is sent with pay_request.
			startPayment();
		}
	}

	/**
	 * 支付（校验是否过期，是否重复点击等）
	 */
	private void startPayment() {
		// Expiry is checked first, so an expired order shows the dialog even while a request is
		// pending.
		if (countdownRunning) {
			// 防止重复点击
			if (!payInProgress) {
				payInProgress = true;
				// Saving the choice first lets populatePayWays pre-check it on the next visit.
				AppUtils.savePayId(this, selectedPayId);
				requestPay();
			}
		} else {
			showExpiredDialog();
		}
	}

	/**
	 * 原生H5支付页面处理
	 * 
	 * @param data
	 */
	private void openH5Pay(PayRequestData data) {
		EventTracker.onEvent(this, "click_pay", "");
		Bundle bundle = new Bundle();
		bundle.putString("url", data.getRedirect_url());
		bundle.putString("title", "");
		// The outcome comes back in onActivityResult under request code 10001 with a paySuccess
		// boolean extra.
		startActivity(this, PayViewActivity.class, bundle, 10001);
	}

	/**
	 * 客户端支付宝支付处理
	 * 
	 * @param data
	 */
	private void startAlipayPay(PayRequestData data) {

		EventTracker.onEvent(this, "click_pay", "");
		// The Alipay order string is built from the order's category name and the amount, pay
		// serial and notify URL in the server reply.
		String orderInfo1 = AlipayOrderBuilder.build("",
				orderInfo.getCategory_name(), data.getMoney(),
				data.getPay_sn(), data.getNotify_url());
		AlipayPayTask alipayTask = new AlipayPayTask(this,
				orderInfo1);
		// PayTask.pay blocks until the Alipay client returns, so it runs on a new thread and
		// reports back through handler.
		new Thread(alipayTask).start();
	}

	/**
	 * 客户端银联支付处理
	 * 
	 * @param data
	 */
	private void startUnionPay(PayRequestData data) {
		EventTracker.onEvent(this, "click_pay", "");
		// UnionPay returns its outcome to onActivityResult as a "pay_result" extra.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
				data.getTn(), data.getMode());
	}

	/**
	 * 客户端微信支付处理
	 * 
	 * @param response
	 */
	private void startWeixinPay(PayRequestData response) {
		EventTracker.onEvent(this, "click_pay", "");
		// The app id comes from the server reply; the outcome arrives later as a "WXPay" broadcast
		// handled by PayResultReceiver.
		IWXAPI api = WXAPIFactory.createWXAPI(this, response.getAppid());
		api.registerApp(response.getAppid());
		if (api.isWXAppInstalled()) {
			// 微信版本支持支付时调起微信支付
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
			if (isPaySupported) {
				PayReq req = new PayReq();
				req.appId = response.getAppid();
				req.partnerId = response.getPartnerid();
				req.prepayId = response.getPrepayid();
				req.nonceStr = response.getNoncestr();
				req.timeStamp = response.getTimestamp();
				req.packageValue = response.getWeixinpackage();
				req.sign = response.getSign();
				api.sendReq(req);
			} else {
				ToastUtil.show("");
			}
		} else {
			ToastUtil.show("");
		}
	}

	/**
	 * 界面初始显示
	 */
	private void showOrderInfo() {
		orderNameText.setText(orderInfo.getOrder_name());
		// Club-pay orders hide the method rows and the balance section and force the selected
		// method's pay_id; selectedPayId is the same object held in payIdList and as a row tag, so
		// the change shows there too, and the balance fields stay at their defaults.
		if ("1".equals(orderInfo.getUse_club_pay())) {
			payWayLayout.setVisibility(View.GONE);
			getViewById(R.id.ll_common_pay_balance_money).setVisibility(
					View.GONE);
			getViewById(R.id.rl_common_pay_order_money).setVisibility(
					View.VISIBLE);
			orderMoneyText.setText("");
			selectedPayId.setPay_id("17");
			selectedPayId.setName("");

		} else {

			userBalance = orderInfo.getUser_balance();
			userMoney = orderInfo.getUser_money();
			// Example: total 100 with promotion 20 gives payable 80; user_balance 30 plus
			// user_money 10 gives totalFunds 40.
			payableAmount = orderInfo.getTotal_amount()
					- orderInfo.getOrder_promote();
			totalFunds = userBalance + userMoney;
			// 余额和用户余额都为零，显示第二种显示方式（直接显示应支付金额）
			if (userBalance == 0 && userMoney == 0) {
				getViewById(R.id.ll_common_pay_balance_money).setVisibility(
						View.GONE);
				getViewById(R.id.rl_common_pay_order_money).setVisibility(
						View.VISIBLE);
				orderMoneyText.setText(PriceFormatter.format(payableAmount)
						+ "");
			} else {
				// 判断是否显示余额支付（优先显示余额支付）
				if (orderInfo.getUser_money() > 0) {
					// 判断余额是否大于零进而再判断是否显示在余额支付前的选择框
					useBalance = true;
					updateBalanceView();
				} else {
					useBalance = false;
					updateBalanceView();
				}
				getViewById(R.id.rl_common_pay_order_money).setVisibility(
						View.GONE);
				getViewById(R.id.ll_common_pay_balance_money).setVisibility(
						View.VISIBLE);
			}
		}
		// The countdown starts from the order's add_time in both layouts, and DateUtil posts its
		// ticks and expiry to countdownHandler.
		DateUtil.startCountdown(countdownHandler, orderInfo.getAdd_time(),
				600);
	}

	/**
	 * 更新余额支付视图
	 */
	private void updateBalanceView() {
		if (useBalance) {
			balanceCheckIcon
					.setImageResource(R.drawable.common_multi_check_icon);
			useWalletFlag = "1";
			// 如果余额可以支付订单总额
			if (totalFunds >= payableAmount) {
				balanceCoversAll = true;
				orderUseText.setText(PriceFormatter.format(payableAmount)
						+ "");
				moneyLeftText.setText(PriceFormatter.format(totalFunds
						- payableAmount)
						+ "");
				otherText.setText("");
			} else {
				balanceCoversAll = false;
				orderUseText.setText(PriceFormatter.format(totalFunds)
						+ "");
				moneyLeftText.setText("");
				otherText.setText(PriceFormatter.format(payableAmount
						- totalFunds)
						+ "");
			}
		} else {
			balanceCheckIcon
					.setImageResource(R.drawable.comman_multi_uncheck_icon);
			// With balance off, the remaining field shows all funds and the other method carries
			// the whole payable amount.
			useWalletFlag = "0";
			balanceCoversAll = false;
			orderUseText.setText("");
			moneyLeftText.setText(PriceFormatter.format(totalFunds) + "");
			otherText.setText(PriceFormatter.format(payableAmount) + "");
		}
		// Row checks are refreshed because balanceCoversAll may just have changed.
		updatePayWayChecks();
	}

	/**
	 * 更新支付方式
	 */
	private void updatePayWayChecks() {
		// While balance covers everything no method is shown checked, yet selectedPayId keeps its
		// value and is still sent as pay_id.
		if (balanceCoversAll) {
			for (ImageView imageView : payCheckIcons.values()) {
				imageView.setImageResource(R.drawable.common_uncheck_icon);
			}
		} else {
			for (Map.Entry<String, ImageView> entry : payCheckIcons.entrySet()) {
				if (selectedPayId.getPay_id().equals(entry.getKey())) {
					entry.getValue().setImageResource(
							R.drawable.common_check_icon);
				} else {
					entry.getValue().setImageResource(
							R.drawable.common_uncheck_icon);
				}
			}
		}
	}

	/**
	 * 解析错误返回
	 */
	@Override
	public void requestException(String tag, String errorState, BaseResponse result) {
		super.requestException(tag, errorState, result);
		// A failed password setup keeps the dialog open, shows the server message and clears the
		// entry so the user can retry.
		if (tag.equals(setPasswordRequestTag)) {
			setPasswordDialog.stopLoading();
			setPasswordDialog.setMessage(result.getMsg() + "");
			retryCount = 0;
			setPasswordDialog.clearPassword();
		} else if (tag.equals(verifyPasswordRequestTag)) {
			loadingDialog.stopLoading();
			loadingDialog.dismiss();
			// A rejected password closes the entry dialog and opens the retry dialog instead.
			showRetryDialog();
			retryCount = 0;
		} else if (tag.equals(payRequestTag)) {
			payInProgress = false;
			// 已经支付，根据不同支付方式显示订单支持结果
			if ("1302".equals(errorState)) {
				openPayResult();
			}
			if ("1305".equals(errorState)) {
				openPayResult();
			}
		} else if (tag.equals(orderInfoRequestTag)) {
			emptyLayout.showError();
		}
	}

	/**
	 * 网络连接错误
	 */
	@Override
	public void requestError(String tag, String errorState, BaseResponse result) {
		// Network failures only reset state: they close the password dialog, show the error view
		// for order info, or re-allow the pay button.
		super.requestError(tag, errorState, result);
		if (tag.equals(verifyPasswordRequestTag)) {
			loadingDialog.stopLoading();
			loadingDialog.dismiss();
			retryCount = 0;
		} else if (tag.equals(orderInfoRequestTag)) {
			emptyLayout.showError();
		} else if (tag.equals(payRequestTag)) {
			payInProgress = false;
		}
	}

	/**
	 * 打开支付结果页面
	 */
	final void openPayResult() {
		// The result page gets the order id and the selected method's name; result code 10006 is
		// set before finish so the caller receives it.
		Intent intent = new Intent(this, CommonPayResultActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("pay_type", selectedPayId.getName());
		this.startActivity(intent);
		setResult(10006);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;

		case R.id.btn_common_pay:
			// With balance in use, a password must be verified, or set first when none exists;
			// without balance the payment starts at once.
			if (useWalletFlag.equals("1")) {
				if (AppUtils.hasPayPassword(this)) {
					showPasswordInput();
				} else {
					showNoPasswordDialog();
				}
			} else {
				startPayment();
			}
			break;
		case R.id.tv_main_title_right:
			this.startActivity(this, OrderListHelpActivity.class, null, 0);
			break;
		case R.id.rl_common_pay_usermoney:
			// Toggling re-derives the wallet flag, the cover flag, the amount texts and the row
			// checks.
			useBalance = !useBalance;
			updateBalanceView();
			break;
		default:
			break;
		}
	}

	/**
	 * 密码输入框
	 */
	void showPasswordInput() {
		// Each tap builds a new dialog; confirming stores the value and sends verify_pay_password,
		// whose reply is handled in requestSuccese or requestException.
		loadingDialog = new PasswordDialog(this);
		loadingDialog.setMessage("");
		loadingDialog.setConfirmListener(new PasswordDialog.ConfirmPasswordListener() {
			@Override
			public void confirmPassword(String value) {
				payPassword = value;
				verifyPayPassword();
			}
		});
	}

	/**
	 * 显示没设置密码弹出框
	 */
	private void showNoPasswordDialog() {
		noPasswordDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		// The dialog returned by DialogUtil.showDialog is kept in the field so the button
		// listeners dismiss that instance.
		noPasswordDialog = DialogUtil.showDialog(this, view, noPasswordDialog);

		TextView txt = (TextView) view.findViewById(R.id.text);
		txt.setText("您还没有设置支付密码，请设置支付密码!");
		Button btnError = (Button) view.findViewById(R.id.cancle_bth);
		btnError.setTextColor(getResources().getColor(R.color.title_color));
		Button btnRight = (Button) view.findViewById(R.id.sure_bth);

		btnError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noPasswordDialog.dismiss();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noPasswordDialog.dismiss();
				showSetPasswordDialog();
			}
		});
	}

	/**
	 * 设置密码
	 */
	final void showSetPasswordDialog() {
		// The confirmed value is also kept in payPassword, so after setup succeeds the same
		// password goes out with pay_request.
		retryCount = 0;
		setPasswordDialog = new PasswordDialog(this);
		setPasswordDialog.setMessage("您没有设置支付密码\n请设置密码");
		setPasswordDialog.setConfirmListener(new PasswordDialog.ConfirmPasswordListener() {
			@Override
			public void confirmPassword(String value) {
				payPassword = value;
				setPayPassword(value);
			}
		});
	}

	/**
	 * 显示支付订单过期dialog
	 */
	private void showExpiredDialog() {
		// The only button finishes the activity, so an expired order cannot go on to payment from
		// here.
		expiredDialog = new Dialog(this);
		View expiredView = getLayoutInflater().inflate(R.layout.dialog_tips,
				null);
		expiredDialog = DialogUtil
				.showDialog(this, expiredView, expiredDialog);

		TextView txt = (TextView) expiredView.findViewById(R.id.text);
		txt.setText("您的订单已经过期，请重新下单支付。");
		Button btn = (Button) expiredView.findViewById(R.id.sure_bth);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示再次确认支付dialog
	 */
	private void showRetryDialog() {
		emptyDialog = new Dialog(this);
		View retryView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		emptyDialog = DialogUtil.showDialog(this, retryView, emptyDialog);

		TextView txt = (TextView) retryView.findViewById(R.id.text);
		txt.setText("");

		Button btnError = (Button) retryView.findViewById(R.id.cancle_bth);
		btnError.setTextColor(getResources().getColor(R.color.title_color));
		Button btnRight = (Button) retryView.findViewById(R.id.sure_bth);
		btnError.setText("");
		btnRight.setText("");
		btnError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyDialog.dismiss();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// 10001 is the request code openH5Pay uses; success opens the result page, anything else
		// reloads order info, and null data does nothing.
		if (RESULT_OK == arg1 && arg0 == 10001) {
			if (data != null) {
				boolean success = data.getBooleanExtra("paySuccess", false);
				if (success) {
					openPayResult();
				} else {
					requestOrderInfo();
				}
			}
		} else if ("union_client".equals(selectedPayId.getName())) {
			if (data == null) {
				return;
			}
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				openPayResult();
			} else if (str.equalsIgnoreCase("fail")) {
				ToastUtil.show("");
			} else if (str.equalsIgnoreCase("cancel")) {
				ToastUtil.show("用户取消了支付");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and unregisters the receiver so neither calls back into the finished
		// activity.
		DateUtil.cancelCountdown();
		unregisterReceiver(payResultReceiver);
	}

	class PayWayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Taps are ignored while balance covers the full amount; otherwise the tapped row is
			// checked, every other row unchecked, and the tapped method becomes selectedPayId.
			if (!balanceCoversAll) {
				PayIdBean pay = (PayIdBean) v.getTag();
				for (Map.Entry<String, ImageView> entry : payCheckIcons.entrySet()) {
					if (pay.getPay_id().equals(entry.getKey())) {
						entry.getValue()
								.setImageResource(R.drawable.common_check_icon);
						selectedPayId = pay;
					} else {
						entry.getValue()
								.setImageResource(R.drawable.common_uncheck_icon);
					}
				}
			}
		}
	}

	private class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The "data" extra picks the outcome: "1" opens the result page, "2" logs a cancel
			// event and "3" a failure event, each with a toast.
			if (intent.getStringExtra("data").equals("1")) {
				openPayResult();
			} else if (intent.getStringExtra("data").equals("2")) {
				EventTracker.onEvent(CommonPayActivity.this,
						"pay_cancel", "");
				ToastUtil.show("");
			} else if (intent.getStringExtra("data").equals("3")) {
				EventTracker.onEvent(CommonPayActivity.this,
						"pay_failure", "");
				ToastUtil.show("");
			}
		}
	}

	private class CountdownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is a tick with seconds in arg1 and minutes in arg2, and the minute views
			// stay hidden once minutes drop below 1; messages 2 and 3 both mark the order expired,
			// but only 2 hides the timer.
			switch (msg.what) {
			case 1:
				countdownRunning = true;
				secondText.setText(msg.arg1 + "");
				minuteText.setText(msg.arg2 + "");
				if (msg.arg2 < 1) {
					minuteText.setVisibility(View.GONE);
					minuteLabel.setVisibility(View.GONE);
				}
				break;
			// 订单过期
			case 2:
				timeLayout.setVisibility(View.INVISIBLE);
				countdownRunning = false;
				DateUtil.cancelCountdown();
				showExpiredDialog();
				break;
			case 3:
				countdownRunning = false;
				DateUtil.cancelCountdown();
				showExpiredDialog();
				break;
			default:
				break;
			}
		}
	};

	/** 支付宝客户端支付结果：9000 为成功，其余未支付 */
	static class PayHandler extends Handler {
		private final CommonPayActivity activity;

		PayHandler(CommonPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// The Alipay result is a single string, so the status is found by substring match;
			// status 6001 is shown as a user cancel and anything else as a failure.
			if (result.contains("resultStatus={9000}")) {
				activity.openPayResult();
			} else if (result.contains("resultStatus={6001}")) {
				ToastUtil.show("用户取消了支付");
			} else {
				ToastUtil.show("支付失败");
			}
		}
	}

	/** 在子线程调起支付宝客户端，结果交给 handler */
	static class AlipayPayTask implements Runnable {
		private final CommonPayActivity activity;
		private final String orderInfo;

		AlipayPayTask(CommonPayActivity activity, String orderInfo) {
			this.activity = activity;
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			String result = new PayTask(activity).pay(orderInfo);
			// obtainMessage(1, result) puts the result string into msg.obj, which PayHandler reads
			// on the main thread.
			activity.handler.obtainMessage(1, result).sendToTarget();
		}
	}

}
