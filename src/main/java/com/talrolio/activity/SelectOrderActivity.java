/*
 * Shows a venue's courts as a grid of hourly slots for one date, lets the user pick slots, and
 * passes the picks to an order confirmation screen. requestBookingDate sends a get_booking_date
 * request, and requestSuccese matches the reply by its request tag. applyBookingData then fills
 * courses, caches them per date in coursesByDate and dateLoaded, and rebuilds the date tabs, time
 * labels, court labels and slot grid. Slot taps go through SlotClickListener, which keeps
 * selectedItems, summaryItems, the per-court and per-hour counters and the submit text in step.
 * Each successful booking reply is followed by requestDueCount, whose reply sets hasUnpaidOrder;
 * while that flag is set, a slot tap only opens the unpaid-order dialog. Broadcast receivers and
 * onActivityResult clear the picks and reload after login, payment or order creation.
 */
package com.talrolio.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.BookBean;
import com.talrolio.data.CountResponse;
import com.talrolio.data.CourseBean;
import com.talrolio.data.GetBookingCourseTypeData;
import com.talrolio.data.GetBookingDateResponse;
import com.talrolio.data.GetOrderDueCountResponse;
import com.talrolio.data.GroupBean;
import com.talrolio.data.HourBean;
import com.talrolio.data.OrderItemBean;
import com.talrolio.data.OrderTextViewCount;
import com.talrolio.data.SimpleOrderItem;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.talrolio.widget.UnpaidOrderDialog;
import com.welsanor.widget.CustomScrollView;
import com.welsanor.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.BaseResponse;
import network.RequestParams;
import common.DateUtil;
import common.ToastUtil;

/** 体育场馆下单界面 */

@SuppressLint("NewApi")
public class SelectOrderActivity extends BaseActivity implements View.OnClickListener {

	ImageView backButton;
	// 取消订单提示弹出框
	UnpaidOrderDialog unpaidDialog;
	// 跳转到登录页面的提示
	com.talrolio.widget.TipDialog orderDialog;
	LinearLayout detailLayout, dialogLayout, selectedLayout, labelLayout, submitLayout;
	private LinearLayout placeNumLayout, timeLayout;
	private LinearLayout dataLayout;
	RelativeLayout screenLayout, commitLayout;
	private RelativeLayout reloadLayout;
	ScrollView timeScroll;
	ProgressDialog progressDialog;
	private Animation reloadAnimation;
	HorizontalScrollView selectedScroll;
	TextView backText, orderText, orderCountText;
	private TextView promoteText;
	LoadingView loadingView;
	// 选中信息显示
	TextView countText;
	private ImageView reloadButton;
	private CustomScrollView detailScroll, orderScroll;
	CustomScrollView placeScroll;
	// 日期选中
	int selectedDayIndex = -1;
	/**
	 * One entry per picked slot. X is the court index into courses, Y the hour index into that
	 * court's hour list, and Z is selectedDayIndex at the time of the pick. New picks are accepted
	 * only while it holds at most three entries, so a single pick can still bring it to four.
	 */
	ArrayList<OrderItemBean> selectedItems = new ArrayList<OrderItemBean>();

	/**
	 * Parallel lists, one entry per date tab in tab order, cleared and refilled by buildDateTabs
	 * and read by selectDate to recolour the tabs.
	 */
	private List<RelativeLayout> dateLayouts = new ArrayList<RelativeLayout>();
	private List<TextView> dateWeekTexts = new ArrayList<TextView>();
	private List<TextView> dateDayTexts = new ArrayList<TextView>();

	/**
	 * Overwritten from the intent extra and again from every successful booking reply. Only the
	 * value "11" lets updateCourseTypeTitle show the court-type picker.
	 */
	private String categoryId = "1";
	float totalPrice = 0f;
	String businessId = "0";
	String promoteMessage = "";
	String tempText = "";
	/**
	 * Set in onResume. columnWidth and cellHeight derive from it: a 1080 px screen gives
	 * columnWidth 1080*2/13 = 166 and cellHeight 166*3/5 = 99.
	 */
	int screenWidth = 0;
	List<GetBookingCourseTypeData> courseTypes = new ArrayList<GetBookingCourseTypeData>();
	/**
	 * Reset to the first course type's value whenever buildCourseTypeDialog runs. The request
	 * itself sends bookType.
	 */
	int courseType = 0;
	int selectedTypeIndex = 0;
	private List<View> dialogItems = new ArrayList<View>();
	private List<TextView> dialogTexts = new ArrayList<TextView>();
	/**
	 * Sent as the "type" parameter of get_booking_date. CourseTypeClickListener sets it from the
	 * tapped course type.
	 */
	int bookType = 0;
	// 登录用户的id
	String userId = "";
	public static boolean sRunning = false;
	String lastOrderId = "";
	Thread loadThread = null;
	private long lastClickTime = 0l;
	/**
	 * Vertical column containers, one per court. They are kept across rebuilds so buildSlotGrid
	 * can reuse them by position.
	 */
	List<LinearLayout> columnLayouts = new ArrayList<LinearLayout>();
	/**
	 * Flat list of slot cells, court-major: cell index = court * hourCount + hour. With 14 hours,
	 * court 2 at hour 3 is cell 31. The click handler, the payment receivers and onActivityResult
	 * all rely on this formula.
	 */
	List<TextView> slotViews = new ArrayList<TextView>();
	/**
	 * One counter per court label. A count above zero keeps that label highlighted.
	 */
	List<OrderTextViewCount> placeCounts = new ArrayList<OrderTextViewCount>();
	/**
	 * hourCount + 1 boundary labels. A slot at hour index h adds to label h (its start) and to
	 * label h+1 (its end), so every slot needs a following label.
	 */
	List<OrderTextViewCount> timeCounts = new ArrayList<OrderTextViewCount>();
	List<TextView> hourViews = new ArrayList<TextView>();
	/**
	 * Clock hour of the first entry of court 0, parsed in buildTimeLabels. Adding an hour index to
	 * it gives the clock hour shown on summary cards.
	 */
	int firstHour;
	int columnWidth = 0;
	int cellHeight = 0;
	private int hourCount = 0;
	private int courseCount = 0;
	/**
	 * False until the first showCourses. After that, buildSlotGrid reuses cells and columns from
	 * earlier builds instead of creating all new ones.
	 */
	private boolean viewsCreated = false;
	// 取消订单接口返回的单独封装实体对象
	BaseResponse cancelResponse;
	CountResponse countResponse;
	/**
	 * Business id of the unpaid order from the last due-count reply, or empty when there is none.
	 * Compared with businessId to decide whether cancelling or paying that order should reload
	 * this grid.
	 */
	String unpaidBusinessId = "";
	List<CourseBean> courses = new ArrayList<CourseBean>();
	/**
	 * Court lists per date, keyed by the same "yyyy-MM-dd" strings used for bookDate and
	 * dateStrings. dateLoaded marks which keys are filled, and onCourseTypeSelected clears both.
	 */
	HashMap<String, List<CourseBean>> coursesByDate = new HashMap<String, List<CourseBean>>();
	List<Long> dates = new ArrayList<Long>();
	List<String> dateStrings = new ArrayList<String>();
	HashMap<String, Boolean> dateLoaded = new HashMap<String, Boolean>();
	TextView titleText;
	TextView titleText2;
	/**
	 * Date sent as book_date, in "yyyy-MM-dd" form. It starts from the intent and changes with tab
	 * taps, a type change, or a cancelled order's goods date.
	 */
	String bookDate = "";
	GetBookingDateResponse bookingDateResponse;
	BookBean bookBean;
	/**
	 * book_date of the latest successful booking reply. The date tab whose millis equal it is
	 * drawn green in buildDateTabs.
	 */
	long todayMillis = 0;
	/**
	 * True while the court-type overlay is open. TitleClickListener sets it; it is cleared only
	 * when the hide animation ends.
	 */
	boolean dialogShown = false;
	// 是月卡用户标识
	boolean isCardUser = false;
	private Animation scaleAnimation = null;
	private Animation alphaAnimation = null;
	long selectedDate = 0;
	/**
	 * Cards in the selection strip. A pack uses its group id as id; a single slot uses the court
	 * index, a dash, and court index plus hour index.
	 */
	ArrayList<SimpleOrderItem> summaryItems = new ArrayList<SimpleOrderItem>();
	/**
	 * Tags returned by requestDate. requestSuccese compares the reply tag against each of them to
	 * choose a handler.
	 */
	private String dueCountRequestId = "";
	private String bookingRequestId = "";
	private String cancelRequestId = "";
	/**
	 * While false, buildDateTabs chooses selectedDayIndex by matching bookDate against the tab
	 * dates.
	 */
	private boolean dayPreselected = false;
	String tempDate = "";
	/**
	 * Set from the due-count and cancel replies. While true, any slot tap only shows unpaidDialog.
	 */
	private boolean hasUnpaidOrder = false;
	LoginReceiver loginReceiver = null;
	PaySuccessReceiver paySuccessReceiver = null;
	InsertOrderReceiver insertOrderReceiver = null;
	LayoutInflater inflater;

