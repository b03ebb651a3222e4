/*
 * Runs the payment screen for a coach booking order. It loads the order named by the intent's
 * order_id, fills an info table and a balance panel, lists the pay methods from config or from
 * resources, and starts a ten-minute countdown measured from the order's add time. Tapping pay may
 * first verify or set a pay password when balance is used; CreatePayTask then asks the server for
 * a pay request, whose data routes to the WeChat, UnionPay, Alipay client or web flow. Results
 * arrive through the WXPay broadcast, onActivityResult or PayHandler, and a success reloads the
 * order through LoadPayOrderTask, whose status picks the success or error layout. Every background
 * task reports to one PayTaskListener, which dispatches on the task's class and reads the fields
 * the task wrote.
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
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.PayRequestData;
import com.talrolio.data.PayRequestResponse;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AndroidUtil;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import base.BaseResponse;
import common.DateUtil;
import common.DialogUtil;
import alipay.AlipayOrderBuilder;
import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 学员陪练支付页面
 * 
 */
public class CoachBookingPayActivity extends BaseActivity implements OnClickListener{

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_order_pay;
	}


	private Titlebar titlebar;

	/**
	 * order holds LoadOrderTask's result and drives the whole page; payOrder holds the re-fetch
	 * made after a payment attempt and only decides between the success and error layouts.
	 */
	OrderInfoResponse order, payOrder;
	/**
	 * Read in findView from the order_id extra; loadOrder and loadPayOrder do nothing while it is
	 * empty.
	 */
	String orderId = "";

	LoadOrderTask loadOrderTask;

	int selectedPayIndex = -1;

	/**
	 * Values stored in payState; in this class only codeSuccess and codeThirdParty are assigned,
	 * while onActivityResult tests codePending and codeThirdParty.
	 */
	int codeSuccess = 1, codePending = 2, codeFailed = 3, codeThirdParty = 4; // 支付操作
	/**
	 * Stays -1 until CreatePayTask returns a usable response, so onActivityResult skips its
	 * third-party branch before any pay request has succeeded.
	 */
	int payState = -1;

	/**
	 * Flipped by the checkbox; refreshOrderInfo sets it true whenever the order has positive user
	 * money, which makes balance payment the default.
	 */
	private boolean useMoney = false;

	float orderAmount = 0f, userBalance = 0f, userMoneyAmount = 0f;

	// 倒计时相关

	int remainSeconds = 0, remainMinutes = 0, remainSecondsPart = 60;
	/**
	 * Built on the looper of the thread running initConfig, so it can touch views;
	 * CountdownTimerTask, running on the Timer thread, only posts codes to it: 1 redraws, 2 means
	 * the countdown reached zero, 3 means the order was already expired when loaded.
	 */
	CountdownHandler countdownHandler;

	/**
	 * Set true only after the order loads and set false by the expiry messages; while false,
	 * submitPay shows orderExpiredTip instead of sending a request.
	 */
	boolean payEnabled = false;
	String orderExpiredTip = "您的订单已经过期，请重新下单支付。";

	CreatePayTask createPayTask;
	PayRequestResponse payRequest;

	boolean statusFlag = false;

	String userToken = "", userId = "";

	/**
	 * Picks the result code in finishWithResult, so each path that reports payment sets it before
	 * reloading the order.
	 */
	boolean paySuccess = false;

	/**
	 * Server time fetched after the order loads; calculateCountdown subtracts the order's add_time
	 * from it and treats the difference as seconds.
	 */
	long nowTime = 0l;
	EmptyLayout emptyLayout;

	LayoutInflater inflater;
	/**
	 * Receives the Alipay result string posted by PayRunnable from its worker thread; the field
	 * initializer runs while the activity is built, binding the handler to that thread's looper.
	 */
	Handler handler = new PayHandler(this);

	Dialog tipsDialog;

	private Button detailButton;
	ReboundScrollView successScrollView;
	ReboundScrollView payErrorScrollView;
	private Button reflashButton;
	private Button phoneButton;

	/**
	 * One result slot shared by PayStatusTask and PayParamTask; the listener reads it right after
	 * whichever of the two ran.
	 */
	BaseResponse payHelper;

	PasswordDialog passwordDialog, setPasswordDialog;
	/**
	 * Holds the encrypted entry from PasswordInputListener or the parsed entry from
	 * PayParamTask.setPassword, and is sent with the verify, set and pay requests.
	 */
	String payPassword = "";

	private IWXAPI wxApi;
	// 微信支付
	String appId = "";
	String timeStamp = "";
	String nonceStr = "";
	String prepayId = "";
	String sign = "";
	String packageValue = "";
	String partnerId = "";
	private Timer countdownTimer;
	private TimerTask countdownTask;

	/** 支付方式选中图标列表 */
	List<ImageView> payWayChecks = new ArrayList<ImageView>();
	/** 支持的支付方式 */
	List<PayIdBean> payMethods = new ArrayList<PayIdBean>();
	/**
	 * payMethodNames comes from R.array.pay_method and needs at least four entries, because
	 * showPayMethods reads indices 0 to 3 to pick labels and icons; payIds is only loaded in the
	 * fallback branch of initPayMethods.
	 */
	String[] payMethodNames, payIds;
	/**
	 * 银联tn
	 */
	String tn = "";
	/**
	 * 银联mode
	 */
	String tnMode = "";
	/**
	 * The redirect_url from the pay request; gotoPayView opens it for any selected method the
	 * other branches do not match.
	 */
	String payUrl = "";
	/**
	 * On the Alipay client path these three hold the pay request's money, notify_url and pay_sn,
	 * stored in categoryName, startTime and endTime respectively.
	 */
	String categoryName = "";
	String startTime = "";
	String endTime = "";
	/**
	 * "1" when balance is used and "0" when not; it is sent with the pay request and checked by
	 * onPayClicked. It stays empty until refreshOrderInfo or the checkbox sets it, and while empty
	 * onPayClicked skips the password step.
	 */
	String useMoneyFlag = "";
	String reservedText = "";
	String reservedCode;
	String reservedTag;
	Dialog exitDialog;
	@Override
	protected void findView(){
		inflater = getLayoutInflater();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("order_id");
		System.out.println("------AndroidUtil--->" + AndroidUtil.getDeviceInfo());

	}

	/** 余额足够支付时为true，此时不可切换支付方式 */
	private boolean allowPayWaySwitch;
	private LinearLayout moneyPayLayout;
	private TextView useMoneyText;
	ScrollView scrollView;
	LinearLayout payWayLayout;
	RelativeLayout userMoneyLayout;
	/** 可用余额 */
	private TextView leftMoneyText;
	private TextView alertText;
	private TextView alertTipsText;
	ImageView checkBoxImage;
	private LinearLayout alertLayout;
	private TextView payText;
	private TextView minuteText;
	private TextView minuteLabel;
	Button payButton;
	TableLayout infoTable;

	@Override
	protected void initData(Bundle savedInstanceState) {
		initConfig();
		bindViews();
		loadOrder();
		initPayMethods();
	}

	private void initConfig() {
		userToken = AppUtils.getUserToken(this);
		payResultReceiver = new PayResultReceiver();
		// 微信支付的广播接收器：只收本应用发出的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payResultReceiver, new IntentFilter("WXPay"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payResultReceiver, new IntentFilter("WXPay"));
		}
		// This is the looper of the calling thread, the main thread inside initData, so
		// handleMessage may update views.
		countdownHandler = new CountdownHandler(Looper.myLooper());
		userId = AppUtils.getUserId(this);
		// Can be null; initPayMethods then builds the method list from the pay_id resource array
		// instead.
		config = AppUtils.getConfig(this);
	}

	private void bindViews(){
		titlebar = (Titlebar)getViewById(R.id.titlebar);
		titlebar.setRightClickListener(this);
		titlebar.setLeftClickListener(this);
		detailButton = (Button)getViewById(R.id.btn_detial);
		detailButton.setOnClickListener(this);
		successScrollView =(ReboundScrollView)getViewById(R.id.sc_v_suce);
		payErrorScrollView = (ReboundScrollView)getViewById(R.id.sc_pay_ex);
		reflashButton = (Button) getViewById(R.id.btn_reflash_order);
		phoneButton =  (Button) getViewById(R.id.btn_phone);
		reflashButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		userMoneyLayout = (RelativeLayout)getViewById(R.id.rlt_usermoney);
		scrollView =(ScrollView)getViewById(R.id.sc_v);
		payButton = (Button) getViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		alertLayout = (LinearLayout) getViewById(R.id.tv_alert_layout);
		infoTable = (TableLayout) getViewById(R.id.tl_info);
		payWayLayout = (LinearLayout)getViewById(R.id.llt_pay_way);
		alertText = (TextView)getViewById(R.id.tv_alert);
		alertTipsText = (TextView)getViewById(R.id.tv_alert_tips);
		minuteText =  (TextView)getViewById(R.id.tv_min);
		minuteLabel = (TextView)getViewById(R.id.tv_min_text);
		payText =  (TextView)getViewById(R.id.tv_pay);
		moneyPayLayout = (LinearLayout)getViewById(R.id.llt_money_pay);
		leftMoneyText = (TextView)getViewById(R.id.tv_left);
		useMoneyText = (TextView)getViewById(R.id.tv_use);
		checkBoxImage = (ImageView)getViewById(R.id.iv_checkbox_common_pay);
		checkBoxImage.setOnClickListener(this);
		//无网络时的布局
		emptyLayout = new EmptyLayout(this, scrollView);
		// Refresh reruns loadOrder, which shows the loading state again through the task listener.
		emptyLayout.setRefreshButtonListener(new ReloadListener(this));
	}

	private void startCountdown() {
		// Splits remainSeconds into minutes and a seconds part, e.g. 475 gives 7 and 55; the task
		// then ticks every 1000 ms, starting immediately, on the Timer's own thread.
		remainMinutes = remainSeconds / 60;
		remainSecondsPart = remainSeconds % 60;
		countdownTimer = new Timer();
		countdownTask =new CountdownTimerTask(this);
		countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
	}

	/*********************************************************************
	 * 功能：根据nowTime和add_time计算倒计时，以确定是否启动手机支付
	 **********************************************************************/
	final void calculateCountdown() {
		// Elapsed seconds since the order was added; e.g. nowTime 1000 and add_time 875 give 125.
		remainSeconds = (int) (nowTime - order.getAdd_time());
		// Inside the 600-second window the remaining time is 600 minus elapsed, so 125 elapsed
		// leaves 475. Exactly 600 elapsed leaves 0, and the first tick then reports expiry.
		if (remainSeconds <= 10 * 60 && remainSeconds >= 0) {

			remainSeconds = 10 * 60 - remainSeconds;

			// 订单未过期，启动倒计时
				startCountdown();

		} else if (remainSeconds < 0) {

			// A negative gap, with server time behind the add time, is treated as a fresh order
			// with 599 seconds left.
			remainSeconds = 10 * 60 - 1;
			startCountdown();

		} else if (remainSeconds > 10 * 60) {
			// More than 600 seconds elapsed: message 3 disables paying and shows the expired tip
			// without starting a timer.
			Message msg = new Message();
			msg.what = 3;
			countdownHandler.sendMessage(msg);
		}
	}

	/**
	 * 确认支付
	 */
	private void onPayClicked() {
		// Balance payment needs a pay password. With none saved, the user is offered to set one;
		// otherwise the entry is verified before submitPay. Without balance the request goes out
		// at once.
		if (useMoneyFlag.equals("1")) {
			if (!AppUtils.hasPayPassword(this)) {
				showNoPasswordDialog();
			} else {
				showPasswordDialog();
			}
		} else {
			submitPay();
		}
	}
	void showPasswordDialog() {
		// Builds the dialog with an empty message and wires PasswordInputListener, which verifies
		// the entry through PayStatusTask.
		passwordDialog = new PasswordDialog(this);
		passwordDialog.setMessage("");
		passwordDialog.setOnConfirmListener(new PasswordInputListener(this));
	}

	/**
	 * 打开网页支付页面
	 */
	final void gotoPayView() {
		EventTracker.track(this, "click_pay", "");
		Bundle bundle = new Bundle();
		bundle.putString("url", payUrl);
		bundle.putString("title", "");
		// Request code 10001 lets onActivityResult read PayViewActivity's paySuccess extra when it
		// returns RESULT_OK.
		startActivity(this,PayViewActivity.class, bundle, 10001);
	}

	final void payWithOrderString() {
		EventTracker.track(CoachBookingPayActivity.this, "click_pay", "");

		// The values the listener stored in endTime, categoryName and startTime go into the order
		// string together with the order's category name.
		String orderInfo = AlipayOrderBuilder.buildOrderInfo("", order.getCategory_name(), endTime, categoryName, startTime);
		PayRunnable run = new PayRunnable(CoachBookingPayActivity.this, orderInfo);
		
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and
		// PayRunnable posts the outcome to handler.
		Thread payThread = new Thread(run);
		payThread.start();

	}

	final void payWithWeixin() {
		EventTracker.track(CoachBookingPayActivity.this, "click_pay", "");
		// Created and registered with the appId from the pay request, so this must follow
		// CreatePayTask's result.
		wxApi = WXAPIFactory.createWXAPI(CoachBookingPayActivity.this, appId);
		wxApi.registerApp(appId);
		sendWeixinRequest();
	}

	private void sendWeixinRequest() {
		if (wxApi.isWXAppInstalled()) {
			// The installed app's supported API level must reach the constant the code requires.
			// Below it, or with no app installed, only a toast appears and no request is sent.
			boolean isPaySupported =wxApi.getWXAppSupportAPI() >= 570425345;
			if (isPaySupported) {
				PayReq request = new PayReq();
				request.appId = appId;
				request.partnerId = partnerId;
				request.prepayId = prepayId;
				request.nonceStr = nonceStr;
				request.timeStamp = timeStamp;
				request.packageValue = packageValue;
				request.sign = sign;
				// The outcome returns later as the WXPay broadcast handled by PayResultReceiver.
				wxApi.sendReq(request);
			} else {
				Toast.makeText(CoachBookingPayActivity.this, "", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(CoachBookingPayActivity.this, "", Toast.LENGTH_SHORT).show();
		}
	}

	final void payWithUnionPay() {
		EventTracker.track(CoachBookingPayActivity.this, "click_pay", "");
		// Starts the UnionPay flow with the tn and mode from the pay request; its pay_result extra
		// is handled in onActivityResult because payState is already codeThirdParty.
		UPPayAssistEx.startPayByJAR(CoachBookingPayActivity.this, PayActivity.class, null, null, tn, tnMode);
	}

	private TableRow createInfoRow(SimpleItem info, int index, int count) {
		TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_table_row_left2, null);

		TextView textView = (TextView) row.findViewById(R.id.tv_name);
		TextView textView1 = (TextView) row.findViewById(R.id.tv_content);

		textView.setText(info.getName());
		textView1.setText(info.getText1());
		// The last row (index count - 1) sets a background only on its content cell; every other
		// row sets the bottom-variant backgrounds on both cells.
		if (index == count - 1) {
			textView1.setBackgroundResource(R.drawable.bg_e1_w_left);
		} else {
			textView.setBackgroundResource(R.drawable.bg_e1_w_bottom_right_padding_left);
			textView1.setBackgroundResource(R.drawable.bg_e1_w_bottom_padding_left);
		}
		return row;
	}

	List<SimpleItem> infoItems = new ArrayList<SimpleItem>();
	List<SimpleItem> infoItemsCopy = new ArrayList<SimpleItem>();
	/** 需支付的金额 */
	float payableAmount = 0f;
	/** 总余额 */
	float totalBalance = 0f;

	void refreshOrderInfo() {

		// Empties the table before rows are added so a reload does not stack old rows.
		infoTable.removeAllViews();

		infoItemsCopy.clear();

		// Appended in order: category name, the formatted start date with weekday and time range,
		// and the address.
		SimpleItem infoItem = new SimpleItem();
		infoItem.setName("");
		infoItem.setText1(order.getCategory_name());
		infoItems.add(infoItem);

		infoItem = new SimpleItem();
		infoItem.setName("");
		infoItem.setText1(DateUtil.formatDate(order.getStart_time(), "")+"("+ DateUtil.formatWeekday(order.getStart_time())+")  "+  DateUtil.formatDate(order.getStart_time(), "")+"-"+DateUtil.formatDate(order.getEnd_time(), ""));
		infoItems.add(infoItem);

		infoItem = new SimpleItem();
		infoItem.setName("");
		infoItem.setText1(order.getAddress());
		infoItems.add(infoItem);


		for (int i = 0; i < infoItems.size(); i++) {
			infoTable.addView(createInfoRow(infoItems.get(i), i, infoItems.size()));
		}

		orderAmount = order.getOrder_amount();
		userBalance = order.getUser_balance();
		userMoneyAmount = order.getUser_money();
		// Payable is total minus promotion, e.g. total 200 and promote 20 give 180; totalBalance
		// sums both balance kinds.
		payableAmount = order.getTotal_amount() - order.getOrder_promote();
		totalBalance = userBalance + userMoneyAmount;

		// The balance panel hides only when both balance kinds are zero.
		if (userBalance == 0 && userMoneyAmount == 0) {
			userMoneyLayout.setVisibility(View.GONE);
		} else {
			userMoneyLayout.setVisibility(View.VISIBLE);
		}

		// The default turns on only when user_money is positive; a non-zero user_balance alone
		// leaves balance payment off.
		if (order.getUser_money() > 0) {

			// 默认使用余额支付
			useMoney = true;
			useMoneyFlag = "1";
			checkBoxImage.setImageResource(R.drawable.common_multi_check_icon);

			// 余额不少于订单金额
			if (totalBalance >= payableAmount) {

				payText.setText("");
				leftMoneyText.setText(PriceFormatter.format(totalBalance - payableAmount) + "");
				useMoneyText.setText(PriceFormatter.format(payableAmount) + "");

			} else {
				payText.setText(PriceFormatter.format(payableAmount - totalBalance) + "");
				leftMoneyText.setText("");
				useMoneyText.setText(PriceFormatter.format(totalBalance) + "");
			}

			// allowPayWaySwitch is assigned only in onUseMoneyToggled, so on first load it is
			// false and the method at selectedPayIndexValue is marked.
			if (allowPayWaySwitch) {
				for (int i = 0; i < payWayChecks.size(); i++) {
					payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_normal);
				}
			} else {
				for (int i = 0; i < payWayChecks.size(); i++) {
					if (i == selectedPayIndexValue) {
						payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_pressed);
					} else {
						payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_normal);
					}
				}
			}

		} else {

			useMoney = false;
			checkBoxImage.setImageResource(R.drawable.comman_multi_uncheck_icon);

			leftMoneyText.setText(PriceFormatter.format(totalBalance) + "");
			useMoneyText.setText("");
			// Without user money the pay text shows orderAmount rather than payableAmount.
			payText.setText(PriceFormatter.format(orderAmount) + "");

		}

	}

	private void onUseMoneyToggled() {
		// Runs after the checkbox flips useMoney; it recomputes the three amount labels and
		// allowPayWaySwitch, which is true only when balance is used and covers the payable
		// amount.
		if (useMoney) {
			checkBoxImage.setImageResource(R.drawable.common_multi_check_icon);
			useMoneyFlag = "1";

			// E.g. 180 payable and a balance of 180 takes this branch, shows 180 used and 0 left,
			// and locks the method choice.
			if (totalBalance >= payableAmount) {

				allowPayWaySwitch = true;

				useMoneyText.setText(PriceFormatter.format(payableAmount) + "");
				leftMoneyText.setText(PriceFormatter.format(totalBalance - payableAmount) + "");
				payText.setText("");

			} else {
				allowPayWaySwitch = false;

				useMoneyText.setText(PriceFormatter.format(totalBalance) + "");
				leftMoneyText.setText("");
				payText.setText(PriceFormatter.format(payableAmount - totalBalance) + "");
			}

		} else {
			checkBoxImage.setImageResource(R.drawable.comman_multi_uncheck_icon);
			useMoneyFlag = "0";

			allowPayWaySwitch = false;

			useMoneyText.setText("");
			leftMoneyText.setText(PriceFormatter.format(totalBalance) + "");
			payText.setText(PriceFormatter.format(payableAmount) + "");
		}

		// When the balance covers everything, all method marks are cleared and
		// PayMethodClickListener ignores taps; otherwise only the method at selectedPayIndexValue
		// is marked.
		if (allowPayWaySwitch) {
			for (int i = 0; i < payWayChecks.size(); i++) {
				payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_normal);
			}
		} else {
			for (int i = 0; i < payWayChecks.size(); i++) {
				if (i == selectedPayIndexValue) {
					payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_pressed);
				} else {
					payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_normal);
				}
			}
		}
	}

	/**
	 * Index into both payMethods and payWayChecks; submitPay sends the method at this index, and
	 * the value stays 0 until showPayMethods matches the saved method.
	 */
	int selectedPayIndexValue = 0;

	private void initPayMethods() {

		payMethodNames = getResources().getStringArray(R.array.pay_method);
		// Config methods are taken in the resource array's order, adding each config entry whose
		// trimmed name equals a resource name; repeated names in config each get added.
		if (config != null && config.getPayment_method_payid().size() > 0) {
			payMethods.clear();
			for (int i = 0; i < payMethodNames.length; i++) {
				for (int j = 0; j < config.getPayment_method_payid().size(); j++) {

					if (config.getPayment_method_payid().get(j).getName().trim().equals(payMethodNames[i])) {
						if (payMethodNames[i].equals("union_client")) {
							// union_client is added only when Build.CPU_ABI is non-empty.
							if (!(Build.CPU_ABI.equals(""))) {
								payMethods.add(config.getPayment_method_payid().get(j));

							}
						} else {
							payMethods.add(config.getPayment_method_payid().get(j));
						}
					}
				}
			}
		} else {
			// The fallback pairs the pay_method and pay_id arrays by index, so their positions
			// must correspond.
			payIds = getResources().getStringArray(R.array.pay_id);
			for (int i = 0; i < payMethodNames.length; i++) {
				if (payMethodNames[i].equals("union_client")) {
					if (!(Build.CPU_ABI.equals(""))) {
						PayIdBean payIdBean = new PayIdBean();
						payIdBean.setName(payMethodNames[i]);
						payIdBean.setPay_id(payIds[i]);
						payMethods.add(payIdBean);
					}
				} else {
					PayIdBean payIdBean = new PayIdBean();
					payIdBean.setName(payMethodNames[i]);
					payIdBean.setPay_id(payIds[i]);
					payMethods.add(payIdBean);
				}
			}
		}
		showPayMethods(payMethods);
	}
	/**
	 * 提交支付
	 */
	final void submitPay() {
		if (payEnabled) {

			// The chosen method is saved before the request, so showPayMethods preselects it the
			// next time the screen opens.
			PayIdBean payIdBean = payMethods.get(selectedPayIndexValue);

			AppUtils.saveSelectedPayMethod(this, payIdBean);

			createPayTask = new CreatePayTask();
			createPayTask.setListener(taskCallback);
			// The result is read from payRequest by the shared listener, not returned from this
			// call.
			createPayTask.execute(new TaskParams[0]);

		} else {
			showTips(orderExpiredTip);
		}
	}

	/** 开始加载订单 */
	final void loadOrder() {
		if (!orderId.equals("")) {
			loadOrderTask = new LoadOrderTask();
			loadOrderTask.setListener(taskCallback);
			loadOrderTask.execute(new TaskParams[0]);
		}
	}

	/** 加载支付完后的订单 */
	final void loadPayOrder() {
		if (!orderId.equals("")) {
			LoadPayOrderTask loadPayOrderTask = new LoadPayOrderTask();
			loadPayOrderTask.setListener(taskCallback);
			loadPayOrderTask.execute(new TaskParams[0]);
		}
	}

	/**
	 * One listener for every task; it dispatches on the task's class, so each task needs it set
	 * before execute.
	 */
	TaskListener taskCallback = new PayTaskListener(this);
	private PayResultReceiver payResultReceiver = null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer so its thread stops posting to the handler, then unregisters the
		// receiver registered in initConfig.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			if (countdownTask !=null) {
				countdownTask.cancel();
			}
		}
		unregisterReceiver(payResultReceiver);

	}

	Dialog dialogHolder = null;

	private void showTips(String content) {
		// dialogHolder is replaced on each call, and DismissClickListener dismisses the dialog
		// created last.
		dialogHolder = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_tips, null);
		dialogHolder = DialogUtil.showCustomDialog(this, dialogView, dialogHolder);
		TextView textView = (TextView) dialogView.findViewById(R.id.text);
		textView.setText(content);
		Button dismissButton = (Button) dialogView.findViewById(R.id.sure_bth);
		dismissButton.setOnClickListener(new DismissClickListener(this));
	}



	class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The data extra decides the outcome: "1" marks success and reloads the order to
			// confirm it, "2" and "3" record cancel and failure events with a toast, and any other
			// value is ignored.
			if ("1".equals(intent.getStringExtra("data"))) {
				paySuccess = true;
				loadPayOrder();

			} else if ("2".equals(intent.getStringExtra("data"))) {
				EventTracker.track(CoachBookingPayActivity.this, "pay_cancel", "");
				Toast.makeText(CoachBookingPayActivity.this, "", Toast.LENGTH_SHORT).show();
			} else if ("3".equals(intent.getStringExtra("data"))) {
				EventTracker.track(CoachBookingPayActivity.this, "pay_failure", "");
				Toast.makeText(CoachBookingPayActivity.this, "", Toast.LENGTH_SHORT).show();
			}
		
		}

	}
	@Override
	public void onPause() {
		super.onPause();
	}

	void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			if (countdownTask !=null) {
				countdownTask.cancel();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Several flows return here: request code 10021 from the detail screen finishes at once,
		// 10001 from PayViewActivity carries a paySuccess extra, and third-party results are
		// recognised by payState rather than by request code.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10021) {
			finishWithResult();
		}
		if (requestCode == 10001 && resultCode == RESULT_OK) {

			if (data != null) {
				paySuccess = data.getBooleanExtra("paySuccess", false);
				if (paySuccess) {
					loadPayOrder();
				}
			}
		}

		if (payState == codePending) {
			paySuccess = false;
		}

		if (payState == codeThirdParty) {

			// pay_result is compared case-insensitively against success, fail and cancel; only
			// success sets paySuccess and reloads the order, and other values show an empty toast.
			if (data != null && data.getStringExtra("pay_result") != null) {
				String msg = "";
				Bundle bundle = data.getExtras();
				String str = bundle.getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					msg = "";
					paySuccess = true;
					// 改变订单状态
					loadPayOrder();

				} else if (str.equalsIgnoreCase("fail")) {
					msg = "";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}

				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

			}
		}
	}
	/**
	 * 创建支付单接口
	 *
	 */
	class CreatePayTask extends BaseTask {

		private CreatePayTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(CoachBookingPayActivity.this);

			// payId is the id of the method picked in showPayMethods or PayMethodClickListener.
			payRequest = api.payRequest(userToken, orderId + "", payId, useMoneyFlag, payPassword);

			return TaskResult.OK;

		}
	}
	/**
	 * Fetches the order into order; the listener treats null or an order id of 0 as a failed load
	 * and shows the error view.
	 */
	class LoadOrderTask extends BaseTask {

		private LoadOrderTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(CoachBookingPayActivity.this);

			order = api.getOrderInfo(orderId + "");

			return TaskResult.OK;

		}

	}

	/**
	 * Re-fetches the same order into payOrder after a payment attempt; the listener takes order
	 * status 1 as paid.
	 */
	class LoadPayOrderTask extends BaseTask {

		private LoadPayOrderTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(CoachBookingPayActivity.this);

			payOrder = api.getOrderInfo(orderId + "");

			return TaskResult.OK;

		}

	}


	class PayParamTask extends BaseTask {

		/**
		 * If parsing throws, the exception is swallowed and payPassword keeps its previous value.
		 */
		public void setPassword(String password) {
			try {
				payPassword = PriceFormatter.parseAmount(password);
			} catch (Exception e) {
			}
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(CoachBookingPayActivity.this);
			payHelper = api.setPayPassword(userToken, payPassword);
			return TaskResult.OK;
		}
	}

	class PayStatusTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(CoachBookingPayActivity.this);
			payHelper = api.verifyPayPassword(userToken, payPassword);
			return TaskResult.OK;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result code through finishWithResult before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	ConfigBean config;

	/**
	 * The calling screen receives 10003 after a reported payment and 10013 in every other case.
	 */
	private void finishWithResult() {
		if (paySuccess) {
			setResult(10003);
		} else {
			setResult(10013);
		}

		finish();
	}

	private void showPayMethods(final List<PayIdBean> list) {
		// Clears the old rows; payWayChecks is appended to below, so its indices match list
		// positions only on the first build.
		payWayLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_pay_way, null);
			ImageView payIcon = (ImageView) layout.findViewById(R.id.iv_img);
			TextView payName = (TextView) layout.findViewById(R.id.tv_name);
			ImageView checkBox = (ImageView) layout.findViewById(R.id.iv_check);

			// Matching tests whether the saved method's name contains this method's name; each
			// matching row is marked, and the last match sets selectedPayName,
			// selectedPayIndexValue and payId.
			if (AppUtils.getSelectedPayMethod(this).getName().contains(list.get(i).getName())) {
				selectedPayName = list.get(i).getName();
				selectedPayIndexValue = i;
				payId = list.get(i).getPay_id();
				checkBox.setImageResource(R.drawable.rbn_circle_pressed);
			} else {

				checkBox.setImageResource(R.drawable.rbn_circle_normal);

			}
			payWayChecks.add(checkBox);

			// Label and icon come from the first of the four resource names contained in this
			// method's name; a name matching none keeps the layout's defaults.
			if (list.get(i).getName().contains(payMethodNames[0])) {

				payName.setText(getString(R.string.wx_pay));
				payIcon.setImageResource(R.drawable.wechatpay);

			} else if (list.get(i).getName().contains(payMethodNames[1])) {

				payName.setText(getString(R.string.union_client));
				payIcon.setImageResource(R.drawable.union_client);

			} else if (list.get(i).getName().contains(payMethodNames[2])) {

				payName.setText(getString(R.string.ali_client_pay));
				payIcon.setImageResource(R.drawable.img_alipay);

			} else if (list.get(i).getName().contains(payMethodNames[3])) {

				payName.setText(getString(R.string.ali_web_pay));
				payIcon.setImageResource(R.drawable.img_alipay);

			}
			layout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
			layout.setOnClickListener(new PayMethodClickListener(i));
			payWayLayout.addView(layout);
		}

	}

	/**
	 * PayTaskListener matches it by substring to choose the payment flow.
	 */
	String selectedPayName = "";

	class PayMethodClickListener implements OnClickListener {

		int position;

		public PayMethodClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps are ignored while the balance covers the whole amount; otherwise the tapped row
			// becomes the selection and sets payId.
			if (!allowPayWaySwitch) {
				for (int i = 0; i < payWayChecks.size(); i++) {
					if (i == position) {
						selectedPayIndexValue = i;
						selectedPayName = payMethods.get(i).getName();
						payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_pressed);

						payId = payMethods.get(i).getPay_id();
						

					} else {
						payWayChecks.get(i).setImageResource(R.drawable.rbn_circle_normal);
					}
				}
			}
		}
	}

	String payId = "";

	/** 倒计时Handler */
	class CountdownHandler extends Handler {

		public CountdownHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Countdown reached zero: the alert is hidden, paying is disabled, the tip is shown
			// and the timer is stopped.
			case 2:
				alertLayout.setVisibility(View.INVISIBLE);
				payEnabled = false;
				showTips(orderExpiredTip);

				if (countdownTimer != null) {
					countdownTimer.cancel();
					if (countdownTask !=null) {
						countdownTask.cancel();
					}
				}
				break;
			// The order was already past its window on load; no timer is running yet, so the
			// cancel only matters if one was started earlier.
			case 3:
				payEnabled = false;
				showTips(orderExpiredTip);

				if (countdownTimer != null) {
					countdownTimer.cancel();
					if (countdownTask !=null) {
						countdownTask.cancel();
					}
				}
				break;
			// Shows the values the timer task posted; once under one minute the minute views are
			// hidden and nothing here shows them again.
			case 1: // 更新界面
				minuteText.setText(remainMinutes + "");
					alertText.setText(remainSecondsPart + "");

					if (remainMinutes < 1) {
						minuteText.setVisibility(View.GONE);
						minuteLabel.setVisibility(View.GONE);
					}


				break;
			default:
				break;
			}
		}

	}
	/**
	 * 0 means the next entry in the set-password dialog is the first, and 1 means it is the
	 * confirmation.
	 */
	int passwordRetryCount = 0;
	
	/** 询问是否需要设置支付密码 */
	final void showSetPasswordDialog() {
		// Resets the two-step entry so each new dialog starts from the first input.
		passwordRetryCount = 0;
		setPasswordDialog = new PasswordDialog(this);
		setPasswordDialog.setMessage("您没有设置支付密码\n请设置密码");
		setPasswordDialog.setOnConfirmListener(new SetPasswordListener(this));
	}
	
	
	private void showNoPasswordDialog() {
		// Cancel only dismisses; confirm dismisses and opens the set-password dialog.
		tipsDialog = new Dialog(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		tipsDialog = DialogUtil.showCustomDialog(this, dialogView, tipsDialog);
		TextView textView = (TextView) dialogView.findViewById(R.id.text);

		textView.setText("您还没有设置支付密码，请设置支付密码!");

		Button clear = (Button) dialogView.findViewById(R.id.cancle_bth);
		clear.setTextColor(getResources().getColor(R.color.title_color));
		Button view = (Button) dialogView.findViewById(R.id.sure_bth);

		clear.setOnClickListener(new CancelClickListener(this));
		view.setOnClickListener(new ConfirmClickListener(this));
	}
	
	void showErrorLayout() {
		{
			successScrollView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			emptyLayout.showViewGone();
			payErrorScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	/** 确定退出支付页面的提示 */
	final void showExitDialog() {

		// Cancel dismisses the dialog; confirm dismisses it and finishes with the current result
		// code.
		exitDialog = new Dialog(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		exitDialog = DialogUtil.showCustomDialog(this, dialogView, exitDialog);
		TextView textView = (TextView) dialogView.findViewById(R.id.text);

		textView.setText("");

		Button clear = (Button) dialogView.findViewById(R.id.cancle_bth);
		clear.setTextColor(getResources().getColor(R.color.title_color));
		Button view = (Button) dialogView.findViewById(R.id.sure_bth);

		clear.setText("");
		view.setText("");
		clear.setOnClickListener(new ExitCancelListener(this));
		view.setOnClickListener(new ExitConfirmListener(this));
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			onPayClicked();
			break;
		case R.id.btn_reflash_order:
			loadPayOrder();
			break;
		case R.id.btn_phone:
			// With no config the service dialog receives an empty phone number.
			String phone = AppUtils.getConfig(this) != null ? AppUtils.getConfig(this).getCustomer_phone() : "";
			DialogUtil.showServiceDialog(this, getString(R.string.kefu_time),phone);
			break;
		case R.id.btn_detial:
			Bundle bundle = new Bundle();
			bundle.putString("order_id", orderId);
			bundle.putInt("code", 1);
			// Request code 10021 makes onActivityResult finish this screen when the detail screen
			// returns.
			startActivity(this,CoachOrderDetialActivity.class, bundle, 10021);
			break;
		case R.id.iv_checkbox_common_pay:
			// The flag is flipped first, because onUseMoneyToggled reads useMoney to redraw.
			useMoney = !useMoney;
			onUseMoneyToggled();
			break;
		case R.id.tv_main_title_right:
			startActivity(this, OrderListHelpActivity.class, null, 0);
			EventTracker.track(this, "pay_success_click_help");
			break;
		case R.id.tv_main_title_left:
			finishWithResult();
			break;
		default:
			break;
		}
	}



	/** 支付宝客户端支付结果：9000 为成功 */
	static class PayHandler extends Handler {
		final CoachBookingPayActivity a;

		PayHandler(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result.contains("resultStatus={9000}")) {
				a.paySuccess = true;
				a.loadPayOrder();
			} else if (result.contains("resultStatus={6001}")) {
				Toast.makeText(a, "用户取消了支付", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(a, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class PayRunnable implements Runnable {
		final CoachBookingPayActivity a;
		final String orderInfo;

		PayRunnable(CoachBookingPayActivity a, String orderInfo) {
			this.a = a;
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			String result = new PayTask(a).pay(orderInfo);
			// obtainMessage(1, result) puts the raw result string in obj, which PayHandler reads
			// back on its own thread.
			a.handler.obtainMessage(1, result).sendToTarget();
		}
	}

	static class ReloadListener implements EmptyLayout.OnRefreshButtonListener {
		final CoachBookingPayActivity a;

		ReloadListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onRefreshButton() {
			a.loadOrder();
		}
	}

	/** 每秒走一次倒计时：1 更新界面，2 到期 */
	static class CountdownTimerTask extends TimerTask {
		final CoachBookingPayActivity a;

		CountdownTimerTask(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			if (a.remainMinutes == 0 && a.remainSecondsPart == 0) {
				a.countdownHandler.sendEmptyMessage(2);
				return;
			}
			a.countdownHandler.sendEmptyMessage(1);
			if (a.remainSecondsPart == 0) {
				a.remainMinutes--;
				a.remainSecondsPart = 59;
			} else {
				a.remainSecondsPart--;
			}
		}
	}

	static class PayTaskListener implements TaskListener {
		final CoachBookingPayActivity a;

		PayTaskListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			// Only the initial order load shows the loading view; the other tasks run without it.
			if (task instanceof LoadOrderTask) {
				a.emptyLayout.showLoading();
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			if (task instanceof LoadOrderTask) {
				if (a.order == null || a.order.getOrder_id() == 0) {
					a.emptyLayout.showError();
					return;
				}
				a.emptyLayout.showView();
				// Server time is read after the order arrives, so the countdown is computed
				// against a fresh value.
				a.nowTime = AppUtils.getServerTime(a);
				a.payEnabled = true;
				a.refreshOrderInfo();
				a.calculateCountdown();
			} else if (task instanceof LoadPayOrderTask) {
				// Any status other than 1, or a failed fetch, leads to the error panel instead of
				// the success view.
				if (a.payOrder != null && a.payOrder.getOrder_status() == 1) {
					a.paySuccess = true;
					a.cancelCountdown();
					a.scrollView.setVisibility(View.GONE);
					a.payErrorScrollView.setVisibility(View.GONE);
					a.successScrollView.setVisibility(View.VISIBLE);
				} else {
					a.showErrorLayout();
				}
			} else if (task instanceof CreatePayTask) {
				PayRequestResponse response = a.payRequest;
				// Reads as: null, or a status that is none of 0000, 1305 and 1302; such responses
				// show the server message, or a default text when null, and stop.
				if (response == null || !"0000".equals(response.getStatus()) && !"1305".equals(response.getStatus())
						&& !"1302".equals(response.getStatus())) {
					Toast.makeText(a, response == null ? "支付失败" : response.getMsg(), Toast.LENGTH_SHORT).show();
					return;
				}
				// 1305: paid in full from the balance; 1302: already paid
				if (response.getData() == null) {
					// With no payment data there is nothing for a third party to collect, so the
					// order is reloaded to confirm the payment.
					a.payState = a.codeSuccess;
					a.paySuccess = true;
					a.loadPayOrder();
					return;
				}
				PayRequestData data = response.getData();
				a.tn = data.getTn();
				a.tnMode = data.getMode();
				a.appId = data.getAppid();
				a.partnerId = data.getPartnerid();
				a.prepayId = data.getPrepayid();
				a.nonceStr = data.getNoncestr();
				a.timeStamp = data.getTimestamp();
				a.packageValue = data.getWeixinpackage();
				a.sign = data.getSign();
				a.payUrl = data.getRedirect_url();
				// Set before dispatching, so onActivityResult treats the returning third-party
				// result as a payment outcome.
				a.payState = a.codeThirdParty;
				// Checked by substring in this order; a name matching none of the three falls
				// through to the web page at payUrl.
				if (a.selectedPayName.contains("weixin")) {
					a.payWithWeixin();
				} else if (a.selectedPayName.contains("union_client")) {
					a.payWithUnionPay();
				} else if (a.selectedPayName.contains("alipay_client")) {
					a.endTime = data.getPay_sn();
					a.categoryName = data.getMoney();
					a.startTime = data.getNotify_url();
					a.payWithOrderString();
				} else {
					a.gotoPayView();
				}
			} else if (task instanceof PayStatusTask) {
				if (a.payHelper != null && "0000".equals(a.payHelper.getStatus())) {
					// On success the dialog closes and the pay request is sent with the verified
					// password.
					a.passwordDialog.dismiss();
					a.submitPay();
				} else {
					a.passwordDialog.stopLoading();
					a.passwordDialog.clearPassword();
					a.passwordDialog.setMessage(a.payHelper == null ? "支付密码校验失败" : a.payHelper.getMsg());
				}
			} else if (task instanceof PayParamTask) {
				// Loading stops on both outcomes; only success dismisses, marks the password as
				// set and continues to pay.
				a.setPasswordDialog.stopLoading();
				if (a.payHelper != null && "0000".equals(a.payHelper.getStatus())) {
					a.setPasswordDialog.dismiss();
					AppUtils.onPayPasswordSet(a);
					a.submitPay();
				} else {
					a.setPasswordDialog.setMessage(a.payHelper == null ? "设置失败" : a.payHelper.getMsg());
				}
			}
		}
	}

	/** 输入支付密码：先校验，通过后支付 */
	static class PasswordInputListener implements PasswordDialog.OnConfirmPasswordListener {
		final CoachBookingPayActivity a;

		PasswordInputListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onConfirm(String password) {
			// Only the encrypted form is stored and later sent with the verify and pay requests.
			a.payPassword = PriceFormatter.encrypt(password);
			PayStatusTask task = a.new PayStatusTask();
			task.setListener(a.taskCallback);
			task.execute(new TaskParams[0]);
		}
	}

	/** 设置支付密码：两次输入一致后提交 */
	static class SetPasswordListener implements PasswordDialog.OnConfirmPasswordListener {
		final CoachBookingPayActivity a;
		String firstPassword = "";

		SetPasswordListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onConfirm(String password) {
			// Two-step entry: the first input is kept, the second must equal it to submit, and a
			// mismatch resets to the first step.
			a.setPasswordDialog.stopLoading();
			if (a.passwordRetryCount == 0) {
				firstPassword = password;
				a.passwordRetryCount = 1;
				a.setPasswordDialog.setMessage("请再次输入支付密码");
			} else if (firstPassword.equals(password)) {
				PayParamTask task = a.new PayParamTask();
				task.setPassword(password);
				task.setListener(a.taskCallback);
				task.execute(new TaskParams[0]);
			} else {
				a.passwordRetryCount = 0;
				a.setPasswordDialog.setMessage("两次输入的密码不一致，请重新设置");
			}
		}
	}

	static class DismissClickListener implements OnClickListener {
		final CoachBookingPayActivity a;

		DismissClickListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Dismisses the dialog most recently stored by showTips.
			a.dialogHolder.dismiss();
		}
	}

	static class CancelClickListener implements OnClickListener {
		final CoachBookingPayActivity a;

		CancelClickListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.tipsDialog.dismiss();
		}
	}

	static class ConfirmClickListener implements OnClickListener {
		final CoachBookingPayActivity a;

		ConfirmClickListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Closes the no-password prompt before opening the set-password dialog.
			a.tipsDialog.dismiss();
			a.showSetPasswordDialog();
		}
	}

	static class ExitCancelListener implements OnClickListener {
		final CoachBookingPayActivity a;

		ExitCancelListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.exitDialog.dismiss();
		}
	}

	static class ExitConfirmListener implements OnClickListener {
		final CoachBookingPayActivity a;

		ExitConfirmListener(CoachBookingPayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.exitDialog.dismiss();
			// Confirming leaves through finishWithResult so the caller still gets a result code.
			a.finishWithResult();
		}
	}
}
