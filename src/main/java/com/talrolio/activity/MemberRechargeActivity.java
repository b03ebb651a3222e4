/*
 * Runs a member-card top-up screen: it shows the card's venue, number and phone, loads the top-up
 * amounts for that card, and lets the user pick an amount and a payment channel. It then creates
 * an order and hands it to WeChat, UnionPay, an Alipay client or an Alipay web page. Requests go
 * through the base class's requestDate, and every reply comes back to requestSuccese, which tells
 * replies apart by stored tags and drives the next step: add order, then pay request, then channel
 * launch. Each channel reports back by its own route (a broadcast, onActivityResult or a Handler
 * message), where a reported success sets paySuccess and leads to refreshOrder. The order-info
 * reply then switches between the pay, success and exception scroll views and, on success, fetches
 * the new card balance.
 */
package com.talrolio.activity;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.AddUserCardOrderResponse;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.GetCardDetialResponse;
import com.talrolio.data.GetCardListData;
import com.talrolio.data.GetUserCardGoodsListData;
import com.talrolio.data.GetUserCardGoodsListResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.PayRequestResponse;
import com.talrolio.data.SimpleItem;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import base.BaseResponse;
import network.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the title bar, pay, refresh and venue buttons share the
 * one onClick switch on view id.
 */
public class MemberRechargeActivity extends BaseActivity implements
		View.OnClickListener {

	String TAG = "MemberRechargeActivity";

	/** 用户卡余额 */
	TextView userCardMoney;
	/** 用于info的table */
	TableLayout infoTable;
	/**
	 * Filled in initData in venue, card number, phone order; createInfoRow compares the index
	 * against this list's size to style the last row, so the list must be complete before rows are
	 * built.
	 */
	List<SimpleItem> infoItems = new ArrayList<SimpleItem>();
	/** 用于金额的布局 */
	LinearLayout moneyLayout;
	/** 充值项目 */
	List<SimpleItem> goodsItems = new ArrayList<SimpleItem>();
	/** 充值项目的选择 */
	List<ImageView> goodsChecks = new ArrayList<ImageView>();
	/** 用于支付方式的布局 */
	LinearLayout payWayLayout;
	/** 支付方式的选择 */
	List<ImageView> payChecks = new ArrayList<ImageView>();

	/** 支付button，支付的内容view */
	Button payButton;
	TextView payText;
	Titlebar titlebar;
	ReboundScrollView payScroll;
	ReboundScrollView successScroll;
	ReboundScrollView scPayEx;// scrollview 异常情况
	TextView exMoneyText;
	TextView orderNoText;
	/*** 按钮重新刷新、联系客服 */
	private Button btnReflash, btnPhone;
	/** 跳转场馆详情 */
	Button btnOrder;
	EmptyLayout emptyLayout;

	/** 微信支付配置信息 */
	private IWXAPI wxApi;
	/** 支付方式 */
	String[] payMethodNames;
	/** 支付方式id */
	String[] payIds;
	/**
	 * Position in payIdBeans and payChecks of the chosen channel; submitPay saves the bean at this
	 * index, and it stays 0 when no saved method matches in showPayWays.
	 */
	int selectedPayIndex = 0;

	/**
	 * Codes stored in payType when a channel is launched; they pick the success event label and
	 * decide whether onActivityResult reads a UnionPay result.
	 */
	private int PAY_TYPE_WEB = 1;
	private int PAY_TYPE_ALIPAY_CLIENT = 2;
	private int PAY_TYPE_WECHAT = 3;
	private int PAY_TYPE_UNION = 4;

	/**
	 * Stays -1 until a pay-request reply launches a channel, then keeps the last channel used.
	 */
	private int payType = -1;

	ConfigBean configBean;

	/**
	 * Channels actually offered, in display order; entry i matches payChecks entry i and the i-th
	 * row of payWayLayout.
	 */
	List<PayIdBean> payIdBeans = new ArrayList<PayIdBean>();

	/** 银联的流水号 */
	String unionTn = "";
	/**
	 * Copied with unionTn from the pay-request reply just before startUnionPay and passed straight
	 * to the UnionPay plugin.
	 */
	String unionMode = "";
	/** 支付宝的流水号,异步回调地址(支付宝客户单保准) */
	String alipaySn = "";
	/**
	 * Filled together with alipaySn and alipayMoney from the pay-request reply and fed to
	 * AlipayOrderBuilder.build.
	 */
	String alipayNotifyUrl = "";
	/** 支付宝客户端提交的金额 */
	String alipayMoney = "";

	/** 网页支付返回的url */
	String redirectUrl = "";

	/** 微信返回的数据 */
	private String wxTimestamp = "", wxAppId = "", wxPartnerId = "",
			wxPrepayId = "", wxNonceStr = "", wxPackage = "", wxSign = "";

	/** 跳转所需字段 */
	GetCardListData cardListData;
	/**
	 * payId names the chosen channel and orderId comes from the add-order reply; requestPayRequest
	 * sends both. orderId stays empty until an order is created, and refreshOrder uses that as its
	 * guard.
	 */
	String payId = "";
	String cardNo = "";
	String userId = "";
	String orderId = "";
	String cardName = "";
	String cardPhone = "";
	String businessId = "";
	String categoryId = "";
	/**
	 * Set only on the channels' result paths; the order-info reply changes the result views only
	 * when this is true, so a refresh without a reported payment switches no view.
	 */
	boolean paySuccess = false;

	String cityId = "";

	/** 存储数据 */
	String goodsName = "", payMethodName = "";

	@Override
	protected int setLayout() {
		return R.layout.activity_member_recharge;
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity;
	 * AlipayOrderRunnable posts the Alipay result here so RechargeHandler can show toasts and
	 * refresh on that thread.
	 */
	Handler handler = new RechargeHandler(this);

	/**
	 * The EmptyLayout wraps payScroll and shows loading until the goods-list reply calls showView
	 * or showError. The card passed as the "data" extra is only read here; its fields are copied
	 * in initData.
	 */
	@Override
	protected void findView() {
		scPayEx = (ReboundScrollView) getViewById(R.id.sc_pay_ex);
		exMoneyText = (TextView) getViewById(R.id.tv_ex_money);
		orderNoText = (TextView) getViewById(R.id.order_no);
		btnReflash = (Button) getViewById(R.id.btn_reflash_order);
		btnPhone = (Button) getViewById(R.id.btn_phone);
		btnReflash.setOnClickListener(this);
		btnPhone.setOnClickListener(this);
		successScroll = (ReboundScrollView) getViewById(R.id.sc_v_suce);

		userCardMoney = (TextView) getViewById(R.id.user_card_money);
		btnOrder = (Button) getViewById(R.id.btn_order);
		btnOrder.setOnClickListener(this);

		payScroll = (ReboundScrollView) getViewById(R.id.sc_pay);
		infoTable = (TableLayout) getViewById(R.id.tl_info);
		moneyLayout = (LinearLayout) getViewById(R.id.llt_money);
		payWayLayout = (LinearLayout) getViewById(R.id.llt_pay_way);
		payButton = (Button) getViewById(R.id.btn_pay);
		payText = (TextView) getViewById(R.id.tv_pay);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		payButton.setOnClickListener(this);
		emptyLayout = new EmptyLayout(this, payScroll);
		emptyLayout.setGravity(titlebar, 3);
		emptyLayout.showLoading();

		cardListData = (GetCardListData) getIntent().getSerializableExtra(
				"data");

	}

	/**
	 * Order matters: initWxApiAndConfig must run before loadPayMethods because it sets configBean.
	 * infoItems must hold all three entries before the row loop so createInfoRow can find the last
	 * row. With no card extra the three rows show empty text.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		// A missing city or city id leaves cityId empty, and that empty value is still sent with
		// the add-order request.
		if (AppUtils.getCityInfo(this) != null) {
			cityId = AppUtils.getCityInfo(this).getCity_id();
			if (cityId == null) {
				cityId = "";
			}
		}

		titlebar.setLeftClickListener(this);
		initWxApiAndConfig();
		loadPayMethods();

		if (cardListData != null) {
			cardName = cardListData.getName();
			cardNo = cardListData.getCard_no();
			cardPhone = cardListData.getCard_mobile_phone();
		}
		userId = AppUtils.getUserId(this);

		SimpleItem info = new SimpleItem();
		info.setName("场馆");
		info.setText1(cardName);

		SimpleItem cardNoItem = new SimpleItem();
		cardNoItem.setName("卡号");
		cardNoItem.setText1(cardNo);

		SimpleItem phoneNo = new SimpleItem();
		phoneNo.setName("手机号码");
		phoneNo.setText1(cardPhone);

		infoItems.add(info);
		infoItems.add(cardNoItem);
		infoItems.add(phoneNo);

		// 初始化个人信息
		for (int i = 0; i < infoItems.size(); i++) {
			TableRow row = createInfoRow(infoItems.get(i), i);
			infoTable.addView(row);
		}

		requestGoodsList();
	}

	/**
	 * Also creates payResultReceiver, which onResume registers, and reads configBean, which
	 * loadPayMethods depends on.
	 */
	private void initWxApiAndConfig() {
		payMethodNames = getResources().getStringArray(R.array.pay_method);

		/** 微信支付配置 */
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		payResultReceiver = new PayResultReceiver();
		configBean = AppUtils.getConfig(this);
	}

	/**
	 * Builds payIdBeans from the server config, or, when the config is absent or lists nothing,
	 * from the parallel pay_method and pay_id arrays. In the config branch the outer loop runs
	 * over the local names, so the result follows the local array's order. Config names not in
	 * that array are dropped, and a name listed twice in the config is added twice. For example,
	 * local order [a, b] with config [b, a] yields [a, b]. Config names are trimmed before
	 * comparing; local names are not.
	 */
	private void loadPayMethods() {
		payMethodNames = getResources().getStringArray(R.array.pay_method);
		if (configBean != null
				&& configBean.getPayment_method_payid().size() > 0) {
			payIdBeans.clear();
			for (int j = 0; j < payMethodNames.length; j++) {
				for (int i = 0; i < configBean
						.getPayment_method_payid().size(); i++) {
					if (configBean.getPayment_method_payid().get(i).getName()
							.trim().equals(payMethodNames[j])) {
						if (payMethodNames[j].equals("union_client")) {// 银联客户端支付不支持arm64-v8a
							if (!Build.CPU_ABI.equals("arm64-v8a")) {
								payIdBeans.add(configBean
										.getPayment_method_payid().get(i));
							}
						} else {
							payIdBeans.add(configBean
									.getPayment_method_payid().get(i));
						}
					}
				}
			}
		} else {
			/** 无配置时使用本地默认支付方式 */
			payIds = getResources().getStringArray(R.array.pay_id);
			// payIds[i] is taken at the same index as payMethodNames[i], so the two arrays must
			// keep the same length and order.
			for (int i = 0; i < payMethodNames.length; i++) {
				if(payMethodNames[i].equals("union_client")){
					if (!Build.CPU_ABI.equals("arm64-v8a")) {
						PayIdBean idBean = new PayIdBean();
						idBean.setName(payMethodNames[i]);
						idBean.setPay_id(payIds[i]);
						payIdBeans.add(idBean);
					}
				}else{
					PayIdBean idBean = new PayIdBean();
					idBean.setName(payMethodNames[i]);
					idBean.setPay_id(payIds[i]);
					payIdBeans.add(idBean);
				}
			}
		}
		showPayWays(payIdBeans);
	}

	/**
	 * Called from the goods-list reply: amount goes to name, message to text1, gift amount to
	 * text2 and goods id to id. An empty list adds no rows and leaves goodsId at its empty
	 * default.
	 */
	void addGoodsItems(List<GetUserCardGoodsListData> list) {
		for (int i = 0; i < list.size(); i++) {
			SimpleItem item = new SimpleItem();
			item.setName(list.get(i).getAmount());
			item.setText1(list.get(i).getMsg());
			item.setText2(list.get(i).getGift_amount());
			item.setId(list.get(i).getGoods_id());
			goodsItems.add(item);
		}

		for (int i = 0; i < goodsItems.size(); i++) {
			RelativeLayout moneyView = createGoodsView(goodsItems.get(i), i);
			moneyLayout.addView(moneyView);
		}
	}

	/**
	 * 生成项目ui
	 *
	 * @return
	 */
	private TableRow createInfoRow(SimpleItem simple, int index) {
		// With the three info items, index 2 is the last row and gets the bg_e1_w pair; the other
		// rows get the bottom-bordered pair.
		TableRow row = (TableRow) LayoutInflater.from(this).inflate(
				R.layout.item_table_row_left, null);
		TextView name = (TextView) row.findViewById(R.id.tv_name);
		TextView content = (TextView) row.findViewById(R.id.tv_content);
		name.setText(simple.getName());
		content.setText(simple.getText1());
		if (index == infoItems.size() - 1) {
			content.setBackgroundResource(R.drawable.bg_e1_w_left);
			name.setBackgroundResource(R.drawable.bg_e1_w);
		} else {
			content.setBackgroundResource(R.drawable.bg_e1_w_bottom);
			name.setBackgroundResource(R.drawable.bg_e1_w_bottom_right);
		}
		return row;
	}

	/**
	 * 生成充值金额的ui
	 *
	 * @return
	 */
	private RelativeLayout createGoodsView(SimpleItem item, int index) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_recharge_money, null);
		TextView text1 = (TextView) view.findViewById(R.id.tv_total);
		TextView text2 = (TextView) view.findViewById(R.id.tv_discount);
		TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
		tvTips.setText(item.getText1());
		ImageView check = (ImageView) view.findViewById(R.id.checkBox);
		// The first amount starts selected, so payText, goodsName and goodsId hold a choice before
		// any tap.
		if (index == 0) {
			check.setImageResource(R.drawable.rbn_circle_pressed);
			payText.setText(goodsItems.get(0).getName());
			goodsName = goodsItems.get(0).getName();
			goodsId = goodsItems.get(0).getId();
		} else {
			check.setImageResource(R.drawable.rbn_circle_normal);
		}
		goodsChecks.add(check);
		text1.setText(item.getName());
		// text2 is the gift amount; only a positive value shows the get_more line, e.g. 50 is
		// passed in as "50" and the row is made visible.
		if (item.getText2() > 0) {
			text2.setText(getString(R.string.get_more,
					item.getText2() + ""));
			text2.setVisibility(View.VISIBLE);
		} else {
			text2.setVisibility(View.GONE);
		}
		view.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
		// The stored index matches the position in goodsItems and goodsChecks, because rows and
		// checks are added in the same loop order.
		view.setOnClickListener(new GoodsClickListener(index));
		return (RelativeLayout) view;
	}

	class GoodsClickListener implements View.OnClickListener {

		int index;

		public GoodsClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// Walks every check so only the tapped one shows pressed; the switch event is tracked
			// on each tap, even on the amount already chosen.
			for (int i = 0; i < goodsChecks.size(); i++) {
				if (i == index) {
					goodsChecks.get(i).setImageResource(
							R.drawable.rbn_circle_pressed);
					payText.setText(goodsItems.get(i).getName());
					goodsName = goodsItems.get(i).getName();
					goodsId = goodsItems.get(i).getId();
					EventTracker.track(MemberRechargeActivity.this,
							"card_recharge_switch_goods");
				} else {
					goodsChecks.get(i)
							.setImageResource(R.drawable.rbn_circle_normal);
				}
			}
		}
	}

	/**
	 * 显示支付方式
	 */
	private void showPayWays(List<PayIdBean> beans) {

		payWayLayout.removeAllViews();
		for (int i = 0; i < beans.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_pay_way, null);
			ImageView img = (ImageView) view.findViewById(R.id.iv_img);
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			ImageView check = (ImageView) view.findViewById(R.id.iv_check);
			// Preselection tests whether the stored pay method's name contains each bean name. If
			// several match, the later ones overwrite the fields, so the last match wins. If none
			// match, selectedPayIndex keeps its value and payId and payMethodName are not set
			// here.
			if (AppUtils.getPayMethod(this).getName()
					.contains(beans.get(i).getName())) {
				payMethodName = beans.get(i).getName();
				selectedPayIndex = i;
				payId = beans.get(i).getPay_id();
				check.setImageResource(R.drawable.rbn_circle_pressed);

			} else {
				check.setImageResource(R.drawable.rbn_circle_normal);
			}
			payChecks.add(check);

			// Label and icon come from the name's position in pay_method: 0 WeChat, 1 UnionPay
			// client, 2 Alipay client, 3 Alipay web, so the array needs at least four entries. A
			// name matching none keeps the layout's default text and image.
			if(beans.get(i).getName().contains(payMethodNames[0])) {
				name.setText(getString(R.string.wx_pay));
				img.setImageResource(R.drawable.wechatpay);
			}else if(beans.get(i).getName().contains(payMethodNames[1])){
				name.setText(getString(R.string.union_client));
				img.setImageResource(R.drawable.union_client);
			}else if(beans.get(i).getName().contains(payMethodNames[2])){
				name.setText(getString(R.string.ali_client_pay));
				img.setImageResource(R.drawable.img_alipay);
			}else if(beans.get(i).getName().contains(payMethodNames[3])){
				name.setText(getString(R.string.ali_web_pay));
				img.setImageResource(R.drawable.img_alipay);
			}

			view.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
			view.setOnClickListener(new PayWayClickListener(i));
			payWayLayout.addView(view);
		}
	}

	class PayWayClickListener implements View.OnClickListener {

		int index;

		public PayWayClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// index is a position in payIdBeans, so payChecks and payIdBeans must line up; the
			// chosen bean's name later decides which channel requestSuccese launches.
			for (int i = 0; i < payChecks.size(); i++) {
				if (i == index) {
					selectedPayIndex = i;
					payMethodName = payIdBeans.get(i).getName();
					payChecks.get(i).setImageResource(
							R.drawable.rbn_circle_pressed);
					payId = payIdBeans.get(i).getPay_id();
				} else {
					payChecks.get(i)
							.setImageResource(R.drawable.rbn_circle_normal);
				}
			}
		}
	}

	/**
	 * 提交支付
	 */
	private void submitPay() {
		// Saves the chosen bean, then starts the chain add order, pay request, channel launch.
		// requestSuccese sends each later step only when the previous reply has status "0000".
		AppUtils.savePayWay(this, payIdBeans.get(selectedPayIndex));
		requestAddOrder();
	}

	/** 支付发起后刷新订单状态 */
	final void refreshOrder() {
		// An empty orderId means no order was created yet, so there is nothing to query.
		if (!orderId.equals("")) {
			requestOrderInfo();
		}
	}

	/**
	 * 启动网页支付 重定向
	 */
	private void startWebPay() {
		Bundle bundle = new Bundle();
		bundle.putString("url", redirectUrl);
		bundle.putString("title", "网页支付");
		// onActivityResult checks request code 10001 to read the web-pay outcome.
		startActivity(this, PayViewActivity.class, bundle,
				10001);
		EventTracker.track(this, "card_recharge_click_pay", "支付宝网页支付");
	}

	/**
	 * 启动支付宝客户端支付
	 */
	private void startAlipayClientPay() {
		EventTracker.track(this, "card_recharge_click_pay", "支付宝客户端支付");
		// Amount, serial number and notify URL are the values stored from the pay-request reply
		// just before this call.
		String orderInfo = alipay.AlipayOrderBuilder.build("示例会所-会员充值费",
				"示例会所-会员充值费", alipayMoney, alipaySn, alipayNotifyUrl);
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo;
		// PayTask.pay blocks until the Alipay client returns, so it runs on this new thread and
		// the result comes back through handler.
		Runnable payRunnable = new AlipayOrderRunnable(this, payInfo);
		Thread payThread = new Thread(payRunnable);// 必须异步调用
		payThread.start();
	}

	/**
	 * 启动微信支付 重定向
	 */
	private void startWechatPay() {
		EventTracker.track(this, "card_recharge_click_pay", "微信支付");
		sendWechatPayRequest();
	}

	/**
	 * 发送微信支付请求计划
	 */
	private void sendWechatPayRequest() {
		// All seven PayReq fields come from the pay-request reply stored in requestSuccese;
		// PayResultReceiver listens for the "WXPay" broadcast that carries the outcome.
		if (wxApi.isWXAppInstalled()) {
			// 微信客户端支持支付的最低API版本
			boolean pay = wxApi.getWXAppSupportAPI() >= 570425345;
			if (pay) {
				PayReq request = new PayReq();
				request.appId = wxAppId;
				request.partnerId = wxPartnerId;
				request.prepayId = wxPrepayId;
				request.nonceStr = wxNonceStr;
				request.timeStamp = wxTimestamp;
				request.packageValue = wxPackage;
				request.sign = wxSign;
				wxApi.sendReq(request);
			} else {
				Toast.makeText(this, "请更新微信客户端", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动银联支付
	 */
	private void startUnionPay() {
		EventTracker.track(this, "card_recharge_click_pay", "银联支付");
		// The tn and mode come from the pay-request reply; the plugin's result returns through
		// onActivityResult, which reads it only while payType is PAY_TYPE_UNION.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
				unionTn, unionMode);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.btn_pay:
			submitPay();
			break;
		case R.id.btn_reflash_order:
			// Retry from the exception view: asks the server for the order status again.
			refreshOrder();
			break;
		case R.id.btn_order:
			// Uses the business and category ids saved from the add-order reply; both are empty
			// before an order exists.
			Bundle bundle = new Bundle();
			bundle.putString("business_id", businessId);
			bundle.putString("category_id", categoryId);
			startActivity(this, BusinessDetailActivity.class, bundle, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * 支付结果广播接收器
	 *
	 */
	private PayResultReceiver payResultReceiver = null;
	private boolean payReceiverRegistered = false;

	class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "1" marks success, "2" cancel and "3" failure; any other value is ignored.
			if (intent.getStringExtra("data").equals("1")) {
				paySuccess = true;
				refreshOrder();
			} else if (intent.getStringExtra("data").equals("2")) {
				EventTracker.track(MemberRechargeActivity.this, "pay_cancel",
						"取消微信支付");
				Toast.makeText(MemberRechargeActivity.this, "取消支付",
						Toast.LENGTH_SHORT).show();
			} else if (intent.getStringExtra("data").equals("3")) {
				EventTracker.track(MemberRechargeActivity.this, "pay_failure",
						"微信支付失败");
				Toast.makeText(MemberRechargeActivity.this, "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(payResultReceiver);
	}

	@Override
	public void onResume() {
		// onResume runs on every return to the screen; the flag keeps the same receiver from being
		// registered twice.
		if (!payReceiverRegistered) {
			IntentFilter filter = new IntentFilter("WXPay");
			registerReceiver(payResultReceiver, filter);
			payReceiverRegistered = true;
		}
		super.onResume();
	}

	/*** ============请求区域START================= ***/

	private String goodsListTag = "", addOrderTag = "", payRequestTag = "",
			orderInfoTag = "", cardDetailTag = "";
	/**
	 * Each field keeps the last reply of its kind. The tag strings above hold the ids requestDate
	 * returned for the latest request of each kind, so a newer request replaces the older tag, and
	 * requestSuccese routes replies by comparing against them.
	 */
	GetUserCardGoodsListResponse goodsListResponse;
	AddUserCardOrderResponse addOrderResponse;
	PayRequestResponse payRequestResponse;
	OrderInfoResponse orderInfoResponse;
	GetCardDetialResponse cardDetailResponse;
	/** 选中的充值项目id */
	String goodsId = "";

	/**
	 * In requestSuccese, status "0000" renders the amounts; any other status shows the EmptyLayout
	 * error.
	 */
	private void requestGoodsList() {
		RequestParams params = new RequestParams();
		params.put("action", "get_user_card_goods_list");
		params.put("user_id", userId);
		params.put("card_no", cardNo);
		params.setUrl(ApiConfig.userCardBaseUrl + "usercard?");
		goodsListTag = super.requestDate(params,
				GetUserCardGoodsListResponse.class);
	}

	/**
	 * goodsId is whatever createGoodsView or a goods tap last chose.
	 */
	private void requestAddOrder() {
		RequestParams params = new RequestParams();
		params.put("action", "add_user_card_order");
		params.put("user_id", userId);
		params.put("card_no", cardNo);
		params.put("order_type", "4");// 充值类型
		params.put("goods_id", goodsId);
		params.put("city_id", cityId);
		params.setUrl(ApiConfig.userCardBaseUrl + "usercard?");
		addOrderTag = super.requestDate(params, AddUserCardOrderResponse.class);
	}

	/**
	 * Sent only after an order is created; the reply carries the launch data for the channel that
	 * payId names.
	 */
	private void requestPayRequest() {
		RequestParams params = new RequestParams();
		params.put("action", "pay_request");
		params.put("user_id", userId);
		params.put("order_id", orderId);
		params.put("pay_id", payId);
		params.setUrl(ApiConfig.payRequestUrl);
		payRequestTag = super
				.requestDate(params, PayRequestResponse.class);
	}

	/**
	 * The reply switches result views only when paySuccess is true.
	 */
	private void requestOrderInfo() {
		RequestParams params = new RequestParams();
		params.put("action", "get_order_info");
		params.put("ver", "1.3");
		params.put("order_id", orderId);
		params.setUrl(ApiConfig.orderInfoUrl);
		orderInfoTag = super.requestDate(params,
				OrderInfoResponse.class);
	}

	/** 请求卡余额 */
	private void requestCardDetail() {
		// Requested only after the order shows status 1; the reply's balance fills userCardMoney.
		RequestParams params = new RequestParams();
		params.put("action", "get_card_detail");
		params.put("card_no", cardNo);
		params.put("user_id", userId);
		params.put("phone", cardPhone);
		params.setUrl(ApiConfig.userCardBaseUrl + "usercard?");
		cardDetailTag = super.requestDate(params,
				GetCardDetialResponse.class);
	}

	/**
	 * This class adds no handling here or in requestError, so the pay chain simply stops at the
	 * failed step.
	 */
	@Override
	public void requestException(String tag, String msg, BaseResponse response) {
		super.requestException(tag, msg, response);
	}

	@Override
	public void requestError(String tag, String msg, BaseResponse response) {
		super.requestError(tag, msg, response);

	}

	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		super.requestSuccese(tag, response);
		if (tag.equals(goodsListTag)) {
			goodsListResponse = (GetUserCardGoodsListResponse) response;
			if (goodsListResponse != null
					&& goodsListResponse.getStatus().equals(
							"0000")) {
				emptyLayout.showView();
				addGoodsItems(goodsListResponse.getData());
			} else {
				emptyLayout.showError();
			}
		} else if (tag.equals(addOrderTag)) {
			addOrderResponse = (AddUserCardOrderResponse) response;
			if (addOrderResponse != null
					&& addOrderResponse.getStatus().equals(
							"0000")) {

				// These ids feed refreshOrder, requestPayRequest and the venue button.
				orderId = addOrderResponse.getData().getOrder_id();
				businessId = addOrderResponse.getData().getBusiness_id();
				categoryId = addOrderResponse.getData().getCategory_id();
				requestPayRequest();
			}
		} else if (tag.equals(payRequestTag)) {
			payRequestResponse = (PayRequestResponse) response;
			if (payRequestResponse != null
					&& payRequestResponse.getStatus().equals(
							"0000")) {
				// The channel is chosen by matching payMethodName to pay_method positions 0 to 3.
				// A name matching none stores nothing and launches nothing, and payType keeps its
				// old value.
				if (payMethodName.equals(payMethodNames[0])) {// 微信

					wxTimestamp = payRequestResponse.getData().getTimestamp();
					wxAppId = payRequestResponse.getData().getAppid();
					wxPartnerId = payRequestResponse.getData().getPartnerid();
					wxPrepayId = payRequestResponse.getData().getPrepayid();
					wxNonceStr = payRequestResponse.getData().getNoncestr();
					wxPackage = payRequestResponse.getData().getWeixinpackage();
					wxSign = payRequestResponse.getData().getSign();
					payType = PAY_TYPE_WECHAT;
					startWechatPay();
				} else if (payMethodName.equals(payMethodNames[1])) {// 银联
					unionTn = payRequestResponse.getData().getTn();
					unionMode = payRequestResponse.getData().getMode();
					payType = PAY_TYPE_UNION;
					startUnionPay();
				} else if (payMethodName.equals(payMethodNames[2])) {// 支付宝客户端
					alipaySn = payRequestResponse.getData().getPay_sn();
					alipayNotifyUrl = payRequestResponse.getData()
							.getNotify_url();
					alipayMoney = payRequestResponse.getData().getMoney();
					payType = PAY_TYPE_ALIPAY_CLIENT;
					startAlipayClientPay();
				} else if (payMethodName.equals(payMethodNames[3])) {// 支付宝
					redirectUrl = payRequestResponse.getData().getRedirect_url();
					payType = PAY_TYPE_WEB;
					startWebPay();
				}
			} else {
				Toast.makeText(MemberRechargeActivity.this,
						payRequestResponse.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else if (tag.equals(orderInfoTag)) {
			orderInfoResponse = (OrderInfoResponse) response;
			// Written before the status check, so the exception view shows the chosen amount and
			// card number whatever the reply says.
			exMoneyText.setText(goodsName);
			orderNoText.setText(cardNo);
			if (orderInfoResponse != null
					&& orderInfoResponse.getStatus().equals(
							"0000") && paySuccess) {
				// Order status 1 shows the success view and fetches the new balance. Any other
				// status, with a reported payment, shows the exception view, whose refresh button
				// calls refreshOrder again.
				if (orderInfoResponse.getOrder_status() == 1) {
					successScroll.setVisibility(View.VISIBLE);
					payScroll.setVisibility(View.GONE);
					scPayEx.setVisibility(View.GONE);
					requestCardDetail();
					// payType only picks the label of the success event here.
					if (payType == PAY_TYPE_WEB) {// 网页支付
						EventTracker.track(MemberRechargeActivity.this,
								"card_recharge_success", "支付宝网页充值成功");
					} else if (payType == PAY_TYPE_ALIPAY_CLIENT) {// 支付宝客户端
						EventTracker.track(MemberRechargeActivity.this,
								"card_recharge_success", "支付宝客户端充值成功");
					} else if (payType == PAY_TYPE_WECHAT) {// 微信
						EventTracker.track(MemberRechargeActivity.this,
								"card_recharge_success", "微信充值成功");
					} else if (payType == PAY_TYPE_UNION) {// 银联
						EventTracker.track(MemberRechargeActivity.this,
								"card_recharge_success", "银联充值成功");
					}
				} else {
					successScroll.setVisibility(View.GONE);
					payScroll.setVisibility(View.GONE);
					scPayEx.setVisibility(View.VISIBLE);
				}

			}
		} else if (tag.equals(cardDetailTag)) {
			cardDetailResponse = (GetCardDetialResponse) response;
			if (cardDetailResponse != null
					&& cardDetailResponse.getStatus().equals(
							"0000")
					&& cardDetailResponse.getData() != null) {
				userCardMoney.setText(PriceFormatter
						.format(cardDetailResponse.getData().getBalance())
						+ "元");
			}
		}
	}

	/** 银联支付及网页支付结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The plugin's "pay_result" string decides the toast; a value other than success, fail or
		// cancel leaves msg empty, so an empty toast shows.
		if (payType == PAY_TYPE_UNION) {
			/*************************************************
			 * 步骤3：处理银联手机支付控件返回的支付结果
			 ************************************************/
			if (data == null) {
				// Returning here also skips the web-pay check below, which only happens while
				// payType is PAY_TYPE_UNION.
				return;
			}

			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				paySuccess = true;
				refreshOrder();
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

		// 网页支付返回结果
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				paySuccess = data.getBooleanExtra("paySuccess",
						false);
			} else {
				paySuccess = false;
			}
			refreshOrder();
		}

	}

	/** 支付宝客户端支付结果：9000 为成功，刷新订单；其余未支付 */
	static class RechargeHandler extends Handler {
		private final MemberRechargeActivity activity;

		RechargeHandler(MemberRechargeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null result into "null", which matches neither code and so
			// shows the failure toast; 6001 is handled as a cancel.
			String result = String.valueOf(msg.obj);
			if (result.contains("resultStatus={9000}")) {
				activity.paySuccess = true;
				activity.refreshOrder();
			} else if (result.contains("resultStatus={6001}")) {
				Toast.makeText(activity, "用户取消了支付", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 在子线程调起支付宝客户端，结果交给 handler */
	static class AlipayOrderRunnable implements Runnable {
		private final MemberRechargeActivity activity;
		private final String payInfo;

		AlipayOrderRunnable(MemberRechargeActivity activity, String payInfo) {
			this.activity = activity;
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			// handleMessage reads only obj, so the what value 1 plays no part in routing.
			String result = new PayTask(activity).pay(payInfo);
			activity.handler.obtainMessage(1, result).sendToTarget();
		}
	}
}