	/**
	 * 场次格子点击：选中或取消场次（含打包时段）
	 */
	class SlotClickListener implements View.OnClickListener {
		/**
		 * dayIndex is the position in courses, i.e. the grid column built by buildSlotGrid, not a
		 * date tab. hourIndex is the position in that court's hour list.
		 */
		int dayIndex;
		int hourIndex;

		SlotClickListener(int dayIndex, int hourIndex) {
			this.dayIndex = dayIndex;
			this.hourIndex = hourIndex;
		}

		/**
		 * Toggles a free slot. If the slot's goods id appears in one of the court's groups, every
		 * free hour in that group's goods_ids is toggled together as a pack with one summary card;
		 * otherwise only the tapped cell toggles.
		 */
		@Override
		public void onClick(View v) {
			// An unpaid order blocks all picking; the dialog offers to cancel or pay it first.
			if (hasUnpaidOrder) {
				unpaidDialog.show();
				return;
			}
			String status = courses.get(dayIndex).getHour_list()
					.get(hourIndex).getStatus();
			String goods_id = courses.get(dayIndex).getHour_list()
					.get(hourIndex).getGoods_id();
			List<GroupBean> group_list = courses.get(dayIndex).getGroup_list();
			// Only status "0" is free. Null or any other value, including the "" set after an
			// order, falls to the sold toast.
			if (status != null && status.equals("0")) {
				// Already picked, so this branch releases the slot or its whole pack.
				if (courses.get(dayIndex).getHour_list().get(hourIndex)
						.isSelect()) {
					// The court counter drops by one per tap, whether one slot or a whole pack is
					// released.
					changePlaceCount(dayIndex, -1);
					boolean isOk = false;
					// Wrapping both sides in commas makes the match whole-id only. Goods id "4"
					// matches ",3,4,5," but goods id "1" does not match ",11,12,".
					for (int i = 0; i < group_list.size(); i++) {
						String goids = group_list.get(i).getGoods_ids();
						if (("," + goids + ",").contains("," + goods_id + ",")) {
							String group_id = group_list.get(i).getGroup_id();
							isOk = true;
							List<Integer> listCount = new ArrayList<Integer>();
							// Only a list containing a comma is expanded into hours. A one-id
							// group releases no cells here but still adjusts the time counters and
							// removes its card.
							if (goids.contains(",")) {
								String[] tmp = goids.split(",");
								for (int j = 0; j < tmp.length; j++) {
									// For every id in the pack, scan all hours of this court. Each
									// free hour carrying that id turns green, leaves
									// selectedItems, and its index is collected for the time
									// counters.
									for (int k = 0; k < courses.get(dayIndex)
											.getHour_list().size(); k++) {
										String goodsId = courses.get(dayIndex)
												.getHour_list().get(k)
												.getGoods_id();
										String st1 = courses.get(dayIndex)
												.getHour_list().get(k)
												.getStatus();
										if (tmp[j].equals(goodsId)
												&& st1.equals("0")) {
											int index = dayIndex * hourCount
													+ k;
											slotViews
													.get(index)
													.setBackgroundResource(
															R.drawable.btn_green_select_place_corner);
											removeSelectedItem(dayIndex, k,
													selectedDayIndex);
											listCount.add(k);
											courses.get(dayIndex).getHour_list()
													.get(k).setSelect(false);
										}
									}
								}
							}
							// Lowers the label of the tapped hour, each collected hour, and the
							// label after the last collected hour.
							changeTimeCountGroup(hourIndex, listCount, -1);
							// The pack's card is found by its group id.
							if (summaryItems.size() > 0) {
								for (int m = 0; m < summaryItems.size(); m++) {
									if (summaryItems.get(m).getId()
											.equals(group_id)) {
										summaryItems.remove(m);
									}
								}
							}
							showSummary(summaryItems);

						}
					}
					// No group matched, so only the tapped cell is released.
					if (!isOk) {
						v.setBackgroundResource(R.drawable.btn_green_select_place_corner);
						removeSelectedItem(dayIndex, hourIndex, selectedDayIndex);
						changeTimeCount(hourIndex, -1);
						courses.get(dayIndex).getHour_list().get(hourIndex)
								.setSelect(false);
						// Rebuilds the card id exactly as the add path does: court 1 and hour 2
						// give "1-3".
						int stringId = dayIndex + hourIndex;
						String id = dayIndex + "-" + stringId;
						if (summaryItems.size() > 0) {
							for (int k = 0; k < summaryItems.size(); k++) {
								if (summaryItems.get(k).getId().equals(id)) {
									summaryItems.remove(k);
								}
							}
						}
						showSummary(summaryItems);
					}
				} else {
					// Limit on picks taken so far; the check happens before a pack adds its hours,
					// so a pack can push the list past four.
					if (selectedItems.size() <= 3) {
						changePlaceCount(dayIndex, 1);
						boolean isOk = false;
						// Same whole-id match as the release path, but each free hour of the pack
						// turns blue and is added through addGroupItem.
						for (int i = 0; i < group_list.size(); i++) {
							String goids = group_list.get(i).getGoods_ids();
							if (("," + goids + ",").contains("," + goods_id + ",")) {
								isOk = true;
								String group_id = group_list.get(i)
										.getGroup_id();
								List<Integer> listCount = new ArrayList<Integer>();
								if (goids.contains(",")) {
									String[] tmp = goids.split(",");
									for (int j = 0; j < tmp.length; j++) {
										for (int k = 0; k < courses.get(dayIndex)
												.getHour_list().size(); k++) {
											String goodsId = courses
													.get(dayIndex)
													.getHour_list().get(k)
													.getGoods_id();
											String st1 = courses.get(dayIndex)
													.getHour_list().get(k)
													.getStatus();
											if (tmp[j].equals(goodsId)
													&& st1.equals("0")) {
												int index = dayIndex
														* hourCount + k;
												slotViews
														.get(index)
														.setBackgroundResource(
																R.drawable.btn_blue_select_place_corner);
												addGroupItem(dayIndex, k,
														selectedDayIndex, goids);
												listCount.add(k);
												courses.get(dayIndex)
														.getHour_list().get(k)
														.setSelect(true);
											}
										}
									}
								}
								// Raises the labels of the tapped hour, each collected hour, and
								// the hour after the last one.
								changeTimeCountGroup(hourIndex, listCount, 1);
								// The card text shows the court number plus a pack label. Start
								// and end come from the first and last collected hours in
								// goods_ids order. With firstHour 8 and collected [2,3,4], the
								// card reads 10 to 13.
								SimpleOrderItem item = new SimpleOrderItem();

								item.setId(group_id);
								int num = dayIndex + 1;

								item.setText1(num + "号场打包时段");

								if (listCount.size() > 0) {
									int i_s = firstHour
											+ listCount.get(0);
									int i_e = firstHour
											+ listCount.get(listCount.size() - 1)
											+ 1;
									item.setText2(i_s + "");
									item.setText3(i_e + "");
								} else {
									item.setText2("");
									item.setText3("");
								}
								summaryItems.add(item);
								showSummary(summaryItems);
							}
						}
						// Plain single-slot pick.
						if (!isOk) {
							addSelectedItem(dayIndex, hourIndex, selectedDayIndex);
							changeTimeCount(hourIndex, 1);
							v.setBackgroundResource(R.drawable.btn_blue_select_place_corner);
							courses.get(dayIndex).getHour_list().get(hourIndex)
									.setSelect(true);
							SimpleOrderItem item = new SimpleOrderItem();
							// Card id is the court index, a dash, and court plus hour index; court
							// 1 and hour 2 give "1-3".
							int i = dayIndex + hourIndex;
							String text = dayIndex + "-" + i;
							item.setId(text);

							int num = dayIndex + 1;
							item.setText1(num + "号场");

							// With firstHour 8 and hourIndex 5, the card shows 13 to 14.
							int i_s = firstHour + hourIndex;
							int i_e = firstHour + hourIndex + 1;
							item.setText2(i_s + "");
							item.setText3(i_e + "");

							summaryItems.add(item);
							showSummary(summaryItems);
						}
					} else {
						Toast.makeText(SelectOrderActivity.this,
								"你选择的场次数太多啦，请分两次下单结算哦。", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Toast.makeText(SelectOrderActivity.this, "该场地已出售",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_select_order;
	}

	/**
	 * Creates the three receivers and the inflater before initData registers them. Only
	 * orderScroll takes gestures: the time column swallows touches, the court header has touch
	 * disabled, and both follow orderScroll through OrderScrollViewListener.
	 */
	@Override
	protected void findView() {

		loginReceiver = new LoginReceiver();
		paySuccessReceiver = new PaySuccessReceiver();
		insertOrderReceiver = new InsertOrderReceiver();
		inflater = getLayoutInflater();
		// 统计事件
		com.talrolio.util.EventTracker.onEvent(this, "show_venue_price");
		selectedScroll = (HorizontalScrollView) getViewById(R.id.hsv_selected);
		detailScroll = (CustomScrollView) getViewById(R.id.sv_xq);
		placeScroll = (CustomScrollView) getViewById(R.id.csv_place_num);
		timeScroll = (ScrollView) getViewById(R.id.csv_time);
		timeScroll.setOnTouchListener(new TimeScrollTouchListener(this));
		orderScroll = (CustomScrollView) getViewById(R.id.sv_order);
		detailLayout = (LinearLayout) getViewById(R.id.ll_xq);
		countText = (TextView) getViewById(R.id.tv_count);
		placeScroll.setTouchEnable(false);
		promoteText = (TextView) getViewById(R.id.promote_message);
		placeNumLayout = (LinearLayout) getViewById(R.id.llt_place_num);
		timeLayout = (LinearLayout) getViewById(R.id.llt_time);
		dataLayout = (LinearLayout) getViewById(R.id.llt_data);
		loadingView = (LoadingView) getViewById(R.id.inorder_loading);
		dialogLayout = (LinearLayout) getViewById(R.id.llt_dialog);
		backButton = (ImageView) getViewById(R.id.back_50off);
		screenLayout = (RelativeLayout) getViewById(R.id.screen_layout);
		titleText2 = (TextView) getViewById(R.id.title_text2);
		titleText = (TextView) getViewById(R.id.title_text);
		backText = (TextView) getViewById(R.id.tv_back);
		orderText = (TextView) getViewById(R.id.tv_order);
		commitLayout = (RelativeLayout) getViewById(R.id.rlt_commit);
		reloadLayout = (RelativeLayout) getViewById(R.id.reflash_layout);
		reloadButton = (ImageView) getViewById(R.id.reflash_btn);
		orderCountText = (TextView) getViewById(R.id.tv_order_count);
		selectedLayout = (LinearLayout) getViewById(R.id.llt_selected);
		labelLayout = (LinearLayout) getViewById(R.id.llt_label);
		submitLayout = (LinearLayout) getViewById(R.id.llt_sumit);
	}

	/**
	 * Hides the grid until data arrives, reads the venue, category and date extras, and sends the
	 * first booking request. The receivers for "isLogin", "PaySuccess" and "InsertOrder"
	 * registered here are unregistered in onDestroy.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentVisible(false);// 设置下层界面的可见性
		businessId = getIntent().getStringExtra("business_id");
		categoryId = getIntent().getStringExtra("category_id");
		bookDate = getIntent().getStringExtra("book_date");
		userId = AppUtils.getUserId(this);
		requestBookingDate();
		submitLayout.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		setListeners();
		IntentFilter filter = new IntentFilter("isLogin");
		registerReceiver(loginReceiver, filter);
		IntentFilter filter2 = new IntentFilter("PaySuccess");
		registerReceiver(paySuccessReceiver, filter2);
		IntentFilter filter3 = new IntentFilter("InsertOrder");
		registerReceiver(insertOrderReceiver, filter3);
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		// Creates unpaidDialog and orderDialog here; slot taps, due-count replies and
		// UnpaidOrderClickListener use them afterwards. All four orderScroll callbacks end in the
		// same follow step.
		titleText.setOnClickListener(new TitleClickListener(this));
		backButton.setOnClickListener(new ScreenBackClickListener(this));
		orderText.setOnClickListener(new UnpaidOrderClickListener(this));
		backText.setOnClickListener(new BackTextClickListener(this));
		//滚动监听
		orderScroll.setAbortAnimationListner(new OrderScrollAbortListener(this));
		orderScroll.setScrollListener(new OrderScrollListener(this));
		orderScroll.setFlingListener(new OrderScrollFlingListener(this));
		orderScroll.setScrollViewListener(new OrderScrollViewListener(this));
		unpaidDialog = new UnpaidOrderDialog(this);
		unpaidDialog.setCancelListener(new UnpaidCancelListener(this));
		unpaidDialog.setPayListener(new UnpaidPayListener(this));
		orderDialog = new com.talrolio.widget.TipDialog(this);
		orderDialog.setLoginListener(new LoginTipListener(this));
	}

	/**
	 * Rebuilds one tab per date in dates and the matching week, day and date-string lists. Each
	 * tab is 15/64 by 9/64 of the screen width; on 1080 px that is 253 by 151.
	 */
	private void buildDateTabs() {
		detailLayout.removeAllViews();
		dateLayouts.clear();
		dateWeekTexts.clear();
		dateDayTexts.clear();
		dateStrings.clear();
		for (int i = 0; i < dates.size(); i++) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.order_detail_item, null);
			layout.setPadding(10, 0, 10, 0);
			TextView week = (TextView) layout.findViewById(R.id.tv_xq);
			TextView day = (TextView) layout.findViewById(R.id.tv_date);
			// The first tab always shows the fixed today label instead of a weekday.
			if(i == 0){
				week.setText("今天");
			}else{
				week.setText(DateUtil.getWeekDay(dates.get(i)));
			}
			day.setText(DateUtil.format(dates.get(i), "M月dd日"));
			// Only the tab whose millis equal todayMillis starts green; the rest start gray.
			if (dates.get(i) == todayMillis) {
				layout.setBackgroundResource(R.drawable.selector_order_title_green_bg);
				week.setTextColor(getResources()
						.getColor(R.color.green_week));
				day.setTextColor(getResources().getColor(R.color.green_week));
			} else {
				layout.setBackgroundResource(R.drawable.selector_order_title_gray_bg);
				week.setTextColor(getResources()
						.getColor(R.color.color_63));
				day.setTextColor(getResources().getColor(R.color.color_93));
			}
			dateWeekTexts.add(week);
			dateDayTexts.add(day);
			// The same format as the coursesByDate keys, so selectDate can use it directly as a
			// cache key and as book_date.
			String strDate = DateUtil.format(dates.get(i), "yyyy-MM-dd");
			dateStrings.add(strDate);
			layout.setOnClickListener(new DateItemClickListener(this, i));
			layout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth * 15 / 64,
					screenWidth * 9 / 64));
			detailLayout.addView(layout);
			dateLayouts.add(layout);
		}
		// When no date equals bookDate, selectedDayIndex keeps its previous value.
		if (!dayPreselected) {
			for (int i = 0; i < dates.size(); i++) {
				if (bookDate.equals(DateUtil.format(dates.get(i),
						"yyyy-MM-dd"))) {
					selectedDayIndex = i;
				}
			}
		}
		// Tabs past the fourth are scrolled into view by three column widths.
		if (selectedDayIndex > 3) {
			detailScroll.setScrollX(columnWidth * 3);
		}
	}

	/**
	 * Recolours the tabs so only the chosen one is green, then shows that date. A cached date is
	 * shown at once with all picks cleared; an uncached one goes to the server.
	 */
	void selectDate() {
		for (int i = 0; i < dateLayouts.size(); i++) {
			if (i == selectedDayIndex) {
				dateLayouts.get(i).setBackgroundResource(
						R.drawable.selector_order_title_green_bg);
				dateWeekTexts.get(i).setTextColor(
						getResources().getColor(R.color.green_week));
				dateDayTexts.get(i).setTextColor(
						getResources().getColor(R.color.green_week));
			} else {
				dateLayouts.get(i).setBackgroundResource(
						R.drawable.selector_order_title_gray_bg);
				dateWeekTexts.get(i).setTextColor(
						getResources().getColor(R.color.color_63));
				dateDayTexts.get(i).setTextColor(
						getResources().getColor(R.color.color_93));
			}
		}
		bookDate = dateStrings.get(selectedDayIndex);
		selectedDate = dates.get(selectedDayIndex);
		// The cache path clears the picks itself, because no booking reply will arrive to do it.
		if (isDateLoaded(bookDate)) {
			courses.clear();
			courses.addAll(coursesByDate.get(bookDate));
			selectedItems.clear();
			summaryItems.clear();
			showSummary(summaryItems);
			totalPrice = 0;
			countText.setText("选择场地");
			showCourses();
		} else {
			requestBookingDate();
		}
	}

	/**
	 * Reads the hour count from court 0 only, and slotViews indexing relies on every court having
	 * that many hours. The labels and grid are then rebuilt in place.
	 */
	private void showCourses() {
		courseCount = courses.size();
		hourCount = courses.get(0).getHour_list().size();
		if (courseCount == 0) {
			return;
		}
		// The promotion text is shown only when a message exists and the user is not a card user.
		if (!promoteMessage.equals("") && !isCardUser) {
			promoteText.setText(promoteMessage);
		} else {
			promoteText.setVisibility(View.GONE);
		}
		buildTimeLabels();
		buildPlaceLabels();
		buildSlotGrid();
		if (!viewsCreated) {
			viewsCreated = true;
		}
	}

	/**
	 * Builds hourCount + 1 boundary labels. Each of the first labels shows its hour's start, and
	 * the extra last one shows the last hour plus one, wrapped past 24. Hours 8 to 21 give "8:00-"
	 * to "21:00-" and then "22:00-"; a last hour of 23 gives "0:00-".
	 */
	private void buildTimeLabels() {
		timeLayout.removeAllViews();
		timeCounts.clear();
		int count = courses.get(0).getHour_list().size() + 1;
		// getHour is parsed as an integer here, so a non-numeric hour throws before any label is
		// built.
		firstHour = Integer.valueOf(courses.get(0).getHour_list().get(0).getHour());
		for (int i = 0; i < count; i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.business_order_time_item, null);
			TextView textView = (TextView) layout.findViewById(R.id.tv_price2);
			if (i < count - 1) {
				String startHour = new StringBuilder(String.valueOf(courses.get(0).getHour_list().get(i).getHour())).append(":00-").toString();
				textView.setText(startHour);
			} else {
				int lastHour = Integer.valueOf(courses.get(0).getHour_list().get(i - 1).getHour()).intValue() + 1;
				if (lastHour >= 24) {
					lastHour -= 24;
				}
				String lastHourStr = new StringBuilder(String.valueOf(lastHour)).toString();
				String endHour = new StringBuilder(String.valueOf(lastHourStr)).append(":00-").toString();
				textView.setText(endHour);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					columnWidth, cellHeight);
			params.setMargins(0, 0, 0, 5);
			textView.setLayoutParams(params);
			timeLayout.addView(layout);
			// Every rebuild starts every boundary counter at zero.
			OrderTextViewCount item = new OrderTextViewCount();
			item.setView(textView);
			item.setCount(0);
			timeCounts.add(item);
		}
	}

