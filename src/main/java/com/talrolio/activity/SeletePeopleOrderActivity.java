/*
 * Runs an order-confirmation screen for one of three kinds of item, chosen by the launching
 * intent's "sort" extra. It asks the order endpoint to price the item (confirm_order) and whether
 * the user already has an outstanding order (get_order_due_count). The user then picks a quantity,
 * either a promotional activity or a coupon, and club or other payment, and submits insert_order,
 * which opens the pay screen. Each of the four requests stores the tag returned by requestDate,
 * and requestSuccese routes each reply by comparing it with those tags. The amount fields and the
 * actSelected/couponSelected flags are written by the reply handler, the broadcast receivers, the
 * dialog listeners and onActivityResult, and updatePayAmount turns them into the displayed
 * payment. The static nested listeners hold the activity and reach into its package-private fields
 * and methods.
 */
package com.talrolio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.ActivityBean;
import com.talrolio.data.ConfirmOrderResponse;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetBookingSumDataPeopleBookList;
import com.talrolio.data.GetOrderDueCountResponse;
import com.talrolio.data.GetSaleListData;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.talrolio.widget.ActDialog;
import com.talrolio.widget.BuyNumberDialog;
import com.talrolio.widget.TipDialog;
import com.talrolio.widget.UnpaidOrderDialog;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import common.DateUtil;
import common.DialogUtil;
import common.ToastUtil;
import base.BaseResponse;
import network.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 确定订单页面
 * 
 */
