/*
 * Shows one venue's detail page: header, services, facilities, sport categories, bookable dates or
 * per-person tickets, the forum entrance and the latest reviews, plus the favourite, share and
 * booking actions. After a short delay it runs LoadBusinessTask. The shared listener then renders
 * the detail and starts the booking, hot-topic and comment loads. Each background task writes its
 * result into an activity field in doInBackground, and the single BusinessDetailTaskListener reads
 * that field in onPostExecute and picks its branch by task type. Category taps and the refresh
 * icon rerun only the booking load. The time dialog rewrites dateBean, which the reserve button
 * hands to the call-booking screen.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import base.BaseResponse;
import common.DateUtil;
import common.DialogUtil;
import common.ImageOptions;
import common.ToastUtil;

import com.talrolio.R;
import com.talrolio.adapter.CommentAdapter;
import com.talrolio.adapter.PeopleTicketAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.BusinessDetail;
import com.talrolio.data.BusinessDetailResult;
import com.talrolio.data.CommentBean;
import com.talrolio.data.CommentResult;
import com.talrolio.data.DateBean;
import com.talrolio.data.GetBookingSumDataBookList;
import com.talrolio.data.GetBookingSumDataPeopleBookList;
import com.talrolio.data.GetBookingSumPeopleResponse;
import com.talrolio.data.GetBookingSumResponse;
import com.talrolio.data.HotTopicResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.LinearLayoutForListView;
import com.welsanor.widget.ProgressBarCircularIndeterminate;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BusinessDetailActivity extends BaseActivity implements OnClickListener {
	private ImageView refreshButton;
	HorizontalScrollView detailScrollView;
	LinearLayout facilitiesLayout;// 设施图片视图
	TextView notiText;// 通知
	LinearLayout serviceLayout;// 服务布局
	LinearLayout notiLayout;// 公告布局
	private LinearLayout orderLayout;// 即刻约场布局
	RelativeLayout contentLayout;
	TableLayout serviceTable;// 服务
	ReboundScrollView reboundScroll;// 滚动布局
	EmptyLayout emptyLayout;// 读取状态布局
	ProgressBarCircularIndeterminate loadingProgress;// 读取中
	LinearLayout reviewLayout;
	LinearLayoutForListView reviewList;// 评论列表
	LinearLayoutForListView peopleList;// 价格套餐
	RelativeLayout moreReviewLayout;// 全部评论按钮
	RelativeLayout pointLayout;// 评论布局
	RatingBar pointRatingBar;// 评论星星级
	private LinearLayout projectLayout;// 项目布局
	LinearLayout phoneContainer;// 电话布局
	RelativeLayout entranceLayout;// 论坛入口布局
	LinearLayout refundContainer;
	RelativeLayout exceptLayout;// 出现异常布局
	RelativeLayout refundLayout;

	ProgressDialog progressDialog;

	CommentAdapter commentAdapter;
	PeopleTicketAdapter peopleTicketAdapter;

	/**
	 * Null until LoadBusinessTask returns, and still null if the request fails. That is why the
	 * click handlers check it and its getBusinesses() before use.
	 */
	BusinessDetailResult businessDetail;
	CommentResult commentResult;
	/**
	 * Booking window sent to the call-booking screen. initViews seeds it, TimeCommitClickListener
	 * rewrites its times and duration, and openBusinessBean copies the venue price into it.
	 */
	DateBean dateBean;// 价格bean
	GetBookingSumResponse bookingSum;
	GetBookingSumPeopleResponse peopleBookingSum;
	BaseResponse collectResult;
	HotTopicResponse hotTopic;
	ActivityHelper activityHelper;
	Button collectButton;
	Button shareButton;

	ImageView entranceHeadImage;
	private RoundedImageView picImage;
	private TextView nameText;
	private TextView addressText;
	private TextView phoneText;
	private TextView titleLeftText;
	private Button reserveButton;
	private RelativeLayout addressLayout;
	private RelativeLayout phoneLayout;
	TextView moneyText;
	TextView refundMsgText;
	TextView timeText;
	TextView picCountText;
	TextView pointText;
	TextView entranceTitleText;
	TextView entranceContentText;

	String tempText = "", userId = "";
	String businessId;
	String coterieId;
	String categoryId;
	String shareUrl = "";
	String shareContent = "";
	String shareName = "";
	String shareAddress = "";
	String coterieName = "";
	List<RelativeLayout> projectLayouts = new ArrayList<RelativeLayout>();
	List<TextView> projectNameViews = new ArrayList<TextView>();
	List<CommentBean> comments = new ArrayList<CommentBean>();
	/**
	 * Mirrors the server's is_collect flag after each detail load. A successful add or cancel
	 * flips it, and the collect button uses it to choose between removing and adding.
	 */
	boolean collected = false;
	/**
	 * Refilled by showOrders on every booking load; BookingDateClickListener reads it by the index
	 * of the tapped cell.
	 */
	List<GetBookingSumDataBookList> bookingList = new ArrayList<GetBookingSumDataBookList>();// 场地数据
	/**
	 * Refilled on each per-person booking result; onActivityResult and
	 * PeopleTicketItemClickListener use positions in this list.
	 */
	List<GetBookingSumDataPeopleBookList> peopleBookList = new ArrayList<GetBookingSumDataPeopleBookList>();
	LoadBusinessTask loadBusinessTask;
	LoadBookingTask loadBookingTask;
	AddCollectTask addCollectTask;
	CancelCollectTask cancelCollectTask;
	/**
	 * Raw result of getBookingSum. Its runtime type alone decides whether date cells, per-person
	 * tickets, the error row or the phone row are shown.
	 */
	Object bookingSumData;
	String searchText = "";
	float ratingValue = 0;
	/**
	 * Set once showCategories has built the category row, so later detail loads keep the row and
	 * its current selection.
	 */
	boolean categoriesLoaded = false;
	LayoutInflater inflater;
	/**
	 * The comment request always asks for page 1 with 3 entries; the full list is on
	 * CommentListActivity.
	 */
	int pageIndex = 1;
	int pageSize = 3;
	private String reviewFilter = "";

	/**
	 * One listener instance serves every task this screen starts, including the hot-topic and
	 * comment tasks chained after the detail load.
	 */
	TaskListener taskCallback = new BusinessDetailTaskListener(this);

	@Override
	protected int setLayout() {
		return R.layout.activity_business_detail;
	}

	@Override
	protected void findView() {
		// Reads the venue and category ids from the launching intent. Every later request and
		// bundle passes these ids on unchanged.
		EventTracker.onEvent(BusinessDetailActivity.this, "show_business_detail");
		inflater = getLayoutInflater();
		businessId = getIntent().getStringExtra("business_id");
		categoryId = getIntent().getStringExtra("category_id");
		initViews();
		activityHelper = new ActivityHelper(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The first detail load runs 400 ms after initData rather than at once; loadBusinessDetail
		// also reads the user id at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadBusinessDetail();
			}
		}, 400);

		titleLeftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Taps on a per-person ticket open its page with request code 10001, which
		// onActivityResult below handles.
		peopleList.setOnItemClickListener(new PeopleTicketItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10001:
			// The ticket page returns the row index it was opened with. Only this result code
			// resets that row's goods count and redraws the list.
			if (resultCode == 10021) {// 预约人数重置为0
				int index = data.getIntExtra("index", 0);
				peopleBookList.get(index).setGoods_number(0);
				peopleTicketAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	private void initViews() {
		contentLayout = (RelativeLayout) getViewById(R.id.rlt_content);
		serviceLayout = (LinearLayout) getViewById(R.id.llt_service);
		refundContainer = (LinearLayout) getViewById(R.id.llt_refund);
		refundLayout = (RelativeLayout) getViewById(R.id.rlt_refund);
		refundLayout.setOnClickListener(this);
		refundMsgText = (TextView) getViewById(R.id.tv_refund_msg);
		titleLeftText = (TextView) getViewById(R.id.tv_main_title_left);
		moneyText = (TextView) getViewById(R.id.tv_business_detail_money);
		timeText = (TextView) getViewById(R.id.tv_business_detail_time);
		timeText.setOnClickListener(this);
		reserveButton = ((Button) getViewById(R.id.btn_business_detail_reserver));
		reserveButton.setOnClickListener(this);
		phoneLayout = ((RelativeLayout) getViewById(R.id.rlt_phone));
		phoneLayout.setOnClickListener(this);
		// Default window is tomorrow 18:00 to 19:00, one hour, price 0 until openBusinessBean
		// fills it. Called on 5 March, the start becomes the formatted 6 March date plus " 18:00".
		// Calendar months are 0-based, hence the +1 before formatting.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		dateBean = new DateBean();
		dateBean.setStartTime(PriceFormatter.formatDate(year, month, day) + " 18:00");
		dateBean.setStopTime("19:00");
		dateBean.setDuration(1);
		dateBean.setPrice(0);
		timeText.setText(dateBean.getStartTime() + "-" + dateBean.getStopTime());
		pointLayout = (RelativeLayout) getViewById(R.id.rlt_point);
		addressLayout = (RelativeLayout) getViewById(R.id.rlt_address);
		addressLayout.setOnClickListener(this);
		collectButton = (Button) getViewById(R.id.collect);
		collectButton.setOnClickListener(this);
		shareButton = (Button) getViewById(R.id.forward);
		shareButton.setOnClickListener(this);
		picImage = (RoundedImageView) getViewById(R.id.img_pic);
		picImage.setOnClickListener(this);
		// Sizes the header picture from the screen width before any image is loaded.
		picImage.setLayoutParams(picLayoutParams((ImageView) picImage));
		nameText = ((TextView) getViewById(R.id.tv_name));
		phoneContainer = (LinearLayout) getViewById(R.id.llt_phone);
		addressText = ((TextView) getViewById(R.id.tv_address));
		projectLayout = (LinearLayout) getViewById(R.id.ll_project);
		orderLayout = (LinearLayout) getViewById(R.id.llt_order);
		detailScrollView = (HorizontalScrollView) getViewById(R.id.sv_xq);
		exceptLayout = (RelativeLayout) getViewById(R.id.except_layout);
		refreshButton = (ImageView) getViewById(R.id.reflash_booking_btn);
		refreshButton.setOnClickListener(this);
		phoneText = ((TextView) getViewById(R.id.tv_phone));
		notiLayout = (LinearLayout) getViewById(R.id.llt_noti);
		serviceTable = (TableLayout) getViewById(R.id.tl_service);
		reviewList = (LinearLayoutForListView) getViewById(R.id.review_lv);
		peopleList = (LinearLayoutForListView) getViewById(R.id.lv_people);
		moreReviewLayout = (RelativeLayout) getViewById(R.id.rlt_more_review);
		moreReviewLayout.setOnClickListener(this);
		reboundScroll = (ReboundScrollView) getViewById(R.id.sv_re);
		notiText = (TextView) getViewById(R.id.tv_noti);
		picCountText = (TextView) getViewById(R.id.tv_pic_count);
		pointText = (TextView) getViewById(R.id.tv_point);
		pointRatingBar = (RatingBar) getViewById(R.id.rb_point);
		facilitiesLayout = (LinearLayout) getViewById(R.id.llt_facilities);
		reviewLayout = (LinearLayout) getViewById(R.id.llt_review);
		loadingProgress = (ProgressBarCircularIndeterminate) getViewById(R.id.pb_load);
		// The empty layout wraps the scroll view and switches between loading, error and content
		// states. Its refresh button goes through reloadDetail, not straight to the load.
		emptyLayout = new EmptyLayout(this, reboundScroll);
		emptyLayout.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {
			public void onRefreshButton() {
				reloadDetail();
			}
		});
		entranceLayout = (RelativeLayout) getViewById(R.id.rlt_entrance);
		entranceContentText = (TextView) getViewById(R.id.tv_entrance_content);
		entranceTitleText = (TextView) getViewById(R.id.tv_entrance_title);
		entranceHeadImage = (ImageView) getViewById(R.id.img_entrance_head);
		entranceLayout.setOnClickListener(this);
	}

	/**
	 * Retry path: shows the loading state, then reloads the detail after 1.5 s with a freshly read
	 * user id.
	 */
	void reloadDetail() {
		userId = AppUtils.getUserId(this);
		emptyLayout.showLoading();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadBusinessDetail();
			}
		}, 1500);
	}

	/**
	 * A new task object is built for every load. The result lands in businessDetail, and the
	 * shared listener renders it.
	 */
	void loadBusinessDetail() {
		userId = AppUtils.getUserId(this);
		loadBusinessTask = new LoadBusinessTask();
		loadBusinessTask.setListener(taskCallback);
		loadBusinessTask.execute();
	}

	/**
	 * Hides the phone row and the error row before loading, so that only the branch picked by the
	 * result shows afterwards. The date strip stays invisible until a date-list response arrives.
	 */
	void reloadBooking() {
		loadingProgress.setVisibility(View.VISIBLE);// 显示“载入中”
		detailScrollView.setVisibility(View.INVISIBLE);
		phoneContainer.setVisibility(View.GONE);// 隐藏预约电话
		exceptLayout.setVisibility(View.GONE);// 隐藏异常按钮
		loadBookingTask = new LoadBookingTask();// 读取场地数据
		loadBookingTask.setListener(taskCallback);
		loadBookingTask.execute();
	}

	/**
	 * Rebuilds the horizontal strip of booking dates from bookingSum, one inflated cell per day,
	 * replacing any cells from an earlier load.
	 */
	void showOrders() {
		bookingList.clear();
		bookingList.addAll(bookingSum.getData());
		orderLayout.removeAllViews();
		if (bookingList.size() > 0) {
			for (int i = 0; i < bookingList.size(); i++) {
				RelativeLayout orderItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.order_item, null);
				TextView xqText = (TextView) orderItem.findViewById(R.id.tv_xq);
				TextView dateText = (TextView) orderItem.findViewById(R.id.tv_date);
				TextView yudingText = (TextView) orderItem.findViewById(R.id.tv_yuding);
				if (i == 0)// 如果是第一天，则只显示日期，不显示星期
					xqText.setText("");
				else
					xqText.setText(DateUtil.getWeekDay(bookingList.get(i).getBook_date()) + "");
				dateText.setText(DateUtil.formatDate(bookingList.get(i).getBook_date(), ""));
				// The surplus count comes as text and is parsed with Integer.valueOf. A count
				// below 1 greys the cell but leaves it clickable.
				if (Integer.valueOf(bookingList.get(i).getSurplus_count()) < 1) {
					yudingText.setBackgroundResource(R.drawable.btn_gray_side_defult);
					yudingText.setTextColor(getResources().getColor(R.color.font_gray));
					xqText.setTextColor(getResources().getColor(R.color.font_gray));
					dateText.setTextColor(getResources().getColor(R.color.font_gray));
				}
				// The listener keeps the loop index, so the tap resolves its date from bookingList
				// at click time.
				orderItem.setOnClickListener(new BookingDateClickListener(this, i));
				// Each cell is two sevenths of the screen wide, for example 1080 * 2 / 7 = 308 px
				// on a 1080 px screen.
				LinearLayout.LayoutParams orderItemParams = new LinearLayout.LayoutParams((int) (AppUtils.getScreenWidth(this)) * 2 / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every cell gets a 20 px left margin; only the last also gets 20 px on the right,
				// so the strip ends with the same gap it starts with.
				if (i == bookingList.size() - 1) {
					orderItemParams.setMargins(20, 0, 20, 0);
				} else {
					orderItemParams.setMargins(20, 0, 0, 0);
				}
				orderItem.setLayoutParams(orderItemParams);
				orderItem.setBackgroundResource(R.drawable.btn_xq_bg);
				orderLayout.addView(orderItem);
			}
		}
	}

	/**
	 * Fills the header, services and facilities from businessDetail. It runs on every successful
	 * detail load, while the category row is built only the first time.
	 */
	final void showBusinessDetail() {
		ImageLoader.getInstance().displayImage(businessDetail.getBusinesses().getImage_url(), picImage, ImageOptions.getDefaultOptions());
		nameText.setText(businessDetail.getBusinesses().getName());
		addressText.setText(businessDetail.getBusinesses().getAddress());
		// A missing or empty phone hides the phone row rather than showing blank text.
		if (businessDetail.getBusinesses().getTelephone() == null || businessDetail.getBusinesses().getTelephone().equals(""))
			phoneContainer.setVisibility(View.GONE);
		else
			phoneText.setText(businessDetail.getBusinesses().getTelephone());

		showServices();
		showFacilities();

		if (!categoriesLoaded)
			showCategories();
	}

	/**
	 * Builds one card per facility group, with thumbnail, icon, name, image count and up to three
	 * text lines. When the list is null or empty the block is hidden.
	 */
	private void showFacilities() {
		if (businessDetail.getBusinesses().getFacility_list_image() == null || businessDetail.getBusinesses().getFacility_list_image().size() <= 0)
			facilitiesLayout.setVisibility(View.GONE);
		else {
			facilitiesLayout.removeAllViews();
			facilitiesLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < businessDetail.getBusinesses().getFacility_list_image().size(); i++) {
				RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_business_facility, null);
				RoundedImageView ivImage = (RoundedImageView) view.findViewById(R.id.iv_image);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				TextView tv1 = (TextView) view.findViewById(R.id.tv_1);
				TextView tv2 = (TextView) view.findViewById(R.id.tv_2);
				TextView tv3 = (TextView) view.findViewById(R.id.tv_3);
				TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
				ivImage.setLayoutParams(facilityImageParams(ivImage));
				ImageLoader.getInstance().displayImage(businessDetail.getBusinesses().getFacility_list_image().get(i).getThumb_url(), ivImage, ImageOptions.getDefaultOptions());
				ImageLoader.getInstance().displayImage(businessDetail.getBusinesses().getFacility_list_image().get(i).getIcon_url(), ivIcon);
				tvTitle.setText(businessDetail.getBusinesses().getFacility_list_image().get(i).getName());
				tvCount.setText(businessDetail.getBusinesses().getFacility_list_image().get(i).getImage_count() + "");
				// itemCount stays 0 for a null or empty list, so no case below matches and no text
				// lines are written.
				int itemCount = 0;
				if (businessDetail.getBusinesses().getFacility_list_image().get(i).getList() != null && businessDetail.getBusinesses().getFacility_list_image().get(i).getList().size() > 0)
					itemCount = businessDetail.getBusinesses().getFacility_list_image().get(i).getList().size();
				// With one entry the first line may wrap to two lines; with two or three entries
				// the first line is single and the extra lines are made visible. Counts above
				// three match no case.
				switch (itemCount) {
				case 1:
					tv1.setMaxLines(2);
					break;
				case 2:
					tv1.setSingleLine(true);
					tv2.setVisibility(View.VISIBLE);
					break;
				case 3:
					tv1.setSingleLine(true);
					tv2.setVisibility(View.VISIBLE);
					tv3.setVisibility(View.VISIBLE);
					break;
				}
				// Only positions 0 to 2 have a target view, so entries past the third are skipped.
				for (int t = 0; t < itemCount; t++) {
					if (t == 0)
						tv1.setText(businessDetail.getBusinesses().getFacility_list_image().get(i).getList().get(t));
					else if (t == 1)
						tv2.setText(businessDetail.getBusinesses().getFacility_list_image().get(i).getList().get(t));
					else if (t == 2)
						tv3.setText(businessDetail.getBusinesses().getFacility_list_image().get(i).getList().get(t));
				}
				view.setBackgroundResource(R.drawable.bg_e1_w_bottom_10dp_padding);
				// The card's position is kept so the album can be opened at the first picture of
				// this group.
				view.setOnClickListener(new FacilityImageClickListener(i));
				facilitiesLayout.addView(view);
			}
		}
	}

	/**
	 * Facility thumbnails are a quarter of the screen wide at a 4:3 ratio, for example 1080 / 4 =
	 * 270 by 270 * 3 / 4 = 202 px.
	 */
	private ViewGroup.LayoutParams facilityImageParams(RoundedImageView imageView) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = (AppUtils.getScreenWidth(this)) / 4;
		params.height = params.width * 3 / 4;
		return params;
	}

	/**
	 * Builds the sport category tabs. The tab whose id equals categoryId gets the blue background
	 * and title colour; the others get white with the grey text colour.
	 */
	private void showCategories() {
		if (businessDetail.getBusinesses().getCategories() != null) {
			categoriesLoaded = true;
			projectLayouts.clear();
			projectLayout.removeAllViews();
			for (int i = 0; i < businessDetail.getBusinesses().getCategories().size(); i++) {
				RelativeLayout view_2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.project_item, null);
				TextView foodshow_class_name = (TextView) view_2.findViewById(R.id.tv_class_name);
				foodshow_class_name.setText(businessDetail.getBusinesses().getCategories().get(i).getCategory_name());
				view_2.setOnClickListener(new CategoryClickListener(this, i));

				// categoryId may be null from the intent. The call is made on the server's id, so
				// a null categoryId simply leaves every tab unselected.
				if (businessDetail.getBusinesses().getCategories().get(i).getCategory_id().equals(categoryId)) {
					view_2.setBackgroundResource(R.drawable.selector_order_title_blue_bg);
					foodshow_class_name.setTextColor(getResources().getColor(R.color.title_color));
				} else {
					view_2.setBackgroundResource(R.drawable.selector_order_title_white_bg);
					foodshow_class_name.setTextColor(getResources().getColor(R.color.color_63));
				}
				// projectNameViews and projectLayouts are filled in the same loop, so index i in
				// each refers to the same tab. CategoryClickListener depends on that.
				projectNameViews.add(foodshow_class_name);
				// Tabs are 2/7 of the screen wide and 3/23 of it high, for example 308 by 140 px
				// at 1080 px.
				RelativeLayout.LayoutParams projectParams = new RelativeLayout.LayoutParams((int) (AppUtils.getScreenWidth(this)) * 2 / 7, (int) (AppUtils.getScreenWidth(this)) * 3 / 23);
				projectParams.setMargins(5, 0, 0, 0);
				view_2.setLayoutParams(projectParams);
				projectLayout.addView(view_2);
				projectLayouts.add(view_2);
			}
		}
	}

	/**
	 * One table row per service, showing the icon, the name and its items joined by commas. When
	 * there are no services the table is hidden but the service section stays visible.
	 */
	private void showServices() {
		serviceLayout.setVisibility(View.VISIBLE);

		if (businessDetail.getBusinesses().getService_list() != null && businessDetail.getBusinesses().getService_list().size() > 0) {
			serviceTable.setVisibility(View.VISIBLE);
			serviceTable.removeAllViews();

			for (int i = 0; i < businessDetail.getBusinesses().getService_list().size(); i++) {
				TableRow view = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_service_row, null);
				LinearLayout llt = (LinearLayout) view.findViewById(R.id.llt);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
				ImageLoader.getInstance().displayImage(businessDetail.getBusinesses().getService_list().get(i).getIcon_url(), ivIcon);
				tvName.setText(businessDetail.getBusinesses().getService_list().get(i).getName());
				// Every item is prefixed with a comma and the first character is cut off
				// afterwards, for example ["A", "B"] gives ",A,B" and then "A,B". An empty list
				// leaves "" and the cut is skipped.
				String contentStr = "";
				if (businessDetail.getBusinesses().getService_list().get(i).getList().size() > 0) {
					for (int t = 0; t < businessDetail.getBusinesses().getService_list().get(i).getList().size(); t++) {
						contentStr += "," + businessDetail.getBusinesses().getService_list().get(i).getList().get(t);
					}
				}
				if (contentStr == null || contentStr.length() == 0) {

				} else {
					contentStr = contentStr.toString().substring(1, contentStr.length());
				}
				tvContent.setText(contentStr);

				// The last row gets only a left border and the others also get bottom borders, so
				// the table shows no rule below its final row.
				if (i == businessDetail.getBusinesses().getService_list().size() - 1) {
					tvContent.setBackgroundResource(R.drawable.bg_e1_w_left);
				} else {
					llt.setBackgroundResource(R.drawable.bg_e1_w_bottom_right);
					tvContent.setBackgroundResource(R.drawable.bg_e1_w_bottom);
				}
				serviceTable.addView(view);
			}
		} else
			serviceTable.setVisibility(View.GONE);
	}

	/**
	 * Copies the venue's non-null fields into a BusinessBean and stores it with
	 * PriceFormatter.saveBusiness. Along the way it sets dateBean's price.
	 */
	final void openBusinessBean() {
		BusinessBean businessBean = new BusinessBean();
		if (businessDetail.getBusinesses().getName() != null) {
			businessBean.setName(businessDetail.getBusinesses().getName());
		}
		if (businessDetail.getBusinesses().getSub_region() != null) {
			businessBean.setSub_region(businessDetail.getBusinesses().getSub_region());
		}
		if (businessDetail.getBusinesses().getLatitude() != null) {
			businessBean.setLatitude(businessDetail.getBusinesses().getLatitude() + "");
		}
		if (businessDetail.getBusinesses().getLongitude() != null) {
			businessBean.setLongitude(businessDetail.getBusinesses().getLongitude() + "");
		}
		if (businessDetail.getBusinesses().getAddress() != null) {
			businessBean.setAddress(businessDetail.getBusinesses().getAddress());
		}
		if (businessDetail.getBusinesses().getCategory_id() != null) {
			businessBean.setCategory_id(businessDetail.getBusinesses().getCategory_id());
		}
		if (businessDetail.getBusinesses().getBusiness_id() != null) {
			businessBean.setBusiness_id(businessDetail.getBusinesses().getBusiness_id());
		}
		if (businessDetail.getBusinesses().getPrice() != null) {
			businessBean.setPrice(businessDetail.getBusinesses().getPrice());
			// A non-empty price must parse as a float, for example "120" gives 120.0. An empty
			// string leaves the price at its earlier value.
			if (!businessDetail.getBusinesses().getPrice().isEmpty()) dateBean.setPrice(Float.parseFloat(businessDetail.getBusinesses().getPrice()));
		}
		if (businessDetail.getBusinesses().getPromote_price() != null) {
			businessBean.setPromote_price(businessDetail.getBusinesses().getPromote_price());
		}
		if (businessDetail.getBusinesses().getComment_avg() > 0) {
			businessBean.setComment_avg(businessDetail.getBusinesses().getComment_avg());
		}
		PriceFormatter.saveBusiness(businessBean, this);
	}

	/**
	 * One handler for every clickable view that initViews registered on this activity, chosen by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_phone:
			EventTracker.onEvent(BusinessDetailActivity.this, "business_detail_click_phone");
			// Shows the call dialog only when a non-empty number has been loaded; otherwise a
			// toast is shown.
			if (businessDetail != null && businessDetail.getBusinesses() != null && businessDetail.getBusinesses().getTelephone() != null && !businessDetail.getBusinesses().getTelephone().equals(""))
				DialogUtil.showCallDialog(this, businessDetail.getBusinesses().getTelephone() + "", businessDetail.getBusinesses().getTelephone() + "");
			else
				ToastUtil.show(this, "");
			break;
		case R.id.collect:
			// Without a logged-in user the login screen opens instead, and the favourite state is
			// not touched.
			if (AppUtils.getUser(this) == null)
				startActivity(this, LoginActivity.class, null, 10001);
			else {
				if (collected) {
					EventTracker.onEvent(this, "business_detail_click_collect", "");
					cancelCollect();
				} else {
					EventTracker.onEvent(this, "business_detail_click_collect", "");
					addCollect();
				}
			}
			break;
		case R.id.forward:
			EventTracker.onEvent(this, "business_detail_click_share");
			if (businessDetail != null && businessDetail.getBusinesses() != null) {
				// The share link and text are built only at tap time, from the loaded venue's id,
				// category, name and address.
				shareUrl = "http://m.courtfinder.example/court/detail?id=" + businessDetail.getBusinesses().getBusiness_id() + "" + businessDetail.getBusinesses().getCategory_id();
				shareName = businessDetail.getBusinesses().getName();
				shareAddress = businessDetail.getBusinesses().getAddress();
				shareContent = "在畅打发现一个不错的球馆，你也来看看吧。" + shareName + "," + shareAddress;
				showShareDialog();
			}
			break;
		case R.id.img_pic:
			// The header picture opens the album at index 0. The facility cards open it at later
			// indexes, computed in FacilityImageClickListener.
			if (businessDetail == null || businessDetail.getBusinesses() == null)
				break;
			Bundle bundle = new Bundle();
			bundle.putInt("index", 0);
			bundle.putInt("total", businessDetail.getBusinesses().getImage_count());
			bundle.putString("business_id", businessId);
			bundle.putString("category_id", categoryId);
			startActivity(this, BusinessAlbumViewActivity.class, bundle, 0);
			EventTracker.onEvent(this, "business_detail_click_gallery");
			break;
		case R.id.reflash_booking_btn:
			reloadBooking();
			break;
		case R.id.tv_business_detail_time:
			showTimeDialog();
			break;
		case R.id.btn_business_detail_reserver:
			// Reserving needs a loaded venue and a category id. Without them the tap does nothing.
			if (dateBean != null && businessDetail != null && businessDetail.getBusinesses() != null && categoryId != null) {
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("dateBean", dateBean);
				bundle2.putSerializable("businessBean", businessDetail.getBusinesses());
				bundle2.putString("category_id", categoryId);

				startActivity(this, SelectOrderByCallActivity.class, bundle2, 1001);
				EventTracker.onEvent(this, "enter_call_book");

			}
			break;
		case R.id.rlt_entrance:
			Bundle bundle3 = new Bundle();
			bundle3.putString("coterie_id", coterieId);
			bundle3.putString("coterie_name", coterieName);
			bundle3.putInt("code", 0);
			startActivity(this, MyPostListActivity.class, bundle3, 0);
			EventTracker.onEvent(this, "business_detail_click_forum_entrance");
			break;
		case R.id.rlt_refund:
			// Opens the refund rules page. When no app config or rule URL is stored, an empty URL
			// is passed.
			String url = "";
			if (AppUtils.getAppConfig(this) != null && AppUtils.getAppConfig(this).getRefund_rule_url() != null)
				url = AppUtils.getAppConfig(this).getRefund_rule_url();
			bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", "");
			startActivity(this, WebViewActivity.class, bundle, 0);
			break;
		case R.id.rlt_address:
			double lng = 0, lat = 0;
			String name = "";
			String address = "";
			// Coordinates arrive as strings. A null detail, a null coordinate or a non-numeric
			// value throws, and the catch shows a toast and leaves the switch without opening the
			// map.
			try {
				lng = Double.parseDouble((businessDetail.getBusinesses().getLongitude()));
				lat = Double.parseDouble(businessDetail.getBusinesses().getLatitude());
				name = businessDetail.getBusinesses().getName();
				address = businessDetail.getBusinesses().getAddress();
			} catch (Exception e) {
				ToastUtil.show(this, "");
				break;
			}
			bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putDouble("lat", lat);
			bundle.putDouble("lon", lng);
			bundle.putString("address", address);
			bundle.putString("category_id", categoryId);
			startActivity(BusinessDetailActivity.this, BusinessDetailMapActivity.class, bundle, 0);
			EventTracker.onEvent(BusinessDetailActivity.this, "business_detail_click_map");
			break;
		case R.id.rlt_more_review:
			// All reviews need a venue id, so a null or empty id makes the tap do nothing.
			if (businessId == null || businessId.equals(""))
				break;
			else {
				bundle = new Bundle();
				bundle.putString("business_id", businessId);
				startActivity(BusinessDetailActivity.this, CommentListActivity.class, bundle, 0);
				EventTracker.onEvent(BusinessDetailActivity.this, "business_detail_click_all_review");
			}
			break;
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, swallowing any error from showing it, then starts
	 * the add task. The listener dismisses the dialog when the task finishes.
	 */
	private void addCollect() {
		try {
			progressDialog = new ProgressDialog(BusinessDetailActivity.this);
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		addCollectTask = new AddCollectTask();
		addCollectTask.setListener(taskCallback);
		addCollectTask.execute();
	}

	/**
	 * Same flow as addCollect but removes the favourite. Both tasks write collectResult, which the
	 * listener reads.
	 */
	private void cancelCollect() {
		try {
			progressDialog = new ProgressDialog(BusinessDetailActivity.this);
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		cancelCollectTask = new CancelCollectTask();
		cancelCollectTask.setListener(taskCallback);
		cancelCollectTask.execute();
	}

	Dialog shareDialog = null;

	/**
	 * Builds the share dialog from its layout through DialogUtil. The four buttons each get a
	 * listener that dismisses shareDialog before sharing.
	 */
	private void showShareDialog() {
		shareDialog = new Dialog(this);
		View contentView = inflater.inflate(R.layout.dialog_share_business_2friend, null);
		shareDialog = DialogUtil.createDialog(this, contentView, shareDialog, true);
		ImageButton ib_pengyouquan = (ImageButton) contentView.findViewById(R.id.ib_pengyouquan);
		ImageButton ib_weixin = (ImageButton) contentView.findViewById(R.id.ib_wx);
		ImageButton ib_sina = (ImageButton) contentView.findViewById(R.id.ib_sina);
		ImageButton ib_mobile_message = (ImageButton) contentView.findViewById(R.id.ib_msg);
		ib_pengyouquan.setOnClickListener(new ShareMomentsClickListener(this));
		ib_weixin.setOnClickListener(new ShareWechatClickListener(this));
		ib_sina.setOnClickListener(new ShareSinaClickListener(this));
		ib_mobile_message.setOnClickListener(new ShareSmsClickListener(this));
	}

	Dialog timeDialog = null;

	/**
	 * Builds the time picker dialog. The date is preset from dateBean and the two spinners list
	 * start times and durations. Confirming goes through TimeCommitClickListener.
	 */
	private void showTimeDialog() {
		timeDialog = new Dialog(this);
		View contentView = inflater.inflate(R.layout.dialog_select_time, null);
		timeDialog = DialogUtil.createDialog(this, contentView, timeDialog, true);
		Spinner spStarttime = (Spinner) contentView.findViewById(R.id.sp_starttime);
		Spinner spStopTime = (Spinner) contentView.findViewById(R.id.sp_stoptime);
		DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
		Button btnCommit = (Button) contentView.findViewById(R.id.btn_commit);

		getResources().getStringArray(R.array.time_arry);
		getResources().getStringArray(R.array.duration_arry);

		Calendar calendar = Calendar.getInstance();
		// DateUtil.parseDate reads dateBean's start string, and Calendar's 0-based month feeds
		// DatePicker.updateDate directly.
		calendar.setTime(DateUtil.parseDate(dateBean.getStartTime()));
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		ArrayAdapter<CharSequence> starttimeAdapter = ArrayAdapter.createFromResource(this, R.array.time_arry, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> stoptimeAdapter = ArrayAdapter.createFromResource(this, R.array.duration_arry, android.R.layout.simple_spinner_item);
		spStarttime.setAdapter(starttimeAdapter);
		spStopTime.setAdapter(stoptimeAdapter);

		btnCommit.setOnClickListener(new TimeCommitClickListener(this, datePicker, spStarttime, spStopTime));
	}

	/**
	 * Stores the add-favourite response in collectResult for the shared listener, using the
	 * current user, venue and category.
	 */
	class AddCollectTask extends BaseTask {
		private AddCollectTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			final MyssxfApi api = new MyssxfApi(BusinessDetailActivity.this);
			collectResult = api.addFavorite(AppUtils.getUserId(BusinessDetailActivity.this), businessId, categoryId);
			return TaskResult.OK;
		}
	}

	class CancelCollectTask extends BaseTask {
		private CancelCollectTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			final MyssxfApi api = new MyssxfApi(BusinessDetailActivity.this);
			collectResult = api.removeFavorite(AppUtils.getUserId(BusinessDetailActivity.this), businessId, categoryId);
			return TaskResult.OK;
		}
	}

	/**
	 * Stores the venue detail for the current category, venue and user in businessDetail. The
	 * listener treats a null result as a load error.
	 */
	class LoadBusinessTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			final MyssxfApi api = new MyssxfApi(BusinessDetailActivity.this);
			businessDetail = api.getBusinessInfo(categoryId, businessId, userId);

			return TaskResult.OK;
		}
	}

	/**
	 * Stores the booking summary as a plain Object, because the listener decides how to show it by
	 * its runtime type.
	 */
	class LoadBookingTask extends BaseTask {
		private LoadBookingTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			final MyssxfApi api = new MyssxfApi(BusinessDetailActivity.this);
			bookingSumData = api.getBookingSum(categoryId, businessId);

			return TaskResult.OK;
		}
	}

	class FacilityImageClickListener implements OnClickListener {
		int position;

		public FacilityImageClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Album index of the first picture in the tapped facility group. Index 0 is the header
			// picture, so counting starts at 1 and adds the image counts of all earlier groups.
			// With counts 3 and 5, group 2 opens at 1 + 3 + 5 = 9.
			int index = 1;
			if (position > 0) {
				for (int i = 0; i < position; i++) {
					index += businessDetail.getBusinesses().getFacility_list_image().get(i).getImage_count();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			bundle.putInt("total", businessDetail.getBusinesses().getImage_count());
			bundle.putString("business_id", businessId);
			bundle.putString("category_id", categoryId);
			startActivity(BusinessDetailActivity.this, BusinessAlbumViewActivity.class, bundle, 0);
			EventTracker.onEvent(BusinessDetailActivity.this, "business_detail_click_image_info");
		}
	}

	/**
	 * The header picture keeps a 242:192 shape scaled to the screen, for example 1080 * 242 / 640
	 * = 408 px wide and 408 * 192 / 242 = 323 px high.
	 */
	private ViewGroup.LayoutParams picLayoutParams(ImageView imageView) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = (AppUtils.getScreenWidth(this) * 242) / 640;
		params.height = params.width * 192 / 242;
		return params;
	}

	/**
	 * Fetches the venue's forum topic into hotTopic. The listener shows or hides the forum
	 * entrance from it.
	 */
	class LoadHotTopicTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			final MyssxfApi api = new MyssxfApi(BusinessDetailActivity.this);
			hotTopic = api.getHotTopic(businessId);
			return TaskResult.OK;
		}
	}

	class LoadCommentsTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			final MyssxfApi api = new MyssxfApi(BusinessDetailActivity.this);
			// The request uses the pageIndex, pageSize and reviewFilter fields as they stand, so
			// the first page of three is fetched.
			commentResult = api.getComments(businessId, reviewFilter, pageIndex, pageSize);
			return TaskResult.OK;
		}
	}

	/** 各任务的结果：详情、预约日期或人次票、收藏、热门话题、评论 */
	static class BusinessDetailTaskListener implements TaskListener {
		final BusinessDetailActivity activity;

		BusinessDetailTaskListener(BusinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			BusinessDetailActivity a = activity;
			if (task instanceof LoadBusinessTask) {
				// A null response or missing venue switches the empty layout to its error state.
				// The retry button then goes through reloadDetail.
				if (a.businessDetail == null || a.businessDetail.getBusinesses() == null) {
					a.emptyLayout.showError();
					return;
				}
				a.emptyLayout.showView();
				BusinessDetail detail = a.businessDetail.getBusinesses();
				a.showBusinessDetail();
				a.openBusinessBean();
				// Only the exact string "1" counts as a favourite; null or any other value means
				// not collected.
				a.collected = "1".equals(detail.getIs_collect());
				a.collectButton.setSelected(a.collected);
				a.picCountText.setText(detail.getImage_count() + "");
				a.pointText.setText(detail.getComment_avg() + "");
				a.pointRatingBar.setRating(detail.getComment_avg());
				// The notice box shows only for a non-empty notice, and the refund box only when
				// is_refund equals 1.
				a.notiLayout.setVisibility(detail.getNotice() == null || detail.getNotice().equals("") ? View.GONE : View.VISIBLE);
				a.notiText.setText(detail.getNotice());
				a.refundContainer.setVisibility(detail.getIs_refund() == 1 ? View.VISIBLE : View.GONE);
				a.refundMsgText.setText(detail.getRefund_message());
				// The booking, hot-topic and comment loads start only after a successful detail
				// load, and run independently of each other.
				a.reloadBooking();
				LoadHotTopicTask hotTopicTask = a.new LoadHotTopicTask();
				hotTopicTask.setListener(this);
				hotTopicTask.execute();
				LoadCommentsTask commentsTask = a.new LoadCommentsTask();
				commentsTask.setListener(this);
				commentsTask.execute();
			} else if (task instanceof LoadBookingTask) {
				a.loadingProgress.setVisibility(View.GONE);
				// The two specific booking response types are tested first. Any other BaseResponse
				// shows the error row with its refresh icon. Null or any other object falls to the
				// last branch, which shows the phone row.
				if (a.bookingSumData instanceof GetBookingSumResponse) {
					a.bookingSum = (GetBookingSumResponse) a.bookingSumData;
					a.detailScrollView.setVisibility(View.VISIBLE);
					a.showOrders();
				} else if (a.bookingSumData instanceof GetBookingSumPeopleResponse) {
					a.peopleBookingSum = (GetBookingSumPeopleResponse) a.bookingSumData;
					a.peopleBookList.clear();
					a.peopleBookList.addAll(a.peopleBookingSum.getData());
					// A new adapter is built on each result rather than notifying the old one, so
					// the list shows the newly filled peopleBookList.
					a.peopleTicketAdapter = new PeopleTicketAdapter(a, a.peopleBookList);
					a.peopleList.setAdapter(a.peopleTicketAdapter);
				} else if (a.bookingSumData instanceof BaseResponse) {
					a.exceptLayout.setVisibility(View.VISIBLE);
				} else {
					a.phoneContainer.setVisibility(View.VISIBLE);
				}
			} else if (task instanceof AddCollectTask || task instanceof CancelCollectTask) {
				if (a.progressDialog != null) {
					a.progressDialog.dismiss();
				}
				// Status "0000" counts as success. The new state follows the task type: adding
				// sets collected, cancelling clears it.
				if (a.collectResult != null && "0000".equals(a.collectResult.getStatus())) {
					a.collected = task instanceof AddCollectTask;
					a.collectButton.setSelected(a.collected);
					ToastUtil.show(a, a.collected ? "收藏成功" : "已取消收藏");
				} else {
					// On failure the server message is toasted, or an empty text when no response
					// came back.
					ToastUtil.show(a, a.collectResult == null ? "" : a.collectResult.getMsg());
				}
			} else if (task instanceof LoadHotTopicTask) {
				// Without topic data the forum entrance is hidden, so rlt_entrance cannot be
				// tapped with stale ids.
				if (a.hotTopic == null || a.hotTopic.getData() == null) {
					a.entranceLayout.setVisibility(View.GONE);
					return;
				}
				a.coterieId = a.hotTopic.getData().getCoterie_id();
				a.coterieName = a.hotTopic.getData().getCoterie_name();
				a.entranceTitleText.setText(a.hotTopic.getData().getTitle());
				a.entranceContentText.setText(a.hotTopic.getData().getContent());
				ImageLoader.getInstance().displayImage(a.hotTopic.getData().getUrl(), a.entranceHeadImage);
				a.entranceLayout.setVisibility(View.VISIBLE);
			} else if (task instanceof LoadCommentsTask) {
				// The comments are cleared first, so a failed load leaves an empty list and the
				// review block is hidden.
				a.comments.clear();
				if (a.commentResult != null && a.commentResult.result != null) {
					a.comments.addAll(a.commentResult.result);
				}
				a.reviewLayout.setVisibility(a.comments.size() > 0 ? View.VISIBLE : View.GONE);
				a.commentAdapter = new CommentAdapter(a, a.comments, AppUtils.getScreenWidth(a));
				a.reviewList.setAdapter(a.commentAdapter);
			}
		}
	}

	/** 人次票：打开票的详情页，返回时按 index 更新 */
	static class PeopleTicketItemClickListener implements LinearLayoutForListView.ItemClickListener {
		final BusinessDetailActivity activity;

		PeopleTicketItemClickListener(BusinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(View view, Object data, int position) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", activity.peopleBookList.get(position));
			bundle.putInt("index", position);
			activity.startActivity(activity, SelectPeopleWebViewActivity.class, bundle, 10001);
		}
	}

	/** 日期格：进入该日的选场 */
	static class BookingDateClickListener implements OnClickListener {
		final BusinessDetailActivity activity;
		final int index;

		BookingDateClickListener(BusinessDetailActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("business_id", activity.businessId);
			bundle.putString("category_id", activity.categoryId);
			// The cell's date is formatted as yyyy-MM-dd and passed with the venue and category to
			// the court selection screen.
			bundle.putString("book_date", DateUtil.format(activity.bookingList.get(index).getBook_date(), "yyyy-MM-dd"));
			activity.startActivity(activity, SelectOrderActivity.class, bundle, 0);
		}
	}

	/** 项目：切换分类并重新读取预约数据 */
	static class CategoryClickListener implements OnClickListener {
		final BusinessDetailActivity activity;
		final int index;

		CategoryClickListener(BusinessDetailActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			BusinessDetailActivity a = activity;
			// Switches the active category, repaints every tab by its index, then reloads only the
			// booking data for the new category.
			a.categoryId = a.businessDetail.getBusinesses().getCategories().get(index).getCategory_id();
			for (int i = 0; i < a.projectLayouts.size(); i++) {
				a.projectLayouts.get(i).setBackgroundResource(i == index ? R.drawable.selector_order_title_blue_bg : R.drawable.selector_order_title_white_bg);
				a.projectNameViews.get(i).setTextColor(a.getResources().getColor(i == index ? R.color.title_color : R.color.color_63));
			}
			a.reloadBooking();
		}
	}

	/** 时间对话框确定：写回预约时间 */
	static class TimeCommitClickListener implements OnClickListener {
		final BusinessDetailActivity activity;
		final DatePicker datePicker;
		final Spinner startSpinner;
		final Spinner durationSpinner;

		TimeCommitClickListener(BusinessDetailActivity activity, DatePicker datePicker, Spinner startSpinner, Spinner durationSpinner) {
			this.activity = activity;
			this.datePicker = datePicker;
			this.startSpinner = startSpinner;
			this.durationSpinner = durationSpinner;
		}

		@Override
		public void onClick(View v) {
			// The stop hour is the start hour plus the duration, where the duration is the spinner
			// position plus 1. Start "18:00" with position 1 gives duration 2 and stop "20:00";
			// start "08:00" with position 0 gives "09:00". The stop time is zero-padded below 10.
			String start = startSpinner.getSelectedItem().toString();
			int duration = durationSpinner.getSelectedItemPosition() + 1;
			int stopHour = Integer.parseInt(start.split(":")[0]) + duration;
			// DatePicker months are 0-based, so 1 is added before formatting, matching initViews.
			activity.dateBean.setStartTime(PriceFormatter.formatDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()) + " " + start);
			activity.dateBean.setStopTime((stopHour < 10 ? "0" : "") + stopHour + ":00");
			activity.dateBean.setDuration(duration);
			activity.timeText.setText(activity.dateBean.getStartTime() + "-" + activity.dateBean.getStopTime());
			activity.timeDialog.dismiss();
		}
	}

	/** 分享：朋友圈、微信好友、新浪微博、短信 */
	static class ShareMomentsClickListener implements OnClickListener {
		final BusinessDetailActivity activity;

		ShareMomentsClickListener(BusinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.shareDialog.dismiss();
			// Passes type 1 to shareToWx, where ShareWechatClickListener passes 0. The link, name
			// and text come from the fields set when share was tapped.
			activity.activityHelper.shareToWx(1, activity.shareUrl, activity.shareName, activity.shareContent, null);
		}
	}

	static class ShareWechatClickListener extends ShareMomentsClickListener {
		ShareWechatClickListener(BusinessDetailActivity activity) {
			super(activity);
		}

		/**
		 * Same as the parent listener but with type 0. The subclasses only reuse the parent's
		 * activity field.
		 */
		@Override
		public void onClick(View v) {
			activity.shareDialog.dismiss();
			activity.activityHelper.shareToWx(0, activity.shareUrl, activity.shareName, activity.shareContent, null);
		}
	}

	static class ShareSinaClickListener extends ShareMomentsClickListener {
		ShareSinaClickListener(BusinessDetailActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			// The Weibo SDK's RequestListener reports the outcome, and a toast is shown for
			// success or failure.
			activity.shareDialog.dismiss();
			activity.activityHelper.shareWeibo(activity.shareContent, activity.shareUrl, new RequestListener() {
				@Override
				public void onComplete(String response) {
					ToastUtil.show(activity, "分享成功");
				}

				@Override
				public void onWeiboException(WeiboException e) {
					ToastUtil.show(activity, "分享失败");
				}
			});
		}
	}

	static class ShareSmsClickListener extends ShareMomentsClickListener {
		ShareSmsClickListener(BusinessDetailActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.shareDialog.dismiss();
			// An smsto: URI with no number lets the user pick the recipient. The body is the share
			// text directly followed by the link.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", activity.shareContent + activity.shareUrl);
			activity.startActivity(intent);
		}
	}
}