	/**
	 * One label per court, 1-based loop over the 0-based courses list; each gets a counter
	 * starting at zero.
	 */
	private void buildPlaceLabels() {
		placeNumLayout.removeAllViews();
		placeCounts.clear();
		for (int i = 1; i <= courses.size(); i++) {
			TextView textView = (TextView) LayoutInflater.from(this).inflate(
					R.layout.business_order_place_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 5, 0);
			textView.setLayoutParams(params);
			textView.setText(courses.get(i - 1).getCourse_name());
			textView.setTextColor(getResources().getColor(R.color.color_63));
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			placeNumLayout.addView(textView);
			OrderTextViewCount item = new OrderTextViewCount();
			item.setView(textView);
			item.setCount(0);
			placeCounts.add(item);
		}
	}

	/**
	 * Every column's children are detached first, and the grid container is emptied. Android
	 * refuses to add a view that still has a parent, so reused cells and columns must be free
	 * before they are added again.
	 */
	private void buildSlotGrid() {
		for (int i = 0; i < columnLayouts.size(); i++) {
			columnLayouts.get(i).removeAllViews();
		}
		dataLayout.removeAllViews();
		for (int i = 0; i < courses.size(); i++) {
			LinearLayout layout;
			if (viewsCreated) {
				// Existing columns are reused by position when there are enough; otherwise fresh
				// columns are created and also appended to columnLayouts.
				if (courseCount <= columnLayouts.size()) {
					layout = columnLayouts.get(i);
				} else {
					layout = newColumnLayout();
				}
			} else {
				layout = newColumnLayout();
			}
			for (int j = 0; j < hourCount; j++) {
				TextView textView;
				// Flat cell index, court-major: with 14 hours, court 2 and hour 3 give 31.
				int which = hourCount * i + j;
				if (viewsCreated) {
					if (which < slotViews.size()) {
						textView = slotViews.get(which);
					} else {
						textView = newSlotView();
					}
				} else {
					textView = newSlotView();
				}
				String status = courses.get(i).getHour_list().get(j)
						.getStatus();
				// Free cells are green and show the price, except to card users, who see no price.
				// Every other status is gray and blank.
				if (status != null && status.equals("0")) {
					textView.setBackgroundResource(R.drawable.btn_green_select_place_corner);
					if (!isCardUser) {
						textView.setText("￥"
								+ PriceFormatter.format(courses.get(i).getHour_list()
										.get(j).getPrice()));
					} else {
						textView.setText("");
					}
				} else {
					textView.setBackgroundResource(R.drawable.btn_gray_select_place_corner);
					textView.setText("");
				}
				// A fresh listener is set on every rebuild, so reused cells point at the current
				// court and hour.
				textView.setOnClickListener(new SlotClickListener(i, j));
				// Only cells created in this pass are appended to slotViews; reused ones are
				// already in it.
				if (viewsCreated) {
					if (which < slotViews.size()) {
						layout.addView(textView);
					} else {
						layout.addView(textView);
						slotViews.add(textView);
					}
				} else {
					layout.addView(textView);
					slotViews.add(textView);
				}
			}
			// A failure adding a column shows an error toast, and the loop goes on with the
			// remaining columns.
			try {
				dataLayout.addView(layout);
			} catch (Exception e) {
				ToastUtil.show(this, "数据出错！麻烦亲向示例应用客服反映情况，我们将及时处理！");
			}
		}
	}

