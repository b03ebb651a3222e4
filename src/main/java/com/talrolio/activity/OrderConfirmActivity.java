/*
 * Confirmation screen for a booking of venue time slots, built from an order selection passed in
 * intent extras. initData builds the summary table and, 400 ms later, sends a confirm_order
 * request whose reply fills the total, refund tips, payment choice and activity list and replaces
 * the loading view. The user can pick an activity (from the dialog or a "SelectAct" broadcast) or
 * a coupon (from the wallet screen's result), and picking one clears the other's id. Commit needs
 * a bound phone; it then sends insert_order and, on success, opens the payment screen chosen by
 * orderType and finishes. The two requests' callbacks are told apart by the tags saved in
 * confirmRequestId and insertRequestId.
 */
package com.talrolio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.ActivityBean;
import com.talrolio.data.BookBean;
import com.talrolio.data.ConfirmOrderResponse;
import com.talrolio.data.CourseBean;
import com.talrolio.data.GetBookingDateResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.OrderItemBean;
import com.talrolio.data.SimpleItem;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.talrolio.widget.ActDialog;
import com.talrolio.widget.TipDialog;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import network.RequestParams;
import common.DateUtil;
import common.ToastUtil;

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	ProgressDialog progressDialog;
	LayoutInflater inflater;
	private Button commitButton;
	ImageView otherPayImage;
	LinearLayout payWayLayout;
	RelativeLayout actSelectLayout;
	TableLayout infoTable;
	TextView phoneText;
	/**
	 * Read from the intent in initData; its course list and booking date feed the table and the
	 * goods ids.
	 */
	BookBean bookBean;
	ConfirmOrderResponse confirmResponse;
	GetBookingDateResponse bookingDateResponse;
	private OrderInfoResponse orderInfoResponse;
	ActDialog actDialog;
	TipDialog slotTakenDialog;
	EmptyLayout emptyLayout;
	ReboundScrollView scrollView;
	Titlebar titlebar;

	Button couponCancelButton;
	ImageView memberPayImage;
	LinearLayout promoteLayout;
	RelativeLayout couponLayout;
	TextView actText;
	TipDialog activityDialog;

	LinearLayout bottomLayout;
	RelativeLayout memberPayLayout;
	TextView totalCountText;
	TipDialog phoneDialog;
	LinearLayout couponInfoLayout;
	RelativeLayout otherPayLayout;
	TextView cutText;
	TextView cutTipsText;
	TextView refundTipsText;
	TextView noRefundTipsText;
	TextView countText;
	private TextView networkErrorText;
	TextView couponText;

	/**
	 * Sent as goods_number in both requests; the shown code never changes it.
	 */
	private int goodsNumber = 1;
	/**
	 * Each entry indexes a slot: getX() is a position in courses and getY() a position in that
	 * course's hour list.
	 */
	ArrayList<OrderItemBean> orderItems = new ArrayList<OrderItemBean>();
	/**
	 * Comma-joined goods ids of the selected slots, rebuilt before each confirm or insert request.
	 */
	String goodsIds = "";
	private String categoryName = "";
	private String venueName = "";
	private boolean phoneBound = false;

	private String userId = "";
	/**
	 * "0" means ordinary payment and "3" member payment; after a successful insert it picks
	 * CommonPayActivity or OrderPayActivity.
	 */
	private String orderType = "0";

	String couponId = "";
	private String ticketType = "";
	/**
	 * Total from the confirm reply; the shown price is this minus actAmount after an activity is
	 * picked, or minus couponAmount after a coupon is picked.
	 */
	float totalAmount = 0;
	float actAmount = 0;
	private float couponAmount = 0;
	String phone = "";

	long bookDate = 0;
	private List<CourseBean> courses = new ArrayList<CourseBean>();
	boolean activityUnavailable = false;
	boolean unusedFlag = false;

	/**
	 * Table rows in order: row 0 is category and venue, then one row per distinct course name,
	 * then the date row. valueViews holds each row's value view in the same order.
	 */
	List<SimpleItem> itemList = new ArrayList<SimpleItem>();
	List<TextView> valueViews = new ArrayList<TextView>();

	boolean actSelected = false;
	boolean useMemberPrice = false;
	/**
	 * Set just before slotTakenDialog is shown and passed to setResult when that dialog is
	 * confirmed.
	 */
	int pendingResultCode = 0;

	String cityId = "";

	/**
	 * Entry i-1 holds the slot text of table row i. The plain list is shown under member pricing,
	 * and the WithPrice list adds each slot's price.
	 */
	List<String> itemTexts = new ArrayList<String>();
	List<String> itemTextsWithPrice = new ArrayList<String>();

	/**
	 * Changed only when the show or hide animation of promoteLayout ends, so the pay-way clicks
	 * never start an animation the flag says is already done.
	 */
	boolean payLayoutShown = false;
	private Animation animation = null;
	private TranslateAnimation slideAnimation = null;

	/**
	 * Tags returned by requestDate; the request callbacks compare against them to route each
	 * reply.
	 */
	private String confirmRequestId = "";
	private String insertRequestId = "";
	private ArrayList<ActivityBean> activities = new ArrayList<ActivityBean>();
	String selectedInviteCode = "";

	@Override
	protected int setLayout() {
		return R.layout.activity_order_confirm;
	}

	@Override
	protected void findView() {

		inflater = getLayoutInflater();
		EventTracker.onEvent(this, "show_order_confirm");

		totalCountText = (TextView) getViewById(R.id.tv_total_count);
		refundTipsText = (TextView) getViewById(R.id.tv_refund_tips);
		noRefundTipsText = (TextView) getViewById(R.id.tv_no_refund_tips);
		infoTable = (TableLayout) getViewById(R.id.tl_info);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		commitButton = (Button) getViewById(R.id.btn_commit);
		countText = (TextView) getViewById(R.id.tv_count);
		networkErrorText = (TextView) getViewById(R.id.tv_networld);
		phoneText = (TextView) getViewById(R.id.tv_phone_num);
		cutText = (TextView) getViewById(R.id.tv_cut);
		cutTipsText = (TextView) getViewById(R.id.tv_cut_tips);
		actText = (TextView) getViewById(R.id.tv_activity);
		actSelectLayout = (RelativeLayout) getViewById(R.id.rlt_select_act);
		couponLayout = (RelativeLayout) getViewById(R.id.coupon_layout);
		couponText = (TextView) getViewById(R.id.tv_coupon);
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		couponInfoLayout = (LinearLayout) getViewById(R.id.ll_coupon_ll);
		couponCancelButton = (Button) getViewById(R.id.coupon_cancle_btn);
		payWayLayout = (LinearLayout) getViewById(R.id.llt_select_pay_way);
		memberPayLayout = (RelativeLayout) getViewById(R.id.rlt_member_pay);
		otherPayLayout = (RelativeLayout) getViewById(R.id.rlt_other_pay);
		otherPayImage = (ImageView) getViewById(R.id.img_other);
		memberPayImage = (ImageView) getViewById(R.id.img_member);
		bottomLayout = (LinearLayout) getViewById(R.id.llt_bottom);
		promoteLayout = (LinearLayout) getViewById(R.id.llt_select_promote);
		// The empty layout covers the scroll view with a loading state until the confirm reply
		// calls showView or showError.
		emptyLayout = new EmptyLayout(this, scrollView);
		emptyLayout.setGravity(titlebar, Gravity.LEFT);
		emptyLayout.showLoading();

		resetAmounts();
	}

	private void resetAmounts() {
		this.totalAmount = 0;
		this.actAmount = 0;
		this.couponAmount = 0;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		selectActReceiver = new SelectActReceiver();
		// Broadcasts with action "SelectAct" reach selectActReceiver; onDestroy unregisters it, so
		// the two calls must stay paired.
		registerReceiver(selectActReceiver, new IntentFilter("SelectAct"));
		if (AppUtils.getUserInfo(this) != null) {
			cityId = AppUtils.getUserInfo(this).getCity_id();
			if (cityId == null) {
				cityId = "";
			}
		}

		userId = AppUtils.getUserId(this);

		// fillOrderTable iterates this list directly, so the "order" extra is expected to be
		// present.
		orderItems = (ArrayList<OrderItemBean>) getIntent()
				.getSerializableExtra("order");

		bookingDateResponse = (GetBookingDateResponse) getIntent()
				.getSerializableExtra("GetBookingDateResponse");
		bookBean = (BookBean) getIntent().getSerializableExtra("BookBean");

		if (bookingDateResponse != null) {
			this.categoryName = bookingDateResponse.getCategory_name();
			this.venueName = bookingDateResponse.getName();
		}

		// courses and bookDate must be filled before fillOrderTable, which indexes courses through
		// each order item.
		if (bookBean != null) {
			courses.addAll(bookBean.getCourse_list());
			bookDate = bookBean.getBook_date();
		}

		fillOrderTable();

		// Runs prepareGoodsAndConfirm on the main thread after 400 ms; the loading view stays up
		// until that request answers.
		new Handler().postDelayed(new DelayedInitTask(this), 400);
		couponId = "";

		titlebar.setLeftClickListener(this);
		couponCancelButton.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		actSelectLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		memberPayLayout.setOnClickListener(this);
		otherPayLayout.setOnClickListener(this);

		// Each dialog gets its own listener class that holds this activity and acts on its fields.
		actDialog = new ActDialog(OrderConfirmActivity.this);
		actDialog.setOnItemListener(new ActItemListener(this));

		phoneDialog = new TipDialog(OrderConfirmActivity.this);
		phoneDialog.setListener(new PhoneDialogListener(this));

		slotTakenDialog = new TipDialog(OrderConfirmActivity.this);
		slotTakenDialog.setListener(new SlotTakenDialogListener(this));

		activityDialog = new TipDialog(OrderConfirmActivity.this);
		activityDialog.setListener(new ActivityUnavailableListener(this));

	}

	/**
	 * Groups the selected slots by course name: a slot whose course already has a row gets a new
	 * line in that row, otherwise a new row is added. The header row comes first and the date row
	 * last, and the rows are inflated only after itemList is complete.
	 */
	private void fillOrderTable() {

		SimpleItem firstItem = new SimpleItem();
		firstItem.setName(categoryName);
		firstItem.setText1(venueName);
		itemList.add(firstItem);

		for (int i = 0; i < orderItems.size(); i++) {
			boolean firstFlag = false;
			// The date row is not added yet, so a match can only be the header row or a course
			// row. Row j's texts live at index j-1 because row 0 is the header.
			for (int j = 0; j < itemList.size(); j++) {
				if (courses.get(orderItems.get(i).getX()).getCourse_name()
						.equals(itemList.get(j).getName())) {
					String hourText = courses.get(orderItems.get(i).getX())
							.getHour_list().get(orderItems.get(i).getY())
							.getHour();
					String t1 = "";
					try {
						// Builds a one-hour range with two-digit hours. Hour "9" gives "09" and
						// "010", which is trimmed to "10", so the result is "09:00-10:00". Hour
						// "23" gives "23:00-24:00". A non-numeric hour is caught and leaves the
						// time text empty.
						int startNumber = Integer.parseInt(hourText);
						String hourStart = "0" + startNumber;
						String hourEnd = "0" + (startNumber + 1);
						if (hourStart.length() > 2) {
							hourStart = hourStart.substring(
									hourStart.length() - 2, hourStart.length());
						}

						if (hourEnd.length() > 2) {
							hourEnd = hourEnd.substring(
									hourEnd.length() - 2, hourEnd.length());
						}
						t1 = hourStart + ":00" + "-" + hourEnd + ":00";

					} catch (Exception ex) {

					}

					String priceStr = PriceFormatter
							.format(
									courses.get(orderItems.get(i).getX())
											.getHour_list()
											.get(orderItems.get(i).getY())
											.getPrice())
							+ "元";

					// Appends this slot as a new line to the course row's text, keeping the plain
					// and priced versions in step.
					String tempText = itemTexts.get(j - 1) + "\n" + t1
							+ "        ";
					String tempTextWithPrice = itemTextsWithPrice.get(j - 1)
							+ "\n" + t1 + "        " + priceStr;

					itemTexts.set(j - 1, tempText);
					itemTextsWithPrice.set(j - 1, tempTextWithPrice);
					// Member pricing shows the slot times without per-slot prices.
					if (useMemberPrice) {
						itemList.get(j).setText1(itemTexts.get(j - 1));
					} else {
						itemList.get(j)
								.setText1(itemTextsWithPrice.get(j - 1));
					}
					firstFlag = true;
				}
			}

			// First slot of this course: starts a new row and new entries in both text lists.
			if (!firstFlag) {
				SimpleItem simpleItem = new SimpleItem();
				simpleItem.setName(courses.get(orderItems.get(i).getX())
						.getCourse_name());

				String hourText = courses.get(orderItems.get(i).getX())
						.getHour_list().get(orderItems.get(i).getY())
						.getHour();
				String t2 = "";
				try {
					int startNumber = Integer.parseInt(hourText);
					String hourStart = "0" + startNumber;
					String hourEnd = "0" + (startNumber + 1);
					if (hourStart.length() > 2) {
						hourStart = hourStart.substring(hourStart.length() - 2,
								hourStart.length());
					}

					if (hourEnd.length() > 2) {
						hourEnd = hourEnd.substring(hourEnd.length() - 2,
								hourEnd.length());
					}
					t2 = hourStart + ":00" + "-" + hourEnd + ":00";
				} catch (Exception ex) {

				}
				String priceStr = PriceFormatter
						.format(
								courses.get(orderItems.get(i).getX())
										.getHour_list()
										.get(orderItems.get(i).getY())
										.getPrice())
						+ "元";
				String tempText = t2 + "        ";
				String tempTextWithPrice = t2 + "        " + priceStr;

				itemTexts.add(tempText);
				itemTextsWithPrice.add(tempTextWithPrice);
				if (useMemberPrice) {
					simpleItem.setText1(tempText);
				} else {
					simpleItem.setText1(tempTextWithPrice);
				}
				itemList.add(simpleItem);
			}

		}

		// Last row shows the booking date as yyyy-MM-dd followed by the weekday.
		SimpleItem lastItem = new SimpleItem();
		lastItem.setName("日期");
		lastItem.setText1(DateUtil.format(bookDate, "yyyy-MM-dd") + " ( "
				+ DateUtil.getWeek(bookDate) + " )");
		itemList.add(lastItem);

		// itemList is complete at this point, so createItemRow can recognise the last row by its
		// index.
		for (int i = 0; i < itemList.size(); i++) {
			infoTable.addView(createItemRow(itemList.get(i), i));
		}

		// A non-empty stored phone marks the phone as bound. Commit checks phoneBound, and
		// onActivityResult repeats this check after the bind screen returns.
		if (AppUtils.getUserData(this) != null
				&& AppUtils.getUserData(this).getPhone() != null
				&& !AppUtils.getUserData(this).getPhone().equals("")) {
			phone = AppUtils.getUserData(this).getPhone();
			phoneText.setText("您的手机号码：" + phone);
			phoneBound = true;
		} else {
			phoneText.setText("您还没有绑定手机号码");
			phoneBound = false;
		}
	}

	/**
	 * Inflates one label/value row. The last row gets a different pair of backgrounds from the
	 * others. Its value view is appended to valueViews, so row index and list index stay aligned.
	 */
	private TableRow createItemRow(SimpleItem item, int pi) {
		TableRow row = (TableRow) LayoutInflater.from(this).inflate(
				R.layout.item_table_row_left, null);
		TextView nameText = (TextView) row.findViewById(R.id.tv_name);
		TextView contentText = (TextView) row.findViewById(R.id.tv_content);

		nameText.setText(item.getName());
		contentText.setText(item.getText1());

		if (pi == itemList.size() - 1) {
			row.findViewById(R.id.tv_content).setBackgroundResource(
					R.drawable.bg_e1_w_left);
			row.findViewById(R.id.tv_name).setBackgroundResource(
					R.drawable.bg_e1_w);
		} else {
			row.findViewById(R.id.tv_content).setBackgroundResource(
					R.drawable.bg_e1_w_bottom);
			row.findViewById(R.id.tv_name).setBackgroundResource(
					R.drawable.bg_e1_w_bottom_right);
		}
		valueViews.add(contentText);

		return row;
	}

	/**
	 * Re-renders only the course rows when the pricing mode changes, skipping the header at index
	 * 0 and the date row at the end. For example, with two course rows valueViews has 4 entries,
	 * and rows 1 and 2 take itemTexts index 0 and 1.
	 */
	private void refreshItemTexts() {
		String tempText = "";
		for (int i = 0; i < valueViews.size(); i++) {
			if (i > 0 && i < valueViews.size() - 1) {
				if (useMemberPrice) {
					tempText = itemTexts.get(i - 1);
				} else {
					tempText = itemTextsWithPrice.get(i - 1);
				}
				valueViews.get(i).setText(tempText);
			}
		}

	}

	/**
	 * Joins the goods id of each selected slot with commas and no trailing comma: ids 101 and 102
	 * give "101,102", and an empty order gives "". It then sends the confirm request.
	 */
	final void prepareGoodsAndConfirm() {
		String tempGoodsIds = "";
		for (int i = 0; i < orderItems.size(); i++) {
			int courseIndex = orderItems.get(i).getX();
			int hourIndex = orderItems.get(i).getY();
			if (orderItems.size() - 1 == i) {
				tempGoodsIds += courses.get(courseIndex).getHour_list()
						.get(hourIndex).getGoods_id();
			} else {
				tempGoodsIds += courses.get(courseIndex).getHour_list()
						.get(hourIndex).getGoods_id()
						+ ",";
			}

		}

		goodsIds = tempGoodsIds;

		requestConfirmOrder();

	}

	/**
	 * Same goods-id join as prepareGoodsAndConfirm, followed by the insert request, so the ids
	 * reflect the current selection at commit time.
	 */
	private void prepareGoodsAndSubmit() {
		String tempGoodsIds = "";
		for (int i = 0; i < orderItems.size(); i++) {
			int courseIndex = orderItems.get(i).getX();
			int hourIndex = orderItems.get(i).getY();
			if (orderItems.size() - 1 == i) {
				tempGoodsIds += courses.get(courseIndex).getHour_list()
						.get(hourIndex).getGoods_id();
			} else {
				tempGoodsIds += courses.get(courseIndex).getHour_list()
						.get(hourIndex).getGoods_id()
						+ ",";
			}

		}

		goodsIds = tempGoodsIds;
		submitOrder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// An order is submitted only with a bound phone; otherwise the dialog leads to the
			// bind screen.
			if (phoneBound) {
				prepareGoodsAndSubmit();
			} else {
				this.phoneDialog.setMessage("为了您的账户安全，请先绑定手机号再提交订单!");
				this.phoneDialog.show();
			}

			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.rlt_select_act:
			EventTracker.onEvent(this, "confirm_order_click_activity");
			actDialog.show();
			break;
		case R.id.coupon_layout:
			EventTracker.onEvent(this, "confirm_order_click_coupon");

			// Opens the wallet with request code 10010. onActivityResult accepts its reply only
			// with result code 10011 and non-null data.
			Bundle couponBundle = new Bundle();
			couponBundle.putInt("sort", 1);
			couponBundle.putString("goods_ids", goodsIds);
			couponBundle.putString("order_type", orderType);
			couponBundle.putFloat("amount", totalAmount);
			startActivity(this, MyWalletActivity.class, couponBundle, 10010);
			break;
		case R.id.coupon_cancle_btn:
			// Removing the coupon shows the total without the coupon amount and clears the coupon
			// fields sent with insert_order.
			couponCancelButton.setVisibility(View.GONE);
			couponInfoLayout.setVisibility(View.VISIBLE);

			countText.setText(PriceFormatter.format(totalAmount) + "元");
			couponText.setText("");
			couponId = "";
			ticketType = "";
			couponAmount = 0;
			break;
		case R.id.rlt_member_pay:
			otherPayImage.setImageResource(R.drawable.rbn_circle_normal);
			memberPayImage.setImageResource(R.drawable.rbn_circle_pressed);
			// Member pay switches the rows to prices-hidden text and sets order type "3". The
			// promote section is hidden only if its show animation has finished.
			useMemberPrice = true;
			refreshItemTexts();
			orderType = "3";
			if (payLayoutShown) {
				animateHideLayout(promoteLayout);
			}

			break;
		case R.id.rlt_other_pay:
			otherPayImage.setImageResource(R.drawable.rbn_circle_pressed);
			memberPayImage.setImageResource(R.drawable.rbn_circle_normal);
			// Other pay restores the priced rows and order type "0", and brings the promote
			// section back if it is not marked shown.
			useMemberPrice = false;
			refreshItemTexts();
			orderType = "0";
			if (!payLayoutShown) {
				animateShowLayout(promoteLayout);

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Makes the layout visible before animating. payLayoutShown turns true only when the animation
	 * ends, through ShowAnimationListener.
	 */
	void animateShowLayout(LinearLayout ll) {
		ll.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_in);
		ll.startAnimation(animation);
		animation.setAnimationListener(new ShowAnimationListener(this));

	}

	/**
	 * The layout stays visible during the animation; HideAnimationListener sets it GONE and clears
	 * payLayoutShown when the animation ends.
	 */
	void animateHideLayout(LinearLayout ll) {
		animation = AnimationUtils.loadAnimation(this, R.anim.scale_anim_out);
		ll.startAnimation(animation);
		animation.setAnimationListener(new HideAnimationListener(this, ll));
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// A failure while showing the progress dialog is swallowed, so the request is still sent.
		// requestError, requestException and the success branch dismiss the dialog when it exists.
		try {
			progressDialog = ProgressDialog.show(this, "正在提交订单", "请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {

		}

		// Unlike confirm_order, this request carries the chosen activity, invite code, coupon,
		// ticket type, phone and city.
		RequestParams params = new RequestParams();
		params.put("action", "insert_order");
		params.put("ver", "1.3");
		params.put("user_id", userId);
		params.put("goods_ids", goodsIds);
		params.put("goods_number", goodsNumber + "");
		params.put("order_type", orderType);
		params.put("act_id", actId);
		params.put("invite_code", inviteCode);
		params.put("coupon_id", couponId);
		params.put("ticket_type", ticketType);
		params.put("phone", phone);
		params.put("city_id", cityId);
		params.setUrl(ApiConfig.ORDER_URL);
		insertRequestId = requestDate(params, OrderInfoResponse.class);
	}

	/**
	 * 确认订单
	 */
	final void requestConfirmOrder() {
		// Asks only for order details by goods ids, user and order type. The reply supplies the
		// total, the refund rules and the activity list with its default selection.
		RequestParams params = new RequestParams();
		params.put("action", "confirm_order");
		params.put("goods_ids", goodsIds);
		params.put("user_id", userId);
		params.put("order_type", orderType);
		params.put("goods_number", goodsNumber + "");
		params.setUrl(ApiConfig.ORDER_URL);
		confirmRequestId = requestDate(params, ConfirmOrderResponse.class);
	}

	@Override
	public void requestError(String tag, String msg, BaseResponse response) {

		super.requestError(tag, msg, response);
		// Only the insert request has a progress dialog to dismiss; a failed confirm request
		// leaves the page in its error state.
		if (tag.equals(insertRequestId)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		if (tag.equals(confirmRequestId)) {
			emptyLayout.showError();
		}

	}

	@Override
	public void requestException(String tag, String msg, BaseResponse response) {

		super.requestException(tag, msg, response);
		if (tag.equals(insertRequestId)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		if (tag.equals(confirmRequestId)) {
			emptyLayout.showError();
		}

	}

	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		super.requestSuccese(tag, response);
		// Status "0000" opens the payment screen chosen by orderType, broadcasts "InsertOrder" and
		// finishes. "0308" and "0309" show slotTakenDialog, which finishes with result 10021 or
		// 10022. "0310" shows the activity dialog and sends a new confirm request. Any other
		// status toasts the server message.
		if (tag.equals(insertRequestId)) {
			orderInfoResponse = (OrderInfoResponse) response;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (orderInfoResponse != null) {
				if (orderInfoResponse.getStatus().equals("0000")) {

					// An orderType other than "0" or "3" opens no payment screen, but the
					// broadcast and finish below still run.
					if (orderType.equals("0")) {
						EventTracker.onEvent(this, "enter_pay", "场次");
						Bundle bundle = new Bundle();
						bundle.putString("order_id", orderInfoResponse
								.getOrder_id() + "");
						startActivity(this, CommonPayActivity.class, bundle,
								10000);
					} else if (orderType.equals("3")) {
						EventTracker.onEvent(this, "enter_pay", "会员");
						Bundle bundle = new Bundle();
						bundle.putString("order_id", orderInfoResponse
								.getOrder_id() + "");
						startActivity(this, OrderPayActivity.class, bundle,
								10000);
					}
					sendBroadcast(new Intent("InsertOrder"));
					finish();

				} else if (orderInfoResponse.getStatus().equals("0308")) {
					this.pendingResultCode = 10021;
					this.slotTakenDialog.setMessage("您选的场地已被抢先订购，请返回重选");
					this.slotTakenDialog.show();

				} else if (orderInfoResponse.getStatus().equals("0309")) {
					this.pendingResultCode = 10022;
					this.slotTakenDialog.setMessage("您有未支付订单");
					this.slotTakenDialog.show();
				} else if (orderInfoResponse.getStatus().equals("0310")) {
					this.activityUnavailable = true;
					this.activityDialog.setMessage("您所选的活动不可用!");
					this.activityDialog.show();
					// The new confirm reply resets the activity selection and actId to the
					// server's default.
					requestConfirmOrder();
				} else {
					ToastUtil.show(this, orderInfoResponse.getMsg());
				}
			} else {
				ToastUtil.show(this, "订单提交失败，请重新提交！");
			}

		} else if (tag.equals(confirmRequestId)) {
			// showView removes the loading state whatever the reply; a missing reply or a
			// non-"0000" status then hides the scroll view and shows the error text.
			confirmResponse = (ConfirmOrderResponse) response;
			emptyLayout.showView();
			if (confirmResponse != null) {
				if (confirmResponse.getStatus().equals("0000")) {
					scrollView.setVisibility(View.VISIBLE);
					networkErrorText.setVisibility(View.GONE);
					this.totalAmount = confirmResponse.getData()
							.getTotal_amount();
					totalCountText.setText((PriceFormatter.format(this.totalAmount))
							+ "元");

					// is_refund 0 or 1 with a non-empty refund_message shows that message. With an
					// empty message, 0 shows the no-refund text as laid out, and 1 restyles it as
					// "refund supported" with its icon and colour. Other values leave both views
					// unchanged.
					if (confirmResponse.getData().getIs_refund() == 0) {
						if (confirmResponse.getData().getRefund_message() != null
								&& !confirmResponse.getData()
										.getRefund_message().equals("")) {
							refundTipsText.setText(confirmResponse.getData()
									.getRefund_message());
							noRefundTipsText.setVisibility(View.GONE);
							refundTipsText.setVisibility(View.VISIBLE);
						} else {
							noRefundTipsText.setVisibility(View.VISIBLE);
							refundTipsText.setVisibility(View.GONE);
						}

					} else if (confirmResponse.getData().getIs_refund() == 1) {

						if (confirmResponse.getData().getRefund_message() != null
								&& !confirmResponse.getData()
										.getRefund_message().equals("")) {
							refundTipsText.setText(confirmResponse.getData()
									.getRefund_message());
							noRefundTipsText.setVisibility(View.GONE);
							refundTipsText.setVisibility(View.VISIBLE);
						} else {
							noRefundTipsText.setText("支持退款");
							noRefundTipsText.setVisibility(View.VISIBLE);
							noRefundTipsText.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.img_refund_ok, 0, 0, 0);
							noRefundTipsText.setTextColor(getResources()
									.getColor(R.color.color_06c1ae));
							refundTipsText.setVisibility(View.GONE);
						}
					}

					// Card users ("1") see the pay-way chooser with member pay preselected and
					// order type "3"; everyone else gets order type "0" and the promote section.
					if (confirmResponse.getData().getIs_card_user() != null
							&& confirmResponse.getData().getIs_card_user()
									.equals("1")) {

						payWayLayout.setVisibility(View.VISIBLE);
						promoteLayout.setVisibility(View.GONE);
						useMemberPrice = true;
						refreshItemTexts();
						orderType = "3";
					} else {

						payWayLayout.setVisibility(View.GONE);
						promoteLayout.setVisibility(View.VISIBLE);
						useMemberPrice = false;
						refreshItemTexts();
						orderType = "0";
					}

					// The server's act_id is the default activity. The loop marks the matching
					// entry selected and takes its amount, and every other entry is deselected. If
					// nothing matches, actAmount stays 0.
					actId = confirmResponse.getData().getAct_id();
					this.actAmount = 0;
					actSelected = false;
					activities.clear();
					activities.addAll(confirmResponse.getData()
							.getActivity_list());
					actSelectLayout.setClickable(true);

					for (int i = 0; i < activities.size(); i++) {
						if (activities.get(i).getAct_id().equals(actId)) {
							actText.setVisibility(View.VISIBLE);
							actText.setText(activities.get(i).getAct_name());
							this.actAmount = activities.get(i).getAct_amount();
							cutText.setText(PriceFormatter.format(this.actAmount)
									+ "元");
							actSelected = true;
							activities.get(i).setSelected(true);
						} else {
							activities.get(i).setSelected(false);
						}
						activities.get(i).setInvite(
								activities.get(i).getType());
					}

					actDialog.UpdateData(activities);
					// With no default activity, the discount line shows the server's
					// activity_message instead of an amount.
					if (!actSelected) {
						cutText.setText(confirmResponse.getData()
								.getActivity_message());
					}

					// Shown price is total minus activity discount; for example, a total of 120
					// with a 20 discount shows 100 as formatted by PriceFormatter.
					countText.setText(PriceFormatter.format(
							totalAmount - actAmount)
							+ "元");

					// With no activities the selection row is hidden. actSelectLayout was made
					// clickable above, so this hiding is what removes it.
					if (activities.size() == 0) {
						actSelectLayout.setVisibility(View.GONE);
					}

				} else {
					scrollView.setVisibility(View.GONE);
					networkErrorText.setVisibility(View.VISIBLE);
				}
			} else {
				scrollView.setVisibility(View.GONE);
				networkErrorText.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen coupon replaces any activity: actId is cleared and every activity is
		// deselected, and the shown price becomes total minus the coupon amount.
		if (requestCode == 10010 && resultCode == 10011 && data != null) {

			couponId = data.getStringExtra("couponId");
			ticketType = data.getStringExtra("ticket_type");
			couponAmount = data.getFloatExtra("amount", 0);
			actId = "";
			couponInfoLayout.setVisibility(View.GONE);
			couponCancelButton.setVisibility(View.VISIBLE);

			countText.setText(PriceFormatter.format(totalAmount
					- couponAmount)
					+ "元");
			couponText.setText(PriceFormatter.format(couponAmount) + "元");
			cutTipsText.setVisibility(View.VISIBLE);
			actText.setVisibility(View.GONE);
			cutText.setText("");

			if (activities.size() > 0) {
				for (int i = 0; i < activities.size(); i++) {
					activities.get(i).setSelected(false);
				}
				actDialog.UpdateData(activities);
			}
		}
		// Returning from the bind-phone screen (request code 10001) re-reads the stored phone,
		// whatever the result code.
		if (requestCode == 10001) {
			if (AppUtils.getUserData(this) != null
					&& AppUtils.getUserData(this).getPhone() != null
					&& !AppUtils.getUserData(this).getPhone().equals("")) {
				phone = AppUtils.getUserData(this).getPhone();
				phoneText.setText("您的手机号码：" + phone);
				phoneBound = true;
			} else {
				phoneText.setText("您还没有绑定手机号码");
				phoneBound = false;
			}
		}
	}

	/**
	 * Handles the "SelectAct" broadcast. "pi" is a position in activities, and out-of-range values
	 * are ignored. It clears any coupon, stores the broadcast invite code, marks only that
	 * activity selected and recomputes the shown price as total minus its amount.
	 */
	class SelectActReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			int pi = arg1.getIntExtra("pi", 0);
			if (pi < 0 || pi >= activities.size()) {
				return;
			}
			String code = arg1.getStringExtra("invite_code");
			couponInfoLayout.setVisibility(View.VISIBLE);
			couponCancelButton.setVisibility(View.GONE);
			couponText.setText("");
			couponId = "";
			ticketType = "";

			// Sets the chosen activity's invite value to 0; the confirm reply first set it from
			// the activity's type.
			activities.get(pi).setInvite(0);
			inviteCode = code;
			selectedInviteCode = inviteCode;

			for (int i = 0; i < activities.size(); i++) {
				activities.get(i).setSelected(false);
			}

			activities.get(pi).setSelected(true);
			actId = activities.get(pi).getAct_id();
			actName = activities.get(pi).getAct_name();
			actText.setText(actName);
			actText.setVisibility(View.VISIBLE);
			cutText.setText(PriceFormatter.format(activities.get(pi).getAct_amount())
					+ "元");

			cutTipsText.setVisibility(View.GONE);
			actAmount = activities.get(pi).getAct_amount();
			countText.setText(PriceFormatter.format(totalAmount - actAmount)
					+ "元");

			actDialog.UpdateData(activities);
			actDialog.dismiss();

		}
	}

	SelectActReceiver selectActReceiver = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData.
		unregisterReceiver(selectActReceiver);
	}

	/**
	 * Sent with insert_order. actId starts from the confirm reply's default and is cleared when a
	 * coupon is chosen.
	 */
	String actId = "";
	String actName = "";
	String inviteCode = "";

	/**
	 * Runs the first confirm request once the 400 ms delay set in initData has passed.
	 */
	static class DelayedInitTask implements Runnable {
		final OrderConfirmActivity activity;

		DelayedInitTask(OrderConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.prepareGoodsAndConfirm();
		}
	}

	/** 选中优惠活动：换算优惠金额，清掉已选的优惠券 */
	static class ActItemListener implements ActDialog.ItemSelectListener {
		final OrderConfirmActivity activity;

		ActItemListener(OrderConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(ActivityBean act) {
			OrderConfirmActivity a = activity;
			for (int i = 0; i < a.activities.size(); i++) {
				// Compares by identity, so only the exact object passed in by the dialog is marked
				// selected.
				a.activities.get(i).setSelected(a.activities.get(i) == act);
			}
			a.actId = act.getAct_id();
			a.actName = act.getAct_name();
			a.inviteCode = act.getInviteCode();
			a.actAmount = act.getAct_amount();
			// Choosing an activity drops any chosen coupon, mirroring how a chosen coupon clears
			// actId in onActivityResult.
			a.couponId = "";
			a.ticketType = "";
			a.couponText.setText("");
			a.couponInfoLayout.setVisibility(View.VISIBLE);
			a.couponCancelButton.setVisibility(View.GONE);
			a.cutTipsText.setVisibility(View.GONE);
			a.actText.setText(a.actName);
			a.actText.setVisibility(View.VISIBLE);
			a.cutText.setText(PriceFormatter.format(a.actAmount) + "元");
			a.countText.setText(PriceFormatter.format(a.totalAmount - a.actAmount) + "元");
		}
	}

	/** 未绑定手机：去绑定，返回后重读手机号 */
	static class PhoneDialogListener implements View.OnClickListener {
		final OrderConfirmActivity activity;

		PhoneDialogListener(OrderConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.phoneDialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putInt(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_BIND_PHONE);
			// Request code 10001 makes onActivityResult re-read the phone when the bind screen
			// returns.
			activity.startActivity(activity, RegisterActivity.class, bundle, 10001);
		}
	}

	/** 场地已被订或有未付订单：带结果返回选场页 */
	static class SlotTakenDialogListener extends PhoneDialogListener {
		/**
		 * Extends PhoneDialogListener only to reuse its activity field; onClick is fully replaced.
		 */
		SlotTakenDialogListener(OrderConfirmActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.slotTakenDialog.dismiss();
			// pendingResultCode was set to 10021 or 10022 in requestSuccese just before this
			// dialog was shown.
			activity.setResult(activity.pendingResultCode);
			activity.finish();
		}
	}

	/**
	 * Only closes the dialog. The confirm request sent alongside it has already reset the activity
	 * selection.
	 */
	static class ActivityUnavailableListener extends PhoneDialogListener {
		ActivityUnavailableListener(OrderConfirmActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.activityDialog.dismiss();
		}
	}

	/**
	 * Marks promoteLayout as shown once the show animation finishes; the pay-way click handlers
	 * read this flag.
	 */
	static class ShowAnimationListener implements Animation.AnimationListener {
		final OrderConfirmActivity activity;

		ShowAnimationListener(OrderConfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.payLayoutShown = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Reuses the activity field and replaces only onAnimationEnd. The layout is set GONE at the
	 * end so the hide animation stays visible while it runs.
	 */
	static class HideAnimationListener extends ShowAnimationListener {
		final LinearLayout layout;

		HideAnimationListener(OrderConfirmActivity activity, LinearLayout layout) {
			super(activity);
			this.layout = layout;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			layout.setVisibility(View.GONE);
			activity.payLayoutShown = false;
		}
	}
}