public class SeletePeopleOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 提交订单
	 */
	private Button submitButton;
	/**
	 * 购买数量减
	 */
	private LinearLayout minusButton;
	/**
	 * 购买数量加
	 */
	private LinearLayout addButton;
	/**
	 * 选择活动
	 */
	RelativeLayout selectActLayout;
	/**
	 * 优惠活动名称
	 */
	TextView activityText;
	/**
	 * 优惠活动金额
	 */
	TextView cutText;
	/**
	 * 优惠活动提示文本
	 */
	TextView cutTipsText;
	/**
	 * 合计支付
	 */
	private TextView countText;
	/**
	 * 套餐名称
	 */
	private TextView packageNameText;
	/**
	 * 商家名称
	 */
	private TextView businessNameText;
	/**
	 * 总金额
	 */
	private TextView totalPriceText;
	/**
	 * 使用时间，课程时间
	 */
	TextView timeText;
	/**
	 * 优惠券layout
	 */
	RelativeLayout couponLayout;
	/**
	 * 选择优惠券，取消，计算支付框
	 */
	LinearLayout couponLlLayout;
	/**
	 * 布局加载器
	 */
	LayoutInflater layoutInflater;
	/**
	 * 优惠券
	 */
	TextView couponText;
	/***
	 * 取消优惠券
	 */
	Button couponCancelButton;
	/**
	 * 单价
	 */
	private TextView singlePriceText;
	/**
	 * 购买数量，名称标题文本
	 */
	private TextView numText;
	/**
	 * Row label whose text only the trial-course branch of initData replaces.
	 */
	TextView nameText;
	/**
	 * 手机号码，模块和时间布局，
	 */
	private TextView phoneText;
	/**
	 * timeLayout is shown and numLayout hidden only for trial courses; clubPayLayout and
	 * otherPayLayout are the two payment choices that toggle useClubPay.
	 */
	RelativeLayout timeLayout, numLayout, clubPayLayout, otherPayLayout;
	/**
	 * Radio-style indicators: the chosen payment way gets rbn_circle_pressed and the other gets
	 * rbn_circle_normal.
	 */
	ImageView otherPayImage, memberImage;
	/**
	 * Promotion panel that showPromote and hidePromote animate in and out; promoteEnabled tracks
	 * whether it is up.
	 */
	LinearLayout promoteLayout;
	/**
	 * Opens SportClubActivity with request code 10027; applyClubStatus hides it for club statuses
	 * "1" and "2" or when club payment is unsupported.
	 */
	RelativeLayout buyClubLayout;
	TextView buyClubTipsText, clubDisableText;
	/**
	 * Whole payment-way section, hidden by applyClubStatus for club statuses "0" and "3" or when
	 * club payment is unsupported.
	 */
	LinearLayout payWayLayout;
	/**
	 * 确定订单相关的服务item id
	 */
	String goodsIds = "";
	/**
	 * 商品限购数量
	 */
	int limitNumber = 0;
	/**
	 * Quantity sent with confirm_order and insert_order; NumChangeListener replaces it, and
	 * insert_order sends 1 instead while paying by club.
	 */
	int goodsNumber = 1;
	/**
	 * 类型，用于确定订单页面
	 */
	int sort = 0;
	/**
	 * 会员id
	 */
	String userId = "";
	/**
	 * Shared by the submit, due-count and cancel requests; each new dialog overwrites the field,
	 * and every reply handler dismisses whichever one is current.
	 */
	ProgressDialog progressDialog;
	String placeholderText = "";
	/**
	 * 可使用时间
	 */
	private long defaultTime = 0;
	/**
	 * Filled only in the trial-course branch; otherwise both stay 0, yet they are still formatted
	 * into timeText on every confirm reply.
	 */
	long startTime, endTime;
	/**
	 * Gate for submitting: the submit button shows the bind-phone tip instead while this is false.
	 */
	private boolean hasBoundPhone = false;
	/**
	 * 订单类型，1：服务，7：体验课
	 */
	String orderType = "";
	/**
	 * Set from the coupon picker's result; empty means no coupon, and submitOrder omits the
	 * parameter when it is empty or null.
	 */
	String couponId = "";
	/**
	 * Travels with couponId and is cleared with it on every path that drops the coupon.
	 */
	private String ticketType = "";
	/**
	 * 优惠券的适用门槛
	 */
	float couponLimitAmount = 0.0f;
	/**
	 * Sent as the "phone" parameter; stays empty unless the stored user info has a non-empty
	 * phone.
	 */
	String phone = "";
	/**
	 * 保持当前activity
	 */
	boolean keepOpen = false;
	/**
	 * Set when insert_order answers "0309", so that the next due-count reply opens the
	 * unused-order dialog once and then clears the flag.
	 */
	boolean pendingUnusedOrder = false;
	/**
	 * 活动不可用
	 */
	boolean activityUnavailable = false;
	/**
	 * 总金额，优惠活动金额，优惠劵金额，订单金额，实际支付金额
	 */
	private float totalAmount = 0.00f;
	/**
	 * Discount of the chosen activity; only counts toward payment while actSelected is true and
	 * couponSelected is false.
	 */
	float actAmount = 0.00f;
	/**
	 * orderAmount from the confirm reply is what gets checked against couponLimitAmount; payAmount
	 * is derived only in updatePayAmount.
	 */
	private float couponAmount = 0.00f, orderAmount = 0.00f, payAmount = 0.00f;
	/**
	 * 标识是否选择的是优惠活动，true为活动，否则为优惠券
	 */
	boolean actSelected = false, couponSelected = false;
	/**
	 * 请求标识
	 */
	private String confirmRequestTag = "", dueCountRequestTag = "", orderRequestTag = "", cancelRequestTag = "";
	/**
	 * Trial-course extras; courseName and venuesName fill the header rows.
	 */
	String webUrl = "", courseName = "", venuesName = "";
	/**
	 * Read from the extra key "couse_price", spelled as the sender must spell it; shown as the
	 * unit price until a confirm reply overwrites it.
	 */
	float coursePrice = 0.00f;
	/**
	 * "1" means club payment: the quantity dialog is blocked, the number views lock to 1 and
	 * insert_order sends goods_number 1. Any other value is ordinary payment.
	 */
	String useClubPay = "0";
	/**
	 * When non-empty and club payment is on, submitting first shows this message, and its confirm
	 * button (payClickListener) submits.
	 */
	String noUsedClubMsg = "";
	/**
	 * Never null: initData falls back to "" when there is no city info or no id.
	 */
	String cityId = "";
	/**
	 * True while the promotion panel is up. The show animation's end sets it, the hide animation's
	 * end clears it, and applyClubStatus sets it directly for statuses "2" and "3".
	 */
	boolean promoteEnabled = false;
	/**
	 * Set by NumChangeListener so that the following confirm reply skips applyClubStatus;
	 * updateNumberViews clears it again.
	 */
	boolean numUpdated = false;
	/**
	 * 是否有未到期的未核销的已经完成的订单
	 */
	private boolean hasUnusedOrder = false;
	/**
	 * actId and inviteCode go out with insert_order only when non-empty; an empty actId means no
	 * activity is chosen.
	 */
	String actId = "", inviteCode = "", selectedInviteCode = "";
	/**
	 * Confirm handler for the unused-club message dialog; it simply calls submitOrder.
	 */
	View.OnClickListener payClickListener = new PayClickListener(this);
	/**
	 * Built once in findView; its buttons either pay the outstanding order or cancel it.
	 */
	UnpaidOrderDialog unusedOrderDialog;
	/**
	 * clubTipDialog opens the club purchase, couponTipDialog recomputes the payment on confirm,
	 * and submitTipDialog leads to phone binding.
	 */
	TipDialog clubTipDialog, couponTipDialog, submitTipDialog;
	ActDialog actDialog;
	/**
	 * Replaced wholesale on each successful confirm reply; SelectActReceiver indexes into it by
	 * the "pi" extra.
	 */
	List<ActivityBean> activityList = new ArrayList<ActivityBean>();
	EmptyLayout emptyLayout;
	ReboundScrollView scrollView;
	Titlebar titlebar;
	/**
	 * Serialized extra for sort 0; it may be null, which fillBookingData tolerates.
	 */
	GetBookingSumDataPeopleBookList bookingData;
	private OrderInfoResponse orderInfoResponse;
	ConfirmOrderResponse confirmOrderResponse;
	/**
	 * Both receivers are registered in initData and unregistered in onDestroy.
	 */
	SelectActReceiver selectActReceiver = null;
	PaySuccessReceiver paySuccessReceiver = null;
	/**
	 * Kept after the reply because the unused-order dialog's listeners read the order id from it
	 * later.
	 */
	GetOrderDueCountResponse dueCountResponse;
	BuyNumberDialog numberDialog;
	BaseResponse cancelResponse;
	/**
	 * Never null after findView: either the cached copy from AppUtils or a fresh one. It is saved
	 * back whenever the order count changes.
	 */
	CountResponse orderCountResponse;
	TextView refundText;
	/**
	 * Holds the last loaded scale animation; showPromote and hidePromote replace it each time.
	 */
	private Animation promoteAnimation = null;

	/**
	 * The base class inflates this layout before findView runs.
	 */
	@Override
	protected int setLayout() {
		return R.layout.activity_select_people_order;
	}

	/**
	 * Binds every view and builds the dialogs once; initData relies on these being non-null, so it
	 * must run afterwards.
	 */
	@Override
	protected void findView() {
		layoutInflater = getLayoutInflater();
		// A missing cache is replaced with an empty CountResponse, so the later setOrderCount
		// calls always have an object.
		orderCountResponse = AppUtils.getCountResponse(this);
		if (orderCountResponse == null) {
			orderCountResponse = new CountResponse();
		}
		refundText = (TextView) getViewById(R.id.tv_refund);
		couponCancelButton = (Button) getViewById(R.id.coupon_cancle_btn);
		couponLlLayout = (LinearLayout) getViewById(R.id.ll_coupon_ll);
		selectActLayout = (RelativeLayout) getViewById(R.id.rlt_select_act);
		couponLayout = (RelativeLayout) getViewById(R.id.coupon_layout);
		couponText = (TextView) getViewById(R.id.tv_coupon);
		cutText = (TextView) getViewById(R.id.tv_cut);

		cutTipsText = (TextView) getViewById(R.id.tv_cut_tips);
		activityText = (TextView) getViewById(R.id.tv_activity);
		countText = (TextView) getViewById(R.id.tv_count);
		packageNameText = (TextView) getViewById(R.id.tv_package_name);
		businessNameText = (TextView) getViewById(R.id.business_name);
		totalPriceText = (TextView) getViewById(R.id.tv_total_price);
		minusButton = (LinearLayout) getViewById(R.id.btn_jian);
		addButton = (LinearLayout) getViewById(R.id.btn_add);
		submitButton = (Button) getViewById(R.id.btn_sumit);
		phoneText = (TextView) getViewById(R.id.tv_phone_num);
		singlePriceText = (TextView) getViewById(R.id.tv_single_price);
		numText = (TextView) getViewById(R.id.et_num);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		scrollView = (ReboundScrollView) getViewById(R.id.rsv_comfirm);
		// Wraps the scroll view so the page can switch between loading, error and content states.
		emptyLayout = new EmptyLayout(this, scrollView);
		timeLayout = (RelativeLayout) getViewById(R.id.rlt_time);
		numLayout = (RelativeLayout) getViewById(R.id.rlt_num);
		clubPayLayout = (RelativeLayout) getViewById(R.id.rlt_club_pay);
		otherPayLayout = (RelativeLayout) getViewById(R.id.rlt_other_pay);
		otherPayImage = (ImageView) getViewById(R.id.img_other);
		memberImage = (ImageView) getViewById(R.id.img_member);
		promoteLayout = (LinearLayout) getViewById(R.id.llt_promote);
		buyClubLayout = (RelativeLayout) getViewById(R.id.rlt_buy_club);
		buyClubTipsText = (TextView) getViewById(R.id.tv_buy_club_tips);
		payWayLayout = (LinearLayout) getViewById(R.id.llt_select_pay_way);
		timeText = (TextView) getViewById(R.id.tv_time);
		nameText = (TextView) getViewById(R.id.tv_name);
		clubDisableText = (TextView) getViewById(R.id.tv_club_disable_msg);
		// Starts from zero amounts with neither the activity nor the coupon selected.
		resetAmounts();
		unusedOrderDialog = new UnpaidOrderDialog(this);
		unusedOrderDialog.setSelectListener(new UnusedOrderSelectListener(this));
		unusedOrderDialog.setCancelListener(new UnusedOrderCancelListener(this));
		clubTipDialog = new TipDialog(this);
		clubTipDialog.setOnConfirmListener(new ClubTipListener(this));
		couponTipDialog = new TipDialog(this);
		couponTipDialog.setOnConfirmListener(new CouponTipListener(this));
		submitTipDialog = new TipDialog(this);
		submitTipDialog.setOnConfirmListener(new SubmitTipListener(this));
		actDialog = new ActDialog(this);
		actDialog.setOnItemListener(new ActItemListener2(this));
		// At this point limitNumber is still 0 and orderType is "", because initData has not run
		// yet; each confirm reply later pushes the real limit with setLimitNumber.
		numberDialog = new BuyNumberDialog(this, limitNumber, orderType);
		numberDialog.setOnNumberChangeListener(new NumChangeListener(this));
	}

	private void resetAmounts() {
		totalAmount = 0.00f;
		actAmount = 0.00f;
		couponAmount = 0.00f;
		orderAmount = 0.00f;
		payAmount = 0.00f;
		actSelected = false;
		couponSelected = false;
	}

	/**
	 * Reads the intent and user info, starts the first two requests, and wires the click
	 * listeners.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Falls back to "" whenever there is no city info or its id is null, so the city_id
		// parameter is never null.
		if (AppUtils.getCityInfo(this) != null) {
			cityId = AppUtils.getCityInfo(this).getCity_id();
			if (cityId == null) {
				cityId = "";
			}
		}
		selectActReceiver = new SelectActReceiver();
		paySuccessReceiver = new PaySuccessReceiver();
		// Action strings that outside senders must use; these receivers drive activity selection
		// ("SelectAct") and closing after payment ("PaySuccess").
		registerReceiver(selectActReceiver, new IntentFilter("SelectAct"));
		registerReceiver(paySuccessReceiver, new IntentFilter("PaySuccess"));
		// 0 is a booking service (order type "1"), 1 a sale item ("2") and 2 a trial course ("7");
		// any other value leaves orderType and goodsIds empty.
		sort = getIntent().getIntExtra("sort", 0);
		// 服务
		if (sort == 0) {
			orderType = "1";
			bookingData = (GetBookingSumDataPeopleBookList) getIntent().getSerializableExtra(
					"GetBookingSumDataPeopleBookList");
			selectActLayout.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
			numLayout.setVisibility(View.VISIBLE);
			fillBookingData();
		} else if (sort == 1) {// 特惠
			orderType = "2";
			// Only the goods id and name come from the extra; prices and activities arrive with
			// the confirm reply.
			GetSaleListData saleData = (GetSaleListData) getIntent().getSerializableExtra("data");
			goodsIds = saleData.getGoods_id();
			packageNameText.setText(saleData.getGoods_name());
			selectActLayout.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
			numLayout.setVisibility(View.VISIBLE);
		} else if (sort == 2) {// 体验课
			// A trial course is a single ticket, so the quantity row is hidden and the time row
			// shown.
			orderType = "7";
			goodsIds = getIntent().getStringExtra("course_id");
			webUrl = getIntent().getStringExtra("web_url");
			courseName = getIntent().getStringExtra("course_name");
			venuesName = getIntent().getStringExtra("venues_name");
			coursePrice = getIntent().getFloatExtra("couse_price", 0.00f);
			startTime = getIntent().getLongExtra("start_time", 0);
			endTime = getIntent().getLongExtra("end_time", 0);
			businessNameText.setText(venuesName);
			packageNameText.setText(courseName);
			singlePriceText.setText(PriceFormatter.format(coursePrice));
			timeLayout.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.GONE);
			nameText.setText("课程名称");
		}
		// A phone counts as bound only if it is non-null and non-empty, and the same check is
		// repeated after returning from phone binding (request 10001).
		if (AppUtils.getUserInfo(this) != null && AppUtils.getUserInfo(this).getPhone() != null
				&& !AppUtils.getUserInfo(this).getPhone().equals("")) {
			phone = AppUtils.getUserInfo(this).getPhone();
			phoneText.setText("您的手机号码：" + phone);
			hasBoundPhone = true;
		} else {
			phoneText.setText("您还没有绑定手机号码");
			hasBoundPhone = false;
		}
		userId = AppUtils.getUserId(this);
		// Both requests run at once: due count shows the progress dialog, confirm shows the
		// EmptyLayout loading state, and their replies are told apart by tag.
		requestDueCount();
		emptyLayout.showLoading();
		requestConfirmOrder();
		minusButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		numText.setOnClickListener(this);
		selectActLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		couponCancelButton.setOnClickListener(this);
		titlebar.setRightClickListener(this);
		titlebar.setLeftClickListener(this);
		clubPayLayout.setOnClickListener(this);
		otherPayLayout.setOnClickListener(this);
		buyClubLayout.setOnClickListener(this);
		// Retry from the error view that requestError shows when confirm fails.
		emptyLayout.setRefreshButtonListener(new RefreshListener2(this));
	}

	/**
	 * 填充单次购买的数据
	 */
	void fillBookingData() {
		// With no booking extra, goodsIds stays "" and limitNumber stays 0.
		if (bookingData != null) {
			numText.setText("1");
			goodsIds = bookingData.getGoods_id();
			limitNumber = bookingData.getLimit_number();
			packageNameText.setText(bookingData.getGoods_name());
			businessNameText.setText(bookingData.getName());
		}
	}

	/**
	 * Dispatches on view id; the title bar ids come from the Titlebar's own buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Add, minus and the number text all just open the quantity dialog, and none of them do
		// anything while paying by club, where the quantity is fixed at 1.
		case R.id.btn_add:
			if (!useClubPay.equals("1")) {
				numberDialog.show();
			}
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.rlt_select_act:
			actDialog.show();
			break;
		// Opens the wallet in coupon-picking mode with the current total; onActivityResult applies
		// the result only for request 10010 with result 10011.
		case R.id.coupon_layout:
			Bundle b = new Bundle();
			b.putInt("sort", 1);
			b.putString("goods_ids", goodsIds);
			b.putString("order_type", orderType);
			b.putFloat("amount", totalAmount);
			startActivity(this, MyWalletActivity.class, b, 10010);
			break;
		// Clears the coupon and restores the picker row. With couponAmount at 0, updatePayAmount
		// then leaves the full total when the coupon branch is taken.
		case R.id.coupon_cancle_btn:
			couponCancelButton.setVisibility(View.GONE);
			couponLlLayout.setVisibility(View.VISIBLE);
			couponText.setText("");
			couponId = "";
			ticketType = "";
			couponAmount = 0.00f;
			actSelected = false;
			updatePayAmount();
			break;
		case R.id.btn_jian:
			if (!useClubPay.equals("1")) {
				numberDialog.show();
			}
			break;
		case R.id.et_num:
			if (!useClubPay.equals("1")) {
				numberDialog.show();
			}
			break;
		// Checks run in order: bound phone, then no outstanding order, then the club message
		// check.
		case R.id.btn_sumit:
			if (hasBoundPhone) {
				if (hasUnusedOrder) {
					unusedOrderDialog.show();
				} else {
					// Submits at once when there is no club message or the user is not paying by
					// club; otherwise the message dialog's confirm submits.
					if (noUsedClubMsg == null || noUsedClubMsg.equals("") || !useClubPay.equals("1")) {
						submitOrder();
					} else {
						DialogUtil.showDialog(this, noUsedClubMsg, "", "", "", null, payClickListener);
					}

				}
			} else {
				submitTipDialog.setTipText("为了您的账户安全，请先绑定手机号再提交订单!");
				submitTipDialog.show();
			}
			break;
		// Switches to ordinary payment, shows the unit price, unlocks the quantity views, and
		// brings up the promotion panel if it is not already up.
		case R.id.rlt_other_pay:
			otherPayImage.setImageResource(R.drawable.rbn_circle_pressed);
			memberImage.setImageResource(R.drawable.rbn_circle_normal);
			singlePriceText.setVisibility(View.VISIBLE);
			useClubPay = "0";
			updateNumberViews();
			if (!promoteEnabled) {
				showPromote(promoteLayout);
			}
			break;
		// Re-confirms right away and again in onActivityResult (request 10027) on return, so the
		// club status reflects any purchase.
		case R.id.rlt_buy_club:
			EventTracker.onEvent(this, "click_affirm_order_club_recommend_enter");
			startActivity(this, SportClubActivity.class, null, 10027);
			requestConfirmOrder();
			break;
		case R.id.rlt_club_pay:
			// Only a user whose club status is "1" can switch to club payment; for the other
			// statuses the tap does nothing.
			if (confirmOrderResponse.getData().getUser_club_status().equals("1")) {
				otherPayImage.setImageResource(R.drawable.rbn_circle_normal);
				memberImage.setImageResource(R.drawable.rbn_circle_pressed);
				singlePriceText.setVisibility(View.GONE);
				useClubPay = "1";
				updateNumberViews();
				if (promoteEnabled) {
					hidePromote(promoteLayout);
				}
			}
			break;
		// Opens the order list with code "2"; on return (request 10005) a delayed refresh runs.
		case R.id.tv_main_title_right:
			Bundle bundle = new Bundle();
			bundle.putString("code", "2");
			startActivity(this, OrderListActivity.class, bundle, 10005);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交订单
	 */
	final void submitOrder() {
		// Any exception from showing the dialog is swallowed so the order is still sent;
		// progressDialog then keeps its previous value.
		try {
			progressDialog = ProgressDialog.show(this, "正在提交订单", "请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {
		}
		RequestParams params = new RequestParams();
		params.put("action", "insert_order");
		params.put("ver", "1.3");
		params.put("user_id", userId);
		params.put("goods_ids", goodsIds);
		params.put("from", "1");
		// While paying by club the quantity is always 1; for example goodsNumber 3 sends "1".
		params.put("goods_number", (useClubPay.equals("1") ? 1 : goodsNumber) + "");
		params.put("order_type", orderType);

		// The optional parameters are sent only when present; null and "" are both left out.
		if (actId != null && !actId.equals("")) {
			params.put("act_id", actId);
		}
		if (inviteCode != null && !inviteCode.equals("")) {
			params.put("invite_code", inviteCode);
		}

		if (couponId != null && !couponId.equals("")) {
			params.put("coupon_id", couponId);
		}
		if (ticketType != null && !ticketType.equals("")) {
			params.put("ticket_type", ticketType);
		}
		params.put("phone", phone);
		params.put("use_club_pay", useClubPay);
		params.put("city_id", cityId);
		params.setUrl(ApiConfig.ORDER_URL);
		// The tag is stored so requestSuccese can tell this reply apart from the other three
		// requests.
		orderRequestTag = requestDate(params, OrderInfoResponse.class);
	}

	/**
	 * Prices the current goodsIds and goodsNumber. It sends no coupon or activity, and the reply
	 * branch in requestSuccese applies the selection rules locally. It opens no progress dialog of
	 * its own.
	 */
	final void requestConfirmOrder() {
		RequestParams params = new RequestParams();
		params.put("action", "confirm_order");
		params.put("goods_ids", goodsIds);
		params.put("user_id", userId);
		params.put("order_type", orderType);
		params.put("goods_number", goodsNumber + "");
		params.setUrl(ApiConfig.ORDER_URL);
		confirmRequestTag = requestDate(params, ConfirmOrderResponse.class);

	}

	/**
	 * Refreshes the outstanding-order count and order; the reply sets hasUnusedOrder, which the
	 * submit button checks.
	 */
	final void requestDueCount() {
		try {
			progressDialog = ProgressDialog.show(this, "正在加载", "请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {
		}
		RequestParams params = new RequestParams();
		params.put("action", "get_order_due_count");
		params.put("ver", "1.1");
		params.put("user_id", userId);
		params.setUrl(ApiConfig.ORDER_URL);
		dueCountRequestTag = requestDate(params, GetOrderDueCountResponse.class);

	}

	/**
	 * Cancels the outstanding order shown in the unused-order dialog; a successful reply clears
	 * the count and broadcasts "ChangeTips".
	 */
	private void requestCancelOrder(String order_id) {
		try {
			progressDialog = ProgressDialog.show(this, "正在取消", "请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {
		}
		RequestParams params = new RequestParams();
		params.put("action", "cancel_order");
		params.put("user_id", userId);
		params.put("order_id", order_id);
		params.setUrl(ApiConfig.ORDER_URL);
		cancelRequestTag = requestDate(params, BaseResponse.class);
	}

	/**
	 * Calls the base handler first, then routes by tag; a tag that matches none of the four stored
	 * tags is ignored here.
	 */
	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		super.requestSuccese(tag, response);
		if (confirmRequestTag.equals(tag)) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			confirmOrderResponse = (ConfirmOrderResponse) response;
			// Only status "0000" updates the page. Any other status leaves the view state
			// unchanged, so a first load stays on the loading view.
			if (confirmOrderResponse != null && confirmOrderResponse.getStatus().equals("0000")) {
				// Skipped after a quantity change, so the pay way the user picked is not reset by
				// the status defaults in applyClubStatus.
				if (!numUpdated) {
					applyClubStatus();
				}

				noUsedClubMsg = confirmOrderResponse.getData().getHas_noused_club_msg();
				// Formats as start date and time, a dash, then only the end time, using the
				// patterns given.
				timeText.setText(DateUtil.format(startTime, "yyyy.MM.dd HH:mm") + "-" + DateUtil.format(endTime, "HH:mm"));
				totalAmount = confirmOrderResponse.getData().getTotal_amount();
				orderAmount = confirmOrderResponse.getData().getOrder_amount();
				totalPriceText.setText(PriceFormatter.format(totalAmount) + "元");
				singlePriceText.setText(PriceFormatter.format(confirmOrderResponse.getData().getPrice()) + "元");
				numText.setText(goodsNumber + "");
				// For sorts 1 and 2 limitNumber stays 0, because only fillBookingData sets it.
				numberDialog.setLimitNumber(limitNumber);
				numberDialog.setNumber(goodsNumber);
				activityList.clear();
				activityList.addAll(confirmOrderResponse.getData().getActivity_list());
				if (confirmOrderResponse.getData().getIs_refund() == 1) {
					refundText.setText("支持退款");
					refundText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_refund_ok, 0, 0, 0);
					refundText.setTextColor(getResources().getColor(R.color.color_06c1ae));
				} else {
					refundText.setText("不支持退款");
					refundText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_refund_false, 0, 0, 0);
					refundText.setTextColor(getResources().getColor(R.color.color_aa));
				}
				// A picked coupon (couponAmount > 0) is re-checked against the new orderAmount;
				// for example limit 50 and orderAmount 40 drops the coupon and shows a tip.
				// Without a coupon, the server's act_id becomes the default activity.
				actSelected = false;
				if (couponAmount > 0) {
					if (orderAmount < couponLimitAmount) {
						String dialogTipsString = ("此代金券只适用于支付金额大于" + couponLimitAmount + "元的订单");
						couponTipDialog.setTipText(dialogTipsString);
						couponTipDialog.show();
						couponId = "";
						ticketType = "";
						couponAmount = 0.00f;
						couponSelected = false;
						actSelected = false;
					} else {
						couponSelected = true;
						actSelected = false;
					}

				} else {
					// The matching activity is marked selected with its discount shown; its invite
					// value becomes 0 when type is 1, else the type. Every other activity is
					// unselected with invite equal to its type.
					actId = confirmOrderResponse.getData().getAct_id();
					for (int i = 0; i < activityList.size(); i++) {
						if (activityList.get(i).getAct_id().equals(actId)) {
							activityList.get(i).setSelected(true);
							activityText.setVisibility(View.VISIBLE);
							cutTipsText.setVisibility(View.GONE);
							activityText.setText(activityList.get(i).getAct_name());
							actAmount = activityList.get(i).getAct_amount();
							cutText.setText(PriceFormatter.format(actAmount) + "元");
							if (activityList.get(i).getType() == 1) {
								activityList.get(i).setInvite(0);
							} else {
								activityList.get(i).setInvite(activityList.get(i).getType());
							}
							actSelected = true;
							couponSelected = false;
						} else {
							activityList.get(i).setSelected(false);
							activityList.get(i).setInvite(activityList.get(i).getType());
						}
					}
				}
				// With no matching activity, or with a coupon in use, the server's activity
				// message is shown and actId is cleared so it is not submitted.
				if (!actSelected) {
					cutTipsText.setVisibility(View.VISIBLE);
					cutTipsText.setText(confirmOrderResponse.getData().getActivity_message());
					activityText.setVisibility(View.GONE);
					actId = "";
					cutText.setText("");
				} else {
					cutTipsText.setVisibility(View.GONE);
					activityText.setVisibility(View.VISIBLE);
				}
				// The row stays hidden once the list comes back empty, since no branch here shows
				// it again.
				if (activityList.size() == 0) {
					selectActLayout.setVisibility(View.GONE);
				}
				// The dialog list is updated before the amounts and number views are refreshed,
				// and the content view is then revealed.
				actDialog.UpdateData(activityList);
				updatePayAmount();
				updateNumberViews();
				emptyLayout.showView();
			}
		} else if (dueCountRequestTag.equals(tag)) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			dueCountResponse = (GetOrderDueCountResponse) response;
			if (dueCountResponse != null && dueCountResponse.getStatus().equals("0000")) {
				if (dueCountResponse.getData().getCount() > 0) {
					titlebar.setRightTipVisibility(true);
					orderCountResponse.setOrderCount(dueCountResponse.getData().getCount());
					// The count is saved so other screens reading the cached CountResponse see it.
					AppUtils.saveCountResponse(orderCountResponse, SeletePeopleOrderActivity.this);
					if (dueCountResponse.getData().getOrder() != null) {
						// 大于0代表有未到期的已经完成的订单，否则没有
						if (dueCountResponse.getData().getOrder().getGoods_list().size() > 0) {
							hasUnusedOrder = true;
							unusedOrderDialog.setData(dueCountResponse);
							// Opens the dialog only when a "0309" reply to insert_order requested
							// it.
							if (pendingUnusedOrder) {
								pendingUnusedOrder = false;
								unusedOrderDialog.show();
							}
						} else {
							hasUnusedOrder = false;
							titlebar.setRightTipVisibility(false);
						}
					} else {
						hasUnusedOrder = false;
						titlebar.setRightTipVisibility(false);
					}
				} else {
					hasUnusedOrder = false;
					titlebar.setRightTipVisibility(false);
				}
			} else {
				hasUnusedOrder = false;
				titlebar.setRightTipVisibility(false);
			}
		} else if (orderRequestTag.equals(tag)) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			orderInfoResponse = (OrderInfoResponse) response;
			if (orderInfoResponse != null) {
				if (orderInfoResponse.getStatus().equals("0000")) {
					// Tracking fires only for order types "1" and "2".
					if (orderType.equals("1")) {
						EventTracker.onEventWithLabel(this, "enter_pay", "人次");
					} else if (orderType.equals("2")) {
						EventTracker.onEventWithLabel(this, "enter_pay", "特惠");
					}
					// Clearing keepOpen lets the PaySuccess broadcast close this page.
					keepOpen = false;
					Bundle b = new Bundle();
					b.putString("order_id", orderInfoResponse.getOrder_id() + "");
					startActivity(this, CommonPayActivity.class, b, 10002);
					// Re-reads the outstanding orders, since a new order now exists.
					requestDueCount();
				} else if (orderInfoResponse.getStatus().equals("0308")) {
					// Hands result code 10021 back to the caller and closes the page.
					setResult(10021);
					finish();
				} else if (orderInfoResponse.getStatus().equals("0309")) {
					// 刷新未核销订单后弹出提示
					pendingUnusedOrder = true;
					// The dialog appears when the due-count reply arrives, through
					// pendingUnusedOrder.
					requestDueCount();
				} else if (orderInfoResponse.getStatus().equals("0310")) {
					// 活动不可用
					activityUnavailable = true;
					// Re-confirming reloads the activity list and the server's default activity.
					couponTipDialog.setTipText("您所选的活动不可用!");
					couponTipDialog.show();
					requestConfirmOrder();
				} else {
					ToastUtil.show(this, orderInfoResponse.getMsg());
				}
			} else {
				ToastUtil.show(this, "订单提交失败，请重新提交！");
			}
		} else if (cancelRequestTag.equals(tag)) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			cancelResponse = response;
			if (cancelResponse != null) {
				if (cancelResponse.getStatus().equals("0000")) {
					hasUnusedOrder = false;
					// Success zeroes and saves the cached count and tells listeners of
					// "ChangeTips" to refresh.
					orderCountResponse.setOrderCount(0);
					AppUtils.saveCountResponse(orderCountResponse, SeletePeopleOrderActivity.this);
					sendBroadcast(new Intent("ChangeTips"));
					titlebar.setRightTipVisibility(false);
				} else {
					// Both a failed status and a null reply keep the outstanding-order flag set,
					// so submitting still shows the dialog.
					hasUnusedOrder = true;
					ToastUtil.show(this, cancelResponse.getMsg());
				}
			} else {
				hasUnusedOrder = true;
			}
		}
	}

	/**
	 * Dismisses any progress dialog; only a failed confirm request swaps to the error view, whose
	 * refresh button retries.
	 */
	@Override
	public void requestError(String tag, String msg, BaseResponse response) {
		super.requestError(tag, msg, response);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (confirmRequestTag.equals(tag)) {
			emptyLayout.showError();
		}
	}

	/**
	 * Only dismisses the progress dialog; unlike requestError it never shows the error view.
	 */
	@Override
	public void requestException(String tag, String msg, BaseResponse response) {
		super.requestException(tag, msg, response);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles the coupon picker, phone binding, the order list and club purchase by request code;
	 * one result can match only one branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 优惠券
		if (requestCode == 10010 && resultCode == 10011 && data != null) {
			couponId = data.getStringExtra("couponId");
			ticketType = data.getStringExtra("ticket_type");
			couponAmount = data.getFloatExtra("amount", 0.00f);
			couponLimitAmount = data.getFloatExtra("coupon_limit_amount", 0.00f);
			actId = "";
			couponLlLayout.setVisibility(View.GONE);
			couponCancelButton.setVisibility(View.VISIBLE);
			couponText.setText(PriceFormatter.format(couponAmount) + "元");
			cutTipsText.setVisibility(View.VISIBLE);
			activityText.setVisibility(View.GONE);
			cutText.setText("");
			if (activityList.size() > 0) {
				for (int i = 0; i < activityList.size(); i++) {
					activityList.get(i).setSelected(false);
				}
				actDialog.UpdateData(activityList);
			}
			couponSelected = true;
			actSelected = false;
			updatePayAmount();
		}
		// 绑定手机号码
		if (requestCode == 10001) {
			if (AppUtils.getUserInfo(this) != null && AppUtils.getUserInfo(this).getPhone() != null
					&& !AppUtils.getUserInfo(this).getPhone().equals("")) {
				phone = AppUtils.getUserInfo(this).getPhone();
				phoneText.setText("您的手机号码：" + phone);
				hasBoundPhone = true;
			} else {
				phoneText.setText("您还没有绑定手机号码");
				hasBoundPhone = false;
			}
		}
		// 订单列表返回
		if (requestCode == 10005) {
			// Waits 400 ms before refreshing both the due count and the confirm data.
			new Handler().postDelayed(new RefreshRunnable(this), 400);
		}
		// 购买会员返回
		if (requestCode == 10027) {
			// Picks up the club status after a possible membership purchase.
			requestConfirmOrder();
		}
	}

	/**
	 * Closes the page when payment succeeds, unless keepOpen is set.
	 */
	class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!keepOpen) {
				finish();
			}

		}
	}

	/**
	 * Applies the activity at index "pi" (default 0) and drops any coupon; an index outside
	 * activityList is ignored.
	 */
	class SelectActReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int i = intent.getIntExtra("pi", 0);
			if (i < 0 || i >= activityList.size()) {
				return;
			}
			String acceptCode = intent.getStringExtra("invite_code");
			couponLlLayout.setVisibility(View.VISIBLE);
			couponCancelButton.setVisibility(View.GONE);
			couponText.setText("");
			couponId = "";
			couponAmount = 0.00f;
			ticketType = "";
			// The chosen item's invite flag is reset to 0 and its invite code is kept for
			// submission.
			activityList.get(i).setInvite(0);
			inviteCode = acceptCode;
			selectedInviteCode = acceptCode;
			for (int j = 0; j < activityList.size(); j++) {
				activityList.get(j).setSelected(false);
			}
			activityList.get(i).setSelected(true);
			actId = activityList.get(i).getAct_id();
			activityText.setText(activityList.get(i).getAct_name());
			activityText.setVisibility(View.VISIBLE);
			cutText.setText(PriceFormatter.format(activityList.get(i).getAct_amount()) + "元");
			cutTipsText.setVisibility(View.GONE);
			actAmount = activityList.get(i).getAct_amount();
			actSelected = true;
			couponSelected = false;
			updatePayAmount();
			actDialog.UpdateData(activityList);
			actDialog.dismiss();
		}
	}

	/**
	 * 计算并显示实际支付金额
	 */
	final void updatePayAmount() {
		// The coupon wins when both flags are set. A negative result clamps to 0; for example
		// total 30 with coupon 50 shows 0.
		if (couponSelected) {
			payAmount = totalAmount - couponAmount;
		} else if (actSelected) {
			payAmount = totalAmount - actAmount;
		} else {
			payAmount = totalAmount;
		}
		if (payAmount < 0) {
			payAmount = 0;
		}
		countText.setText(PriceFormatter.format(payAmount) + "元");
	}

	/**
	 * Unregisters the two receivers registered in initData.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(selectActReceiver);
		unregisterReceiver(paySuccessReceiver);

	}

	/**
	 * Shows the panel at once; promoteEnabled turns true only when the scale-in animation ends.
	 */
	void showPromote(LinearLayout promoteLayout) {
		promoteLayout.setVisibility(View.VISIBLE);
		promoteAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_in);
		promoteLayout.startAnimation(promoteAnimation);
		promoteAnimation.setAnimationListener(new ShowPromoteListener(this));
	}

	/**
	 * The panel stays visible until the scale-out animation ends, and HidePromoteListener then
	 * hides it.
	 */
	void hidePromote(LinearLayout promoteLayout) {
		promoteAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
		promoteLayout.startAnimation(promoteAnimation);
		promoteAnimation.setAnimationListener(new HidePromoteListener(this, promoteLayout));
	}

	/**
	 * Applies the server's club support and the user's club status. Status "0" hides the pay way
	 * and shows the buy tip; "1" selects club payment; "2" shows the disable message with ordinary
	 * payment; "3" is like "0" plus the promotion panel.
	 */
	void applyClubStatus() {

		if (confirmOrderResponse.getData().getIs_support_club().equals("1")) {
			clubDisableText.setText("");
			if (confirmOrderResponse.getData().getUser_club_status().equals("0")) {
				payWayLayout.setVisibility(View.GONE);
				buyClubTipsText.setText(confirmOrderResponse.getData().getNo_buy_club_msg());

			} else if (confirmOrderResponse.getData().getUser_club_status().equals("1")) {
				buyClubLayout.setVisibility(View.GONE);
				promoteLayout.setVisibility(View.GONE);
				singlePriceText.setVisibility(View.GONE);
				useClubPay = "1";
			} else if (confirmOrderResponse.getData().getUser_club_status().equals("2")) {
				buyClubLayout.setVisibility(View.GONE);
				clubDisableText.setText(confirmOrderResponse.getData().getClub_disable_msg());
				promoteEnabled = true;
				otherPayImage.setImageResource(R.drawable.rbn_circle_pressed);
				memberImage.setImageResource(R.drawable.rbn_circle_normal);
				promoteLayout.setVisibility(View.VISIBLE);
				singlePriceText.setVisibility(View.VISIBLE);
			} else if (confirmOrderResponse.getData().getUser_club_status().equals("3")) {
				payWayLayout.setVisibility(View.GONE);
				buyClubTipsText.setText(confirmOrderResponse.getData().getNo_buy_club_msg());
				promoteEnabled = true;
				otherPayImage.setImageResource(R.drawable.rbn_circle_pressed);
				memberImage.setImageResource(R.drawable.rbn_circle_normal);
				promoteLayout.setVisibility(View.VISIBLE);
				singlePriceText.setVisibility(View.VISIBLE);
			}
		} else {
			// Without club support, neither the buy-club row nor the pay-way choice is shown.
			buyClubLayout.setVisibility(View.GONE);
			payWayLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Club payment locks both buttons to the default look and shows 1; otherwise the buttons
	 * follow goodsNumber. Either way numUpdated is cleared.
	 */
	void updateNumberViews() {
		if (useClubPay.equals("1")) {
			addButton.setBackgroundResource(R.drawable.num_decrease_defult);
			minusButton.setBackgroundResource(R.drawable.num_decrease_defult);
			numText.setText("1");
		} else {
			updateNumberButtons();
			numText.setText(goodsNumber + "");
		}
		numUpdated = false;
	}

	/**
	 * Add takes the decrease look at the limit and minus takes it at 1 or less; for example limit
	 * 5 with quantity 5 greys add. With limitNumber 0, any positive quantity keeps add active.
	 */
	private void updateNumberButtons() {
		if (goodsNumber == limitNumber) {
			addButton.setBackgroundResource(R.drawable.num_decrease_bg);
		} else {
			addButton.setBackgroundResource(R.drawable.num_increase_bg);
		}
		if (goodsNumber > 1) {
			minusButton.setBackgroundResource(R.drawable.num_increase_bg);
		} else {
			minusButton.setBackgroundResource(R.drawable.num_decrease_bg);
		}
	}

	/** 会员卡有未用完的提示后，确认仍然提交 */
	static class PayClickListener implements View.OnClickListener {
		final SeletePeopleOrderActivity activity;

		PayClickListener(SeletePeopleOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitOrder();
		}
	}

	/** 未完成订单对话框：去支付该订单 */
	static class UnusedOrderSelectListener extends PayClickListener {
		UnusedOrderSelectListener(SeletePeopleOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.unusedOrderDialog.dismiss();
			Bundle bundle = new Bundle();
			// Pays the order that setData gave the dialog, read from the stored due-count reply.
			bundle.putString("order_id", activity.dueCountResponse.getData().getOrder().getOrder_id() + "");
			activity.startActivity(activity, CommonPayActivity.class, bundle, 10002);
		}
	}

	/** 未完成订单对话框：取消该订单 */
	static class UnusedOrderCancelListener extends PayClickListener {
		UnusedOrderCancelListener(SeletePeopleOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.unusedOrderDialog.dismiss();
			// The cancel reply is handled in the cancelRequestTag branch of requestSuccese.
			activity.requestCancelOrder(activity.dueCountResponse.getData().getOrder().getOrder_id() + "");
		}
	}

	/** 动club提示：去购买会员 */
	static class ClubTipListener extends PayClickListener {
		ClubTipListener(SeletePeopleOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.clubTipDialog.dismiss();
			// Request code 10027, so the page re-confirms on return.
			activity.startActivity(activity, SportClubActivity.class, null, 10027);
		}
	}

	/**
	 * Confirm button of couponTipDialog, shared by the coupon-threshold tip and the "activity
	 * unavailable" tip; it recomputes the displayed payment.
	 */
	static class CouponTipListener extends PayClickListener {
		CouponTipListener(SeletePeopleOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.couponTipDialog.dismiss();
			activity.updatePayAmount();
		}
	}

	/** 未绑定手机：去绑定，返回后重读手机号 */
	static class SubmitTipListener extends PayClickListener {
		SubmitTipListener(SeletePeopleOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.submitTipDialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putInt(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_BIND_PHONE);
			// Request code 10001 makes onActivityResult re-read the phone.
			activity.startActivity(activity, RegisterActivity.class, bundle, 10001);
		}
	}

	/** 选中优惠活动：不再使用优惠券 */
	static class ActItemListener2 implements ActDialog.ItemSelectListener {
		final SeletePeopleOrderActivity activity;

		ActItemListener2(SeletePeopleOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(ActivityBean act) {
			// Same effect on the amounts as SelectActReceiver, but it takes the bean directly and
			// does not change the selected flags in activityList.
			SeletePeopleOrderActivity a = activity;
			a.actId = act.getAct_id();
			a.inviteCode = act.getInviteCode();
			a.actAmount = act.getAct_amount();
			a.couponId = "";
			a.couponAmount = 0.00f;
			a.ticketType = "";
			a.couponText.setText("");
			a.couponLlLayout.setVisibility(View.VISIBLE);
			a.couponCancelButton.setVisibility(View.GONE);
			a.activityText.setText(act.getAct_name());
			a.activityText.setVisibility(View.VISIBLE);
			a.cutTipsText.setVisibility(View.GONE);
			a.cutText.setText(PriceFormatter.format(a.actAmount) + "元");
			a.actSelected = true;
			a.couponSelected = false;
			a.updatePayAmount();
		}
	}

	/** 购买数量改变：重新确认金额 */
	static class NumChangeListener implements BuyNumberDialog.OnNumberChangeListener {
		final SeletePeopleOrderActivity activity;

		NumChangeListener(SeletePeopleOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onNumberChange(int number) {
			// Stores the new quantity and re-prices; numUpdated keeps the reply from re-running
			// applyClubStatus.
			activity.goodsNumber = number;
			activity.numUpdated = true;
			activity.requestConfirmOrder();
		}
	}

	/**
	 * Retry from the error view: back to loading, then re-confirm.
	 */
	static class RefreshListener2 implements EmptyLayout.OnRefreshButtonListener {
		final SeletePeopleOrderActivity activity;

		RefreshListener2(SeletePeopleOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefreshButton() {
			activity.emptyLayout.showLoading();
			activity.requestConfirmOrder();
		}
	}

	/**
	 * Posted with a delay after returning from the order list; refreshes the outstanding orders
	 * and the prices.
	 */
	static class RefreshRunnable implements Runnable {
		final SeletePeopleOrderActivity activity;

		RefreshRunnable(SeletePeopleOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.requestDueCount();
			activity.requestConfirmOrder();
		}
	}

	/**
	 * Marks the promotion panel as up once the show animation finishes; the other callbacks do
	 * nothing.
	 */
	static class ShowPromoteListener implements Animation.AnimationListener {
		final SeletePeopleOrderActivity activity;

		ShowPromoteListener(SeletePeopleOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.promoteEnabled = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Hides the given layout and marks the panel down once the hide animation finishes.
	 */
	static class HidePromoteListener extends ShowPromoteListener {
		final LinearLayout layout;

		HidePromoteListener(SeletePeopleOrderActivity activity, LinearLayout layout) {
			super(activity);
			this.layout = layout;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			layout.setVisibility(View.GONE);
			activity.promoteEnabled = false;
		}
	}
}
