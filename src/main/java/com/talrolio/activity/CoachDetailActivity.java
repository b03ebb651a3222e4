/*
 * Shows a coach's profile. It loads the coach info by id, fills the gallery, header, base info and
 * up to the returned comments, and only then requests the bookable time table, shown as week tabs
 * above a grid. Three task ids tell the responses apart. The first time load uses timeEmpty for
 * loading and error states, while reloads triggered by the "PaySuccess" and "AddSuccess"
 * broadcasts quietly replace the grid. Those receivers are registered in initData and unregistered
 * in onDestroy. The chat/order bar is revealed only when the viewed coach is not the logged-in
 * user.
 */
package com.talrolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.CoachCommentAdapter;
import com.talrolio.adapter.CoachDetailTimeAdapter;
import com.talrolio.adapter.GalleryPagerAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.GetBespeakTimeResponse;
import com.talrolio.data.GetCoachInfoResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.LinearLayoutForListView;
import com.welsanor.widget.MyViewPager;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import network.RequestParams;
import common.DateUtil;
import common.ImageOptions;
import common.ScreenUtil;
import common.StringUtils;
import common.ToastUtil;

/**
 * 教练详情
 */
public class CoachDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Matches the extra key that initData reads, although initData uses the literal string.
	 */
	public static final String KEY_COACH_ID = "coach_id";

	private CoachDetailTimeAdapter timeAdapter;

	private Titlebar titlebar;

	private MyViewPager galleryPager;
	TextView galleryCountText;
	/**
	 * Number of gallery images, used as the denominator of the "n/total" page label.
	 */
	int galleryCount;

	private RelativeLayout headImgLayout;
	private ImageView avatarImage;
	private RelativeLayout contentLayout;
	private ReboundScrollView scrollView;
	private EmptyLayout contentEmpty, timeEmpty;
	private LinearLayout reviewMoreLayout;

	private LinearLayoutForListView reviewList;
	private LinearLayout weekLayout;// 日期的星期布局
	private GridView timeGrid;

	private TextView nameText, areaText, baseInfoText, categoryText, commentAvgText, introText, priceText, serviceAreaText, studentCountText, totalTimeText;
	private ImageView genderImage;

	private CoachCommentAdapter commentAdapter;

	private String className = getClass().getSimpleName();
	private String coachName = "";

	private String coachId;
	/**
	 * bannerHeight and avatarSize are written by bannerLayoutParams and squareLayoutParams and
	 * read by headImgLayoutParams, so those two must run first.
	 */
	private int bannerHeight;
	private int avatarSize;

	/**
	 * coachInfoTaskId and bespeakTaskId drive the loading and error states; reloadTaskId marks
	 * broadcast reloads, which update the grid without touching timeEmpty.
	 */
	private String coachInfoTaskId;
	private String bespeakTaskId;
	private String reloadTaskId;

	/**
	 * Set from the coach info's c_uid when it loads; it is the target of the private chat and
	 * stays empty until then.
	 */
	String chatUserId = "";
	/**
	 * Read from the intent's "code" extra, defaulting to 0; a value of 1 blocks booking in
	 * onClick.
	 */
	int orderStatus = 0;

	PaySuccessReceiver payReceiver = null;
	AddSuccessReceiver addReceiver = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_detail;
	}

	class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// After a payment broadcast, the time table is reloaded without a loading state.
			reloadBespeakTime();

		}

	}

	class AddSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("----------------------------------AAAAA");
			reloadBespeakTime();
		}

	}

	@Override
	protected void findView() {

		galleryPager = getViewById(R.id.vp_coach_detail_img);

		titlebar = getViewById(R.id.titlebar_coach_detail);

		weekLayout = getViewById(R.id.ll_coach_detail_week);
		timeGrid = getViewById(R.id.gv_coach_detail_time);

		// 基础信息
		areaText = getViewById(R.id.tv_coach_detail_area);
		baseInfoText = getViewById(R.id.tv_coach_detail_baseinfo);
		categoryText = getViewById(R.id.tv_coach_detail_category_name);
		genderImage = getViewById(R.id.iv_coach_detail_gender);
		avatarImage = getViewById(R.id.iv_coach_detail_headimg);
		nameText = getViewById(R.id.tv_coach_detail_name);

		commentAvgText = getViewById(R.id.tv_coach_detail_comment_avg);

		introText = getViewById(R.id.tv_coach_detail_introduce);
		priceText = getViewById(R.id.tv_coach_detail_price);
		serviceAreaText = getViewById(R.id.tv_coach_detail_service_area);
		studentCountText = getViewById(R.id.tv_coach_detail_student_count);
		totalTimeText = getViewById(R.id.tv_coach_detail_total_time);
		galleryCountText = getViewById(R.id.tv_coach_detail_viewpager_count);

		reviewList = getViewById(R.id.lv_coach_detail_review);
		scrollView = getViewById(R.id.sl_coach_detail_content);
		reviewMoreLayout = getViewById(R.id.ll_coach_detail_review_more);
		contentLayout = getViewById(R.id.rl_coach_detail_content);
		headImgLayout = getViewById(R.id.rl_coach_detail_headimg);
		// contentEmpty overlays the whole scroll view, and timeEmpty overlays only the time grid,
		// so the two can show their states independently.
		contentEmpty = new EmptyLayout(this, scrollView);
		timeEmpty = new EmptyLayout(this, timeGrid, false);

		// The order matters: the header margin is derived from the banner height and avatar size
		// that the two calls before it store.
		galleryPager.setLayoutParams(bannerLayoutParams(galleryPager));
		avatarImage.setLayoutParams(squareLayoutParams(avatarImage));
		headImgLayout.setLayoutParams(headImgLayoutParams(headImgLayout));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		payReceiver = new PaySuccessReceiver();
		addReceiver = new AddSuccessReceiver();
		// Receivers react only to these action strings.
		registerReceiver(payReceiver, new IntentFilter("PaySuccess"));
		registerReceiver(addReceiver, new IntentFilter("AddSuccess"));

		bindListeners();

		orderStatus = getIntent().getIntExtra("code", 0);

		coachId = getIntent().getExtras().getString("coach_id");

		// 加载教练信息
		loadCoachInfo();
	}

	private void bindListeners() {
		titlebar.setLeftClickListener(this);
		getViewById(R.id.ll_coach_detail_chat).setOnClickListener(this);
		getViewById(R.id.ll_coach_detail_order).setOnClickListener(this);
		reviewMoreLayout.setOnClickListener(this);
		galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based and the label is one-based, e.g. position 0 of 4 shows
				// "1/4".
				galleryCountText.setText((position + 1) + "/" + galleryCount);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		contentEmpty.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {

			@Override
			public void onRefreshButton() {
				loadCoachInfo();
			}
		});
		timeEmpty.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {

			@Override
			public void onRefreshButton() {
				loadBespeakTimeWithLoading();
			}
		});
	}

	final void loadCoachInfo() {
		contentEmpty.showLoading();
		RequestParams params = new RequestParams();
		params.put("action", "get_coach_info");
		params.put("coach_id", coachId);
		params.setUrl(ApiConfig.API_URL);

		coachInfoTaskId = requestDate(params, GetCoachInfoResponse.class);
	}

	/**
	 * 加载约课时间
	 */
	final void loadBespeakTimeWithLoading() {
		timeEmpty.showLoading();
		RequestParams params = new RequestParams();
		params.put("action", "get_bespeak_time");
		params.put("coach_id", coachId);
		params.setUrl(ApiConfig.API_URL);

		bespeakTaskId = requestDate(params, GetBespeakTimeResponse.class);
	}

	/**
	 * No loading view is shown, so the current grid stays visible; a failed reload matches neither
	 * branch in requestError and leaves the old grid.
	 */
	private void reloadBespeakTime() {
		RequestParams params = new RequestParams();
		params.put("action", "get_bespeak_time");
		params.put("coach_id", coachId);
		params.setUrl(ApiConfig.API_URL);

		reloadTaskId = requestDate(params, GetBespeakTimeResponse.class);
	}

	@Override
	public void requestSuccese(String taskId, BaseResponse baseResponse) {
		super.requestSuccese(taskId, baseResponse);

		// Responses are matched against the task ids in turn: first load of times, coach info,
		// then broadcast reload.
		if (taskId.equals(bespeakTaskId)) {
			timeEmpty.showView();
			showBespeakTime((GetBespeakTimeResponse) baseResponse);
		} else if (taskId.equals(coachInfoTaskId)) {
			GetCoachInfoResponse response = (GetCoachInfoResponse) baseResponse;
			// 填充基础信息
			showCoachInfo(response.getData());
			// 加载约课时间表
			loadBespeakTimeWithLoading();
			showCoachContent();
			chatUserId = response.getData().getC_uid();
		} else if (reloadTaskId.equals(taskId)) {
			GetBespeakTimeResponse response = (GetBespeakTimeResponse) baseResponse;
			// 填充约课时间表
			showBespeakTime(response);
		}
	}

	/**
	 * 展示基础信息和评论
	 * 
	 * @param coach
	 */
	private void showCoachInfo(GetCoachInfoResponse.CoachInfo coach) {

		// 头像、性别
		ImageLoader.getInstance().displayImage(coach.getAvatar(), avatarImage);
		// Only "f" selects the lady icon, and every other value shows the man icon.
		if (coach.getGender().equals("f")) {
			genderImage.setImageResource(R.drawable.icon_lady);
		} else {
			genderImage.setImageResource(R.drawable.icon_man);
		}
		// 活动范围
		if (!StringUtils.isEmpty(coach.getOften_area())) {
			areaText.setText(StringUtils.formatArea(coach.getOften_area()));
		} else {
			getViewById(R.id.lint_hor4).setVisibility(View.GONE);
			getViewById(R.id.ll_coach_detail_ofen_area).setVisibility(View.GONE);
		}
		// 姓名
		coachName = coach.getCoach_name();
		nameText.setText(coach.getCoach_name());
		// 评分
		commentAvgText.setText(PriceFormatter.formatDecimal(1, coach.getComment_avg()));
		// 自我介绍
		introText.setText(coach.getIntroduce());
		// 价格
		priceText.setText(PriceFormatter.format(coach.getCategory_price()) + "元/小时");
		// 总学员数
		studentCountText.setText(coach.getStudent_count() + "人");
		// 约课总课时
		totalTimeText.setText(coach.getTotoal_time() + "小时");
		// 基础信息
		String age = coach.getAge() != 0 ? coach.getAge() + "岁" : "";
		String heigth = age + "/" + PriceFormatter.format(coach.getHeight()) + "cm";
		String weight = heigth + "/" + PriceFormatter.format(coach.getWeight()) + "kg";
		baseInfoText.setText(weight);
		// 轮播图

		showGallery(coach.getGallery());
		// 教学项目
		if (coach.getCategory_list() != null) {
			String category = "";
			for (GetCoachInfoResponse.CoachInfo.Category list : coach.getCategory_list()) {
				// Each name is prefixed with a space, so the result starts with a space.
				category += " " + list.getCat_name();
			}
			categoryText.setText(category);
		}
		// 服务区域
		if (coach.getService_area_list() != null && coach.getService_area_list().size() != 0) {
			String serverArea = "";
			for (GetCoachInfoResponse.CoachInfo.ServiceArea list : coach.getService_area_list()) {
				serverArea += StringUtils.toDisplayString(list.getRegion_name()) + " ";
			}
			serviceAreaText.setText(serverArea);
		} else {
			getViewById(R.id.ll_coach_detail_service_area).setVisibility(View.GONE);
		}
		// 评论列表
		if (coach.getComment_list() != null) {
			commentAdapter = new CoachCommentAdapter(CoachDetailActivity.this, coach.getComment_list());
			reviewList.setAdapter(commentAdapter);
			// The "more" link appears only with 3 or more comments; otherwise it keeps the
			// layout's own visibility.
			if (coach.getComment_list().size() >= 3) {
				reviewMoreLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 隐藏内容空白提示，展示教练相关内容
	 */
	private void showCoachContent() {
		contentEmpty.showView();
		contentLayout.setVisibility(View.VISIBLE);
		// 点单或者聊天
		if (!coachId.equals(AppUtils.getUserId(this))) {
			getViewById(R.id.ll_coach_detail_bottom).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestError(String taskId, String error, BaseResponse baseResponse) {

		super.requestError(taskId, error, baseResponse);
		// Only the two tracked loads show an error state; broadcast reload failures change
		// nothing.
		if (taskId.equals(coachInfoTaskId)) {
			contentEmpty.showError();
		} else if (taskId.equals(bespeakTaskId)) {
			timeEmpty.showError();
		}
	}

	@Override
	public void requestException(String taskId, String error, BaseResponse baseResponse) {

		super.requestException(taskId, error, baseResponse);
		if (taskId.equals(coachInfoTaskId)) {
			contentEmpty.showError();
		} else if (taskId.equals(bespeakTaskId)) {
			timeEmpty.showError();
		}
	}

	/**
	 * 填充轮播图布局
	 * 
	 * @param content
	 */
	private void showGallery(List<GetCoachInfoResponse.CoachInfo.Gallery> content) {
		List<View> viewList = new ArrayList<View>();
		// With images, one CENTER_CROP view is made per entry and the label starts at "1/n"; with
		// none, a single background placeholder is used and the label is hidden.
		if (content != null && content.size() != 0) {
			for (GetCoachInfoResponse.CoachInfo.Gallery entity : content) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(entity.getImage_url(), image, ImageOptions.getDefaultOptions());
				viewList.add(image);
			}
			galleryCount = content.size();
			galleryCountText.setText("1/" + galleryCount);
		} else {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundResource(R.drawable.selector_click_tr_50off_bg);
			viewList.add(image);
			galleryCountText.setVisibility(View.GONE);
		}
		// The raw list, possibly null, is passed to the adapter along with the views.
		galleryPager.setAdapter(new GalleryPagerAdapter(this, viewList, content));
		galleryPager.requestFocus();
	}

	/***
	 * 轮播图布局
	 * 
	 * @param vp
	 */
	private ViewGroup.LayoutParams bannerLayoutParams(View vp) {
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// 按照宽度的三分之一展示
		lp.height = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20)) / 3;
		bannerHeight = lp.height;
		return lp;
	}

	/***
	 * 正方形布局
	 * 
	 * @param vp
	 */
	private ViewGroup.LayoutParams squareLayoutParams(ImageView vp) {
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		// 按照宽度的三分之一展示
		lp.height = ScreenUtil.getDisplayWidth() / 3;
		lp.width = lp.height;
		avatarSize = lp.height;
		return lp;
	}

	/***
	 * 头像布局布局
	 * 
	 * @param vp
	 */
	private ViewGroup.LayoutParams headImgLayoutParams(View vp) {
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vp.getLayoutParams();
		// 头像中心与轮播图底边对齐
		rp.topMargin = bannerHeight - avatarSize / 2;
		return rp;
	}

	/**
	 * 展示可预约时间
	 * 
	 * @param response
	 */
	private void showBespeakTime(GetBespeakTimeResponse response) {

		// Both the tabs and the grid come from the same data list, one tab per entry.
		showWeekTabs(response);
		showTimeGrid(response);
	}

	/**
	 * 填充时间表
	 */
	private void showTimeGrid(GetBespeakTimeResponse response) {

		timeAdapter = new CoachDetailTimeAdapter(CoachDetailActivity.this, response.getData());

		timeGrid.setAdapter(timeAdapter);
	}

	/**
	 * 填充星期布局
	 * 
	 * @param response
	 */
	@SuppressWarnings("deprecation")
	private void showWeekTabs(GetBespeakTimeResponse response) {

		// Old tabs are cleared because reloads rebuild them.
		weekLayout.removeAllViews();

		for (int i = 0; i < response.getData().size(); i++) {
			TextView week = new TextView(CoachDetailActivity.this);
			// Each tab takes an equal share of the window width by integer division, e.g. 1080 / 7
			// = 154; an empty list skips the loop, so no division by zero occurs.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.getWindowWidth(this) / response.getData().size(), LinearLayout.LayoutParams.WRAP_CONTENT);
			week.setLayoutParams(lp);
			week.setGravity(Gravity.CENTER);
			week.setTextColor(getResources().getColor(R.color.color_93));
			week.setTextSize(15);
			// The first entry is labelled as today, and the rest by the weekday of their date.
			if (i == 0) {
				week.setText("今天");
			} else {
				week.setText(DateUtil.formatWeekDay(response.getData().get(i).getDate()));
			}
			weekLayout.addView(week);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_coach_detail_chat:

			EventTracker.onEvent(this, "click_coach_detail_chat");

			// An empty user id sends the user to login with request code 10011, which
			// onActivityResult uses to re-evaluate the bottom bar.
			if (!AppUtils.getUserId(this).equals("")) {
				// With no RongIM instance the click does nothing.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startConversation(CoachDetailActivity.this, Conversation.ConversationType.PRIVATE, chatUserId, coachName);
				}
			} else {
				startActivity(this, LoginActivity.class, null, 10011);
			}

			break;
		case R.id.ll_coach_detail_order:

			EventTracker.onEvent(this, "click_coach_detail_booking");

			// The click event is already tracked before this check stops the booking.
			if (orderStatus == 1) {
				ToastUtil.show(this, "您有一个未支付订单!");
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString("coach_id", coachId);
			startActivity(this, CoachBookingActivity.class, bundle, 10000);
			break;
		case R.id.ll_coach_detail_review_more:

			EventTracker.onEvent(this, "click_coach_detail_more_comment");

			// The comment list screen reads the same "coach_id" extra.
			Intent i = new Intent(CoachDetailActivity.this, CoachCommentListActivity.class);
			i.putExtra("coach_id", coachId);
			startActivity(i);
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10011:
			// After login, the bar is hidden if the newly logged-in user is this coach.
			if (!coachId.equals(AppUtils.getUserId(this))) {
				getViewById(R.id.ll_coach_detail_bottom).setVisibility(View.VISIBLE);
			} else {
				getViewById(R.id.ll_coach_detail_bottom).setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in initData.
		unregisterReceiver(payReceiver);
		unregisterReceiver(addReceiver);
	}
}