	/**
	 * Every column made here is recorded in columnLayouts for later reuse.
	 */
	private LinearLayout newColumnLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 5, 0);
		layout.setLayoutParams(params);
		columnLayouts.add(layout);
		return layout;
	}

	/**
	 * Gives the cell the column width and cell height computed in onResume. The caller decides
	 * whether to record it in slotViews.
	 */
	private TextView newSlotView() {
		TextView slot = (TextView) LayoutInflater.from(this).inflate(
				R.layout.business_order_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				columnWidth, cellHeight);
		params.setMargins(0, 5, 0, 0);
		slot.setLayoutParams(params);
		return slot;
	}

	/**
	 * A positive step adds to the count and highlights the label. Any other step adds itself and
	 * greys the label only once the count reaches zero or below. Two picks in a court give 2;
	 * releasing one leaves 1, still highlighted.
	 */
	private void changePlaceCount(int index, int userIntValue) {
		if (userIntValue > 0) {
			int count = placeCounts.get(index).getCount();
			placeCounts.get(index).setCount(count + userIntValue);
			placeCounts.get(index).getView()
					.setTextColor(getResources().getColor(R.color.title_color));
		} else {
			int count = placeCounts.get(index).getCount();
			int sum = count + userIntValue;
			placeCounts.get(index).setCount(sum);
			if (sum <= 0) {
				placeCounts
						.get(index)
						.getView()
						.setTextColor(
								getResources().getColor(R.color.color_63));
			}
		}
	}

	/**
	 * A single slot at hour h moves both label h and label h+1 by the same step. Each label greys
	 * on its own when it falls to zero or below.
	 */
	private void changeTimeCount(int index, int userIntValue) {
		if (userIntValue > 0) {
			int count = timeCounts.get(index).getCount();
			int count2 = timeCounts.get(index + 1).getCount();
			timeCounts.get(index).setCount(count + userIntValue);
			timeCounts.get(index + 1).setCount(count2 + userIntValue);
			timeCounts.get(index).getView()
					.setTextColor(getResources().getColor(R.color.title_color));
			timeCounts
					.get(index + 1)
					.getView()
					.setTextColor(getResources().getColor(R.color.title_color));
		} else {
			int count = timeCounts.get(index).getCount();
			int count2 = timeCounts.get(index + 1).getCount();
			int sum = count + userIntValue;
			int sum2 = count2 + userIntValue;
			timeCounts.get(index).setCount(sum);
			timeCounts.get(index + 1).setCount(sum2);
			if (sum <= 0) {
				timeCounts
						.get(index)
						.getView()
						.setTextColor(
								getResources().getColor(R.color.color_63));
			}
			if (sum2 <= 0) {
				timeCounts
						.get(index + 1)
						.getView()
						.setTextColor(
								getResources().getColor(R.color.color_63));
			}
		}
	}

	/**
	 * A pack moves the tapped hour's label, each listed hour other than the tapped one, and the
	 * label after the last listed hour, each by one step. A tap at 2 with list [2,3,4] moves
	 * labels 2, 3, 4 and 5. An empty list moves labels index and index+1.
	 */
	private void changeTimeCountGroup(int index, List<Integer> dataList,
			int userIntValue) {
		if (userIntValue > 0) {
			int count = timeCounts.get(index).getCount();
			timeCounts.get(index).setCount(count + userIntValue);
			timeCounts.get(index)
					.getView()
					.setTextColor(getResources().getColor(R.color.title_color));
			for (int j = 0; j < dataList.size(); j++) {
				// The Integer is unboxed here, so this is a value comparison, not a reference one.
				if (dataList.get(j) != index) {
					int count2 = timeCounts.get(dataList.get(j)).getCount();
					timeCounts.get(dataList.get(j)).setCount(
							count2 + userIntValue);
					timeCounts
							.get(dataList.get(j))
							.getView()
							.setTextColor(
									getResources().getColor(R.color.title_color));
				}
			}
			int i = dataList.size();
			int last = i - 1;
			if (last < 0) {
				last = 0;
			}
			// The closing label for the pack is the last listed hour plus one, or the clicked
			// hour plus one when no hour is listed.
			int x = (dataList.isEmpty() ? index : dataList.get(last)) + 1;
			int count2 = timeCounts.get(x).getCount();
			timeCounts.get(x).setCount(count2 + userIntValue);
			timeCounts
					.get(x)
					.getView()
					.setTextColor(getResources().getColor(R.color.title_color));
		} else {
			int count = timeCounts.get(index).getCount();
			int sum = count + userIntValue;
			timeCounts.get(index).setCount(sum);
			if (sum <= 0) {
				timeCounts
						.get(index)
						.getView()
						.setTextColor(
								getResources().getColor(R.color.color_63));
			}
			for (int j = 0; j < dataList.size(); j++) {
				if (dataList.get(j) != index) {
					int count2 = timeCounts.get(dataList.get(j)).getCount();
					int sum2 = count2 + userIntValue;
					timeCounts.get(dataList.get(j)).setCount(sum2);
					if (sum2 <= 0) {
						timeCounts
								.get(dataList.get(j))
								.getView()
								.setTextColor(
										getResources().getColor(R.color.color_63));
					}
				}
			}

			int i = dataList.size();
			int last = i - 1;
			if (last < 0) {
				last = 0;
			}
			int x = (dataList.isEmpty() ? index : dataList.get(last)) + 1;
			int count2 = timeCounts.get(x).getCount();
			int sum2 = count2 + userIntValue;
			timeCounts.get(x).setCount(sum2);
			if (sum2 <= 0) {
				timeCounts
						.get(x)
						.getView()
						.setTextColor(
								getResources().getColor(R.color.color_63));
			}
		}
	}

	/**
	 * Appends the pick with Z taken from selectedDayIndex, then re-sums totalPrice over all picks
	 * from the prices in courses. Card users see the confirm text; others see the formatted total
	 * with the submit text; a zero total restores the select prompt.
	 */
	private void addSelectedItem(int x, int y, int z) {
		OrderItemBean item = new OrderItemBean();
		item.setX(x);
		item.setY(y);
		item.setZ(selectedDayIndex);
		selectedItems.add(item);
		totalPrice = 0f;
		for (int i = 0; i < selectedItems.size(); i++) {
			totalPrice += courses.get(selectedItems.get(i).getX())
					.getHour_list().get(selectedItems.get(i).getY()).getPrice();
		}
		if (totalPrice > 0) {
			if (isCardUser) {
				countText.setText("确定");
			} else {
				countText.setText(com.talrolio.util.PriceFormatter
						.format(totalPrice) + "元 提交订单");
			}
		} else {
			countText.setText("选择场地");
		}
	}

	/**
	 * Adds the pack hour unless an entry with the same court and hour is already present, so
	 * re-adding an hour does not count it twice. It then re-sums totalPrice the same way
	 * addSelectedItem does.
	 */
	private void addGroupItem(int dayIndex, int hourIndex, int z, String ids) {
		OrderItemBean item = new OrderItemBean();
		item.setX(dayIndex);
		item.setY(hourIndex);
		item.setZ(selectedDayIndex);
		item.setGroup(ids);
		totalPrice = 0f;
		if (selectedItems.size() > 0) {
			boolean isOk = false;
			for (int i = 0; i < selectedItems.size(); i++) {
				if ((dayIndex == selectedItems.get(i).getX())
						&& (hourIndex == selectedItems.get(i).getY())) {
					isOk = true;
				}
			}
			if (!isOk) {
				selectedItems.add(item);
			}
		} else {
			selectedItems.add(item);
		}
		for (int i = 0; i < selectedItems.size(); i++) {
			totalPrice += courses.get(selectedItems.get(i).getX())
					.getHour_list().get(selectedItems.get(i).getY()).getPrice();
		}
		if (totalPrice > 0) {
			if (isCardUser) {
				countText.setText("确定");
			} else {
				countText.setText(com.talrolio.util.PriceFormatter
						.format(totalPrice) + "元 提交订单");
			}
		} else {
			countText.setText("选择场地");
		}
	}

	/**
	 * Drops entries matching court, hour and date index, then re-sums the rest for the button text
	 * only; totalPrice is not changed here.
	 */
	private void removeSelectedItem(int x, int y, int z) {
		for (int i = 0; i < selectedItems.size(); i++) {
			OrderItemBean tmp = selectedItems.get(i);
			if (tmp.getX() == x && tmp.getY() == y && tmp.getZ() == z) {
				selectedItems.remove(i);
			}
		}
		float price = 0f;
		for (int i = 0; i < selectedItems.size(); i++) {
			price += courses.get(selectedItems.get(i).getX()).getHour_list()
					.get(selectedItems.get(i).getY()).getPrice();
		}
		if (price > 0) {
			if (isCardUser) {
				countText.setText("确定");
			} else {
				countText.setText(com.talrolio.util.PriceFormatter
						.format(price) + "元 提交订单");
			}
		} else {
			countText.setText("选择场地");
		}
	}

	/**
	 * Redraws every card from the list. Each card shows "start:00-end:00" and the court text, and
	 * is 11/50 of the screen wide (237 px on 1080). An empty list hides the strip and shows the
	 * hint label instead.
	 */
	private void showSummary(List<SimpleOrderItem> summaryItems) {
		if (summaryItems.size() > 0) {
			selectedScroll.setVisibility(View.VISIBLE);
			labelLayout.setVisibility(View.GONE);
			selectedLayout.removeAllViews();
			for (int i = 0; i < summaryItems.size(); i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.business_order_selected_item, null);
				TextView tv_time = (TextView) layout
						.findViewById(R.id.tv_time);
				TextView tv_count = (TextView) layout
						.findViewById(R.id.tv_place);
				String time = new StringBuilder(
						String.valueOf(summaryItems.get(i).getText2())).append(":00-")
						.append(summaryItems.get(i).getText3()).append(":00")
						.toString();
				tv_time.setText(time);
				tv_count.setText(summaryItems.get(i).getText1());
				int cardWidth = screenWidth * 11 / 50;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				layout.setLayoutParams(params);
				selectedLayout.addView(layout);
			}
		} else {
			selectedScroll.setVisibility(View.GONE);
			labelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Screen-based sizes are recomputed on every resume; cells, tabs and cards built afterwards
	 * use them. A stored count response is reloaded, with an empty one as fallback, so the
	 * due-count and cancel replies can always write to it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		screenWidth = AppUtils.getScreenWidth(this);
		columnWidth = screenWidth * 2 / 13;
		cellHeight = columnWidth * 3 / 5;
		countResponse = AppUtils.getCountResponse(this);
		if (countResponse == null) {
			countResponse = new CountResponse();
		}
	}

	/**
	 * Stops with a toast when nothing is picked, and sends a user without stored info to login.
	 * Otherwise it starts the confirm screen with the booking reply, a BookBean for the current
	 * courts and date, and the picks, under request code 10002.
	 */
	private void submitOrder() {
		if (selectedItems.size() == 0) {
			ToastUtil.show(this, "请选择场次");
			return;
		} else {
			// 是否登录
			if (AppUtils.getUserInfo(this) == null) {
				startActivity(this, FastLoginActivity.class, null, 0);
			} else {
				bookBean = new BookBean();
				bookBean.setCourse_list(courses);
				bookBean.setBook_date(selectedDate);
				// addAll copies references, so blanking the status reaches the cached HourBean
				// objects. When courses was filled from this cache in selectDate, it shares those
				// objects too, and blanked slots render as sold next time.
				List<CourseBean> list = new ArrayList<CourseBean>();
				if (coursesByDate.get(bookDate) != null) {
					list.addAll(coursesByDate.get(bookDate));
					for (int i = 0; i < selectedItems.size(); i++) {
						CourseBean item = list.get(selectedItems.get(i).getX());
						HourBean tmpInt = item.getHour_list().get(
								selectedItems.get(i).getY());
						tmpInt.setStatus("");
					}
					coursesByDate.put(bookDate, list);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("GetBookingDateResponse",
						bookingDateResponse);
				bundle.putSerializable("BookBean", bookBean);
				bundle.putSerializable("order", selectedItems);
				startActivity(this, OrderConfirmActivity.class, bundle, 10002);
			}
		}
	}

	/**
	 * Shows or hides the time column, the submit bar, the grid and the court header together.
	 */
	private void setContentVisible(boolean visible) {
		if (visible) {
			timeScroll.setVisibility(View.VISIBLE);
			commitLayout.setVisibility(View.VISIBLE);
			orderScroll.setVisibility(View.VISIBLE);
			placeScroll.setVisibility(View.VISIBLE);
		} else {
			timeScroll.setVisibility(View.GONE);
			commitLayout.setVisibility(View.GONE);
			orderScroll.setVisibility(View.GONE);
			placeScroll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llt_sumit:
			submitOrder();
			break;
		// The spin animation is created once and reused. The grid hides while reloading, and the
		// booking reply clears the animation.
		case R.id.reflash_btn:
			if (reloadAnimation == null) {
				reloadAnimation = AnimationHelper.createReloadAnimation();
			}
			reloadButton.startAnimation(reloadAnimation);
			setContentVisible(false);
			requestBookingDate();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示从服务器获取的和场地时间信息
	 */
	private void applyBookingData() {
		// Only a non-empty data list replaces courses, fills the cache for the reply's date and
		// redraws the grid; an empty list leaves the previous grid. toCourseList is called
		// separately for courses and for the cache entry.
		selectedDate = bookingDateResponse.getBook_date();
		if (bookingDateResponse.getData().size() > 0) {
			setContentVisible(true);
			reloadLayout.setVisibility(View.GONE);
			courses.clear();
			courses.addAll(PriceFormatter.toCourseList(bookingDateResponse.getData()));
			String strDate = DateUtil.format(
					bookingDateResponse.getBook_date(), "yyyy-MM-dd");
			coursesByDate.put(strDate,
					PriceFormatter.toCourseList(bookingDateResponse.getData()));
			dateLoaded.put(strDate, true);
			showCourses();
		}
		// 显示顶部日期列表
		if (bookingDateResponse.getDate_list().size() > 0) {
			dates.clear();
			dates.addAll(bookingDateResponse.getDate_list());
			buildDateTabs();
		}
		// 显示顶部场次类型选择
		if (bookingDateResponse.getCourse_type().size() > 0) {
			courseTypes.clear();
			courseTypes.addAll(bookingDateResponse.getCourse_type());
			updateCourseTypeTitle();
		} else {
			titleText2.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
		}
	}

	/**
	 * An unknown date counts as not loaded.
	 */
	private boolean isDateLoaded(String strDate) {
		return dateLoaded.get(strDate) != null ? dateLoaded.get(strDate)
				.booleanValue() : false;
	}

	/**
	 * The tappable type title appears only for category "11" with more than one type; every other
	 * case shows the plain title.
	 */
	private void updateCourseTypeTitle() {
		if (categoryId.equals("11")) {
			if (courseTypes.size() > 1) {
				buildCourseTypeDialog();
				titleText.setVisibility(View.VISIBLE);
				titleText2.setVisibility(View.GONE);
				titleText.setText(courseTypes.get(selectedTypeIndex).getName());
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.img_trangle2, 0);
			} else {
				titleText.setVisibility(View.GONE);
				titleText2.setVisibility(View.VISIBLE);
			}
		} else {
			titleText.setVisibility(View.GONE);
			titleText2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one item per course type, each screenWidth divided by the type count wide (360 px
	 * each for three types on 1080). The item at selectedTypeIndex is drawn as pressed.
	 */
	void buildCourseTypeDialog() {
		dialogLayout.removeAllViews();
		dialogItems.clear();
		dialogTexts.clear();
		int type_size = courseTypes.size();
		courseType = courseTypes.get(0).getType();
		for (int i = 0; i < courseTypes.size(); i++) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.dialog_item, null);
			layout.setPadding(10, 0, 10, 0);
			TextView textView = (TextView) layout.findViewById(R.id.tv_1);
			textView.setText(courseTypes.get(i).getName());
			if (i == selectedTypeIndex) {
				layout.setBackgroundResource(R.drawable.order_title_style_press);
				textView.setTextColor(getResources().getColor(
						R.color.title_color));
			} else {
				layout.setBackgroundResource(R.drawable.order_title_style_nomal);
				textView.setTextColor(getResources()
						.getColor(R.color.font_gray));
			}
			layout.setOnClickListener(new CourseTypeClickListener(this, i));
			layout.setLayoutParams(new RelativeLayout.LayoutParams(
					screenWidth / type_size, RelativeLayout.LayoutParams.WRAP_CONTENT));
			dialogTexts.add(textView);
			dialogItems.add(layout);
			dialogLayout.addView(layout);
		}
	}

	/**
	 * Marks the chosen type, toggles the overlay, and reloads from today. The cache is keyed by
	 * date alone, so it is cleared to drop entries loaded under the previous type.
	 */
	void onCourseTypeSelected() {
		for (int i = 0; i < dialogItems.size(); i++) {
			if (i == selectedTypeIndex) {
				dialogItems.get(i).setBackgroundResource(
						R.drawable.order_title_style_press);
				dialogTexts.get(i).setTextColor(
						getResources().getColor(R.color.title_color));
			} else {
				dialogItems.get(i).setBackgroundResource(
						R.drawable.order_title_style_nomal);
				dialogTexts.get(i).setTextColor(
						getResources().getColor(R.color.font_gray));
			}
		}
		if (dialogShown) {
			hideCourseTypeDialog();
		} else {
			showCourseTypeDialog();
		}
		setContentVisible(false);
		bookDate = DateUtil.format(AppUtils.getCurrentTime(this),
				"yyyy-MM-dd");
		coursesByDate.clear();
		dateLoaded.clear();
		requestBookingDate();
	}

	/**
	 * Makes the overlay visible and plays the open animations. dialogShown is set by the caller,
	 * not here.
	 */
	void showCourseTypeDialog() {
		screenLayout.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.scale_anim_in);
		dialogLayout.startAnimation(scaleAnimation);
		alphaAnimation = AnimationUtils
				.loadAnimation(this, R.anim.alpha_in);
		backButton.startAnimation(alphaAnimation);
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.img_trangle1, 0);
	}

	/**
	 * The overlay stays visible until the scale-out animation ends; DialogHideAnimationListener
	 * then hides it and resets dialogShown.
	 */
	void hideCourseTypeDialog() {
		scaleAnimation = AnimationUtils.loadAnimation(this,
				R.anim.scale_anim_out);
		dialogLayout.startAnimation(scaleAnimation);
		alphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_out);
		backButton.startAnimation(alphaAnimation);
		scaleAnimation.setAnimationListener(new DialogHideAnimationListener(this));
	}

	/**
	 * Set when the confirm or pay screen returns 10022. The next due-count reply that finds an
	 * unpaid order opens the dialog once, then clears it.
	 */
	boolean showDueOnLoad = false;

	/**
	 * 10001 comes back from the login tip and reloads after 400 ms with a fresh user id. For
	 * 10002, results 10004 and 10014 grey the picked cells and reset all picks and counters, and
	 * 10014 also re-checks unpaid orders. 10021 and 10022 reload, 10022 also flagging the dialog.
	 * For 10005, 10015 re-checks, and 10016 reloads only when the unpaid order was for this venue.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10001) {
			new Handler().postDelayed(new DelayedReloadRunnable(this), 400);
		}
		if (requestCode == 10002 && resultCode == 10004) {
			for (int i = 0; i < selectedItems.size(); i++) {
				int first = selectedItems.get(i).getX();
				int second = selectedItems.get(i).getY();
				courses.get(first).getHour_list().get(second).setStatus("");
				// Same court-major cell index as buildSlotGrid.
				int index = hourCount * first + second;
				slotViews.get(index).setText("");
				slotViews.get(index).setBackgroundResource(
						R.drawable.btn_gray_select_place_corner);
			}
			for (int i = 0; i < placeCounts.size(); i++) {
				placeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				placeCounts.get(i).setCount(0);
			}
			for (int i = 0; i < timeCounts.size(); i++) {
				timeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				timeCounts.get(i).setCount(0);
			}
			totalPrice = 0;
			countText.setText("选择场地");
			selectedItems.clear();
			selectedLayout.removeAllViews();
			summaryItems.clear();
			labelLayout.setVisibility(View.VISIBLE);
		} else if (requestCode == 10002 && resultCode == 10014) {
			for (int i = 0; i < selectedItems.size(); i++) {
				int first = selectedItems.get(i).getX();
				int second = selectedItems.get(i).getY();
				courses.get(first).getHour_list().get(second).setStatus("");
				int index = hourCount * first + second;
				slotViews.get(index).setText("");
				slotViews.get(index).setBackgroundResource(
						R.drawable.btn_gray_select_place_corner);
			}
			for (int i = 0; i < placeCounts.size(); i++) {
				placeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				placeCounts.get(i).setCount(0);
			}
			for (int i = 0; i < timeCounts.size(); i++) {
				timeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				timeCounts.get(i).setCount(0);
			}
			totalPrice = 0;
			countText.setText("选择场地");
			selectedItems.clear();
			selectedLayout.removeAllViews();
			summaryItems.clear();
			labelLayout.setVisibility(View.VISIBLE);
			requestDueCount();
		} else if (requestCode == 10002 && resultCode == 10021) {
			requestBookingDate();
		} else if (requestCode == 10002 && resultCode == 10022) {
			showDueOnLoad = true;
			requestBookingDate();
		}
		if (requestCode == 10005 && resultCode == 10015) {
			orderCountText.setVisibility(View.GONE);
			requestDueCount();
		} else if (requestCode == 10005 && resultCode == 10016) {
			orderCountText.setVisibility(View.GONE);
			// Reload at today's date only when the unpaid order belonged to this venue; otherwise
			// only the unpaid state is re-checked.
			if (!unpaidBusinessId.equals("")) {
				if (businessId.equals(unpaidBusinessId)) {
					bookDate = DateUtil.format(
							AppUtils.getCurrentTime(this), "yyyy-MM-dd");
					requestBookingDate();
				} else {
					requestDueCount();
				}
			} else {
				requestDueCount();
			}
		}
	}

	/**
	 * Takes the new user id, drops all picks, and reloads. The reply clears them again and
	 * rebuilds the grid with fresh counters.
	 */
	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			userId = AppUtils.getUserId(SelectOrderActivity.this);
			totalPrice = 0;
			countText.setText("选择场地");
			selectedItems.clear();
			selectedLayout.removeAllViews();
			summaryItems.clear();
			requestBookingDate();
		}
	}

	/**
	 * Greys the picked cells, marks them with an empty status, and zeroes every counter before
	 * clearing the picks. It then hides the badge and re-checks unpaid orders.
	 */
	class PaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (int i = 0; i < selectedItems.size(); i++) {
				int first = selectedItems.get(i).getX();
				int second = selectedItems.get(i).getY();
				courses.get(first).getHour_list().get(second).setStatus("");
				int index = hourCount * first + second;
				slotViews.get(index).setText("");
				slotViews.get(index).setBackgroundResource(
						R.drawable.btn_gray_select_place_corner);
			}
			for (int i = 0; i < placeCounts.size(); i++) {
				placeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				placeCounts.get(i).setCount(0);
			}
			for (int i = 0; i < timeCounts.size(); i++) {
				timeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				timeCounts.get(i).setCount(0);
			}
			totalPrice = 0;
			countText.setText("选择场地");
			selectedItems.clear();
			selectedLayout.removeAllViews();
			summaryItems.clear();
			labelLayout.setVisibility(View.VISIBLE);
			orderCountText.setVisibility(View.GONE);
			requestDueCount();
		}
	}

	/**
	 * 下单完成后清除已选场次
	 */
	class InsertOrderReceiver extends BroadcastReceiver {

		/**
		 * Same reset as the payment receiver: picked cells go gray with an empty status, counters
		 * and picks are cleared, and unpaid orders are re-checked.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			for (int i = 0; i < selectedItems.size(); i++) {
				int first = selectedItems.get(i).getX();
				int second = selectedItems.get(i).getY();
				courses.get(first).getHour_list().get(second).setStatus("");
				int index = hourCount * first + second;
				slotViews.get(index).setText("");
				slotViews.get(index).setBackgroundResource(
						R.drawable.btn_gray_select_place_corner);
			}
			for (int i = 0; i < placeCounts.size(); i++) {
				placeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				placeCounts.get(i).setCount(0);
			}
			for (int i = 0; i < timeCounts.size(); i++) {
				timeCounts.get(i).getView()
						.setTextColor(getResources().getColor(R.color.color_63));
				timeCounts.get(i).setCount(0);
			}
			totalPrice = 0;
			countText.setText("选择场地");
			selectedItems.clear();
			selectedLayout.removeAllViews();
			summaryItems.clear();
			labelLayout.setVisibility(View.VISIBLE);
			requestDueCount();
		}
	}

	/**
	 * Unregisters the three receivers registered in initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
		unregisterReceiver(paySuccessReceiver);
		unregisterReceiver(insertOrderReceiver);
	}

	// 请求服务器取消订单
	final void cancelOrder(String order_id) {
		// Any exception while showing the progress dialog is swallowed, so the cancel request
		// still goes out. Its tag is kept for requestSuccese.
		try {
			progressDialog = ProgressDialog.show(this, "正在取消", "请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {
		}
		RequestParams params = new RequestParams();
		params.put("action", "cancel_order");
		params.put("user_id", userId);
		params.put("order_id", order_id);
		params.setUrl(ApiConfig.SERVER_URL);
		cancelRequestId = super.requestDate(params, BaseResponse.class);
	}

	// 请求服务器获取当前用户是否有待付款订单的接口
	final void requestDueCount() {
		// The request is sent only when a stored user id exists; otherwise nothing is sent and
		// hasUnpaidOrder keeps its value. The check reads the stored id afresh, while the
		// parameter uses the userId field.
		RequestParams params = new RequestParams();
		params.put("action", "get_order_due_count");
		params.put("ver", "1.1");// 版本号
		params.put("user_id", userId);
		params.setUrl(ApiConfig.SERVER_URL);
		if (!AppUtils.getUserId(this).equals("")) {
			try {
				// Any progress dialog still showing is dismissed first, so only one is referenced
				// at a time.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(this, "正在加载", "请您等候...");
				progressDialog.setCancelable(true);
			} catch (Exception e) {
			}
			dueCountRequestId = super.requestDate(params,
					GetOrderDueCountResponse.class);
		}
	}

	/**
	 * Kept from the last due-count reply. The cancel and pay listeners read its order id, and the
	 * cancel reply reads its goods date.
	 */
	GetOrderDueCountResponse dueCountResponse;

	// 加载需要的数据
	private void requestBookingDate() {
		// Sends the current category, venue, date string, course type and user id. Every reply
		// comes back through requestSuccese under bookingRequestId.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, "正在获取数据", "请您等候...");
			progressDialog.setCancelable(true);
		} catch (Exception e) {
		}
		RequestParams params = new RequestParams();
		params.put("action", "get_booking_date");
		params.put("category_id", categoryId);
		params.put("business_id", businessId);
		params.put("book_date", bookDate);
		params.put("type", bookType + "");
		params.put("user_id", userId);
		params.setUrl(ApiConfig.SERVER_URL);
		bookingRequestId = super.requestDate(params, GetBookingDateResponse.class);
	}

	// 处理各接口返回的数据
	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		// Routes each reply by comparing its tag with the three stored request ids.
		super.requestSuccese(tag, response);
		// A count above zero with an order that has goods sets the unpaid state and feeds the
		// dialog; every other successful reply clears it. A null reply or one whose status is not
		// "0000" changes nothing.
		if (dueCountRequestId.equals(tag)) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			dueCountResponse = (GetOrderDueCountResponse) response;
			if (dueCountResponse != null && dueCountResponse.getStatus().equals("0000")) {
				if (dueCountResponse.getData().getCount() > 0) {
					countResponse.setOrderCount(dueCountResponse.getData().getCount());
					AppUtils.saveCountResponse(countResponse, SelectOrderActivity.this);
					if (dueCountResponse.getData().getOrder() != null) {
						if (dueCountResponse.getData().getOrder().getGoods_list().size() > 0) {
							hasUnpaidOrder = true;
							orderCountText.setVisibility(View.VISIBLE);
							unpaidBusinessId = dueCountResponse.getData().getOrder().getBusiness_id();
							unpaidDialog.setDueCountResponse(dueCountResponse);
							// Opens the dialog once, only when a 10022 result asked for it.
							if (showDueOnLoad) {
								showDueOnLoad = false;
								unpaidDialog.show();
							}
						} else {
							orderCountText.setVisibility(View.GONE);
							hasUnpaidOrder = false;
							unpaidBusinessId = "";
						}
					} else {
						hasUnpaidOrder = false;
						orderCountText.setVisibility(View.GONE);
						unpaidBusinessId = "";
					}
				} else {
					hasUnpaidOrder = false;
					orderCountText.setVisibility(View.GONE);
					unpaidBusinessId = "";
				}
			}
		} else if (bookingRequestId.equals(tag)) {
			// Every booking reply, success or not, first dismisses the progress dialog and clears
			// all picks, cards and the total.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			bookingDateResponse = (GetBookingDateResponse) response;
			if (reloadButton != null && reloadAnimation != null) {
				reloadButton.clearAnimation();
			}
			loadingView.setVisibility(View.GONE);
			selectedLayout.removeAllViews();
			summaryItems.clear();
			selectedItems.clear();
			totalPrice = 0;
			countText.setText("选择场地");
			labelLayout.setVisibility(View.VISIBLE);
			if (bookingDateResponse.getStatus().equals("0000")) {
				// 判断是否是月卡用户
				isCardUser = bookingDateResponse.getIs_card_user().equals("1");
				promoteMessage = bookingDateResponse.getPromote_message();
				// The venue and category from the reply replace the current values and are used by
				// later requests.
				businessId = bookingDateResponse.getBusiness_id() + "";
				categoryId = bookingDateResponse.getCategory_id() + "";
				todayMillis = bookingDateResponse.getBook_date();
				// 点击时间之后,页面重新刷新
				if (isDateLoaded(bookDate)) {
					if (selectedDate == bookingDateResponse.getBook_date()) {
						applyBookingData();
					} else if (bookingDateResponse.getData().size() > 0) {
						setContentVisible(true);
						reloadLayout.setVisibility(View.GONE);
						String strDate = DateUtil.format(
								bookingDateResponse.getBook_date(),
								"yyyy-MM-dd");
						coursesByDate
								.put(strDate, PriceFormatter
										.toCourseList(bookingDateResponse
												.getData()));
						dateLoaded.put(strDate, true);
					}
				} else {
					applyBookingData();
				}
				// Each successful booking reply re-checks unpaid orders, which sets hasUnpaidOrder
				// for slot taps.
				requestDueCount();
			} else {
				// A reply whose status is not "0000" hides the grid and shows the reload button.
				setContentVisible(false);
				reloadLayout.setVisibility(View.VISIBLE);
			}
		} else if (cancelRequestId.equals(tag)) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			cancelResponse = response;
			if (cancelResponse != null) {
				if (cancelResponse.getStatus().equals("0000")) {
					hasUnpaidOrder = false;
					countResponse.setOrderCount(0);
					AppUtils.saveCountResponse(countResponse, SelectOrderActivity.this);
					orderCountText.setVisibility(View.GONE);
					this.sendBroadcast(new Intent("ChangeTips"));
					totalPrice = 0;
					countText.setText("选择场地");
					selectedItems.clear();
					selectedLayout.removeAllViews();
					summaryItems.clear();
					labelLayout.setVisibility(View.VISIBLE);
					if (!unpaidBusinessId.equals("")) {
						if (businessId.equals(unpaidBusinessId)) {
							if (dueCountResponse.getData().getOrder()
									.getGoods_list().size() > 0) {
								bookDate = dueCountResponse.getData()
										.getOrder().getGoods_list().get(0)
										.getBook_date();
								requestBookingDate();
							}
						}
					}
				} else {
					// A failed cancel keeps picking blocked and shows the server message.
					hasUnpaidOrder = true;
					ToastUtil.show(this, cancelResponse.getMsg());
				}
			} else {
				hasUnpaidOrder = true;
			}
		}
	}

	/**
	 * Any failed request, whatever its tag, hides the grid and shows the reload button.
	 */
	@Override
	public void requestError(String tag, String msg, BaseResponse response) {
		super.requestError(tag, msg, response);
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		setContentVisible(false);
		reloadLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Same handling as requestError: the grid hides and the reload button shows.
	 */
	@Override
	public void requestException(String tag, String msg, BaseResponse response) {
		super.requestException(tag, msg, response);
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		setContentVisible(false);
		reloadLayout.setVisibility(View.VISIBLE);
	}

	/** 时间列随场地格子滚动，不单独响应手势 */
	static class TimeScrollTouchListener implements View.OnTouchListener {
		final SelectOrderActivity activity;

		TimeScrollTouchListener(SelectOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * Returning true consumes every touch, so the time column moves only when follow scrolls
		 * it.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/** 场地格子滚动时，场地号与时间两列跟着滚动 */
	static class OrderScrollViewListener implements CustomScrollView.ScrollViewListener {
		final SelectOrderActivity activity;

		OrderScrollViewListener(SelectOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * Copies orderScroll's horizontal offset to the court header and its vertical offset to
		 * the time column, keeping both aligned with the grid.
		 */
		void follow() {
			activity.placeScroll.scrollTo(activity.orderScroll.getScrollX(), 0);
			activity.timeScroll.scrollTo(0, activity.orderScroll.getScrollY());
		}

		@Override
		public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
			follow();
		}
	}

	/**
	 * Each of these subclasses runs the same follow step for its callback.
	 */
	static class OrderScrollListener extends OrderScrollViewListener implements CustomScrollView.ScrollListener {
		OrderScrollListener(SelectOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onScroll(int distanceX, int distanceY) {
			follow();
		}
	}

	static class OrderScrollFlingListener extends OrderScrollViewListener implements CustomScrollView.FlingListener {
		OrderScrollFlingListener(SelectOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onFling(int velocityX, int velocityY) {
			follow();
		}
	}

	static class OrderScrollAbortListener extends OrderScrollViewListener implements CustomScrollView.AbortAnimationListener {
		OrderScrollAbortListener(SelectOrderActivity activity) {
			super(activity);
		}

		@Override
		public void onAbortAnimation() {
			follow();
		}
	}

	/** 标题：展开或收起场次类型选择 */
	static class TitleClickListener implements View.OnClickListener {
		final SelectOrderActivity activity;

		TitleClickListener(SelectOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * Opening sets dialogShown before the animation starts; closing leaves the flag for
		 * DialogHideAnimationListener to reset.
		 */
		@Override
		public void onClick(View v) {
			if (activity.dialogShown) {
				activity.hideCourseTypeDialog();
			} else {
				activity.dialogShown = true;
				activity.showCourseTypeDialog();
			}
		}
	}

	/** 点半透明背景收起场次类型选择 */
	static class ScreenBackClickListener extends TitleClickListener {
		ScreenBackClickListener(SelectOrderActivity activity) {
			super(activity);
		}

		/**
		 * Tapping the dim background always plays the hide animation.
		 */
		@Override
		public void onClick(View v) {
			activity.hideCourseTypeDialog();
		}
	}

	/** 收起动画结束：隐藏选择层 */
	static class DialogHideAnimationListener implements Animation.AnimationListener {
		final SelectOrderActivity activity;

		DialogHideAnimationListener(SelectOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * Resets the flag, hides the overlay and restores the closed arrow once the scale-out
		 * ends.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			activity.dialogShown = false;
			activity.screenLayout.setVisibility(View.GONE);
			activity.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_trangle2, 0);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	static class DateItemClickListener implements View.OnClickListener {
		final SelectOrderActivity activity;
		final int index;

		DateItemClickListener(SelectOrderActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}

		/**
		 * Stores the tab index, then recolours and loads that date through selectDate.
		 */
		@Override
		public void onClick(View v) {
			activity.selectedDayIndex = index;
			activity.selectDate();
		}
	}

	static class CourseTypeClickListener extends DateItemClickListener {
		CourseTypeClickListener(SelectOrderActivity activity, int index) {
			super(activity, index);
		}

		/**
		 * Reuses the inherited index as the type position; picking a type reloads from today with
		 * an empty cache.
		 */
		@Override
		public void onClick(View v) {
			activity.selectedTypeIndex = index;
			activity.bookType = activity.courseTypes.get(index).getType();
			activity.onCourseTypeSelected();
		}
	}

	/** 待付款角标：打开订单列表 */
	static class UnpaidOrderClickListener implements View.OnClickListener {
		final SelectOrderActivity activity;

		UnpaidOrderClickListener(SelectOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * Without stored user info, shows the login tip. Otherwise opens the order list with code
		 * "0" under request 10005, handled in onActivityResult.
		 */
		@Override
		public void onClick(View v) {
			if (AppUtils.getUserInfo(activity) == null) {
				activity.orderDialog.show();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("code", "0");
			activity.startActivity(activity, OrderListActivity.class, bundle, 10005);
		}
	}

	static class BackTextClickListener extends UnpaidOrderClickListener {
		BackTextClickListener(SelectOrderActivity activity) {
			super(activity);
		}

		/**
		 * Inherits only the activity reference; a tap closes the screen.
		 */
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 待付款对话框：取消该订单 */
	static class UnpaidCancelListener extends UnpaidOrderClickListener {
		UnpaidCancelListener(SelectOrderActivity activity) {
			super(activity);
		}

		/**
		 * Reads the order id from the last due-count reply, so it needs that reply to have set
		 * dueCountResponse.
		 */
		@Override
		public void onClick(View v) {
			activity.unpaidDialog.dismiss();
			activity.cancelOrder(activity.dueCountResponse.getData().getOrder().getOrder_id() + "");
		}
	}

	/** 待付款对话框：去支付该订单 */
	static class UnpaidPayListener extends UnpaidOrderClickListener {
		UnpaidPayListener(SelectOrderActivity activity) {
			super(activity);
		}

		/**
		 * Opens payment under request 10002, so its results reach the same onActivityResult branch
		 * as the confirm screen.
		 */
		@Override
		public void onClick(View v) {
			activity.unpaidDialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putString("order_id", activity.dueCountResponse.getData().getOrder().getOrder_id() + "");
			activity.startActivity(activity, CommonPayActivity.class, bundle, 10002);
		}
	}

	/** 登录提示：去登录，返回后重新读取 */
	static class LoginTipListener extends UnpaidOrderClickListener {
		LoginTipListener(SelectOrderActivity activity) {
			super(activity);
		}

		/**
		 * Login opens under request 10001, which schedules the delayed reload on return.
		 */
		@Override
		public void onClick(View v) {
			activity.orderDialog.dismiss();
			activity.startActivity(activity, FastLoginActivity.class, null, 10001);
		}
	}

	static class DelayedReloadRunnable implements Runnable {
		final SelectOrderActivity activity;

		DelayedReloadRunnable(SelectOrderActivity activity) {
			this.activity = activity;
		}

		/**
		 * Re-reads the user id before reloading, so the request carries the account that just
		 * logged in.
		 */
		@Override
		public void run() {
			activity.userId = AppUtils.getUserId(activity);
			activity.requestBookingDate();
		}
	}
}
