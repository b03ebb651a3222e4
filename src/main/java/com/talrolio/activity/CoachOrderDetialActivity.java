/*
 * Shows one coach booking order and runs the actions its current state allows. initData reads the
 * order id from the intent and sends two requests at once, one for the order details and one for
 * the cancel causes. requestSuccese tells the replies apart by comparing each task id with the ids
 * stored when the requests were sent. The order reply fills the views and maps show_status (with
 * is_can_cancel, comment_status and complain_status) to the status label, the bottom button's text
 * and style, and whether the title bar offers a complaint. onClick branches on the same codes to
 * pay, cancel, confirm, comment or book again. A successful cancel or confirm reloads the order,
 * and so does a return from the screens opened with a request code.
 */
package com.talrolio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.CoachOrderCauseAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.CancelCauseResponse;
import com.talrolio.data.GetCoachOrderInfoResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import base.BaseResponse;
import network.RequestParams;
import common.DateUtil;
import common.DialogUtil;
import common.ImageOptions;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CoachOrderDetialActivity extends BaseActivity implements
		View.OnClickListener {

	Titlebar titlebar;
	ReboundScrollView scrollView;
	EmptyLayout emptyLayout;
	CircleImageView avatarImage;
	ImageView genderImage;
	TextView nameText;
	TextView introduceText;
	TextView phoneText;
	TextView statusText;
	TextView projectText;
	TextView timeText;
	TextView timeLeftText;
	TextView placeText;
	TextView startTimeText;
	TextView amountText;
	TextView orderNoText;
	RelativeLayout businessInfoLayout;
	Button submitButton;
	LinearLayout bottomLayout;
	LinearLayout personalLayout;
	/**
	 * Each task id holds the id that requestDate returned for the latest request of that kind, and
	 * replies are matched against it; before the request is sent, the empty string matches no
	 * reply.
	 */
	private String orderInfoTaskId = "";
	private String cancelTaskId = "";
	private String confirmTaskId = "";
	private String cancelCauseTaskId = "";
	String orderId = "";
	/**
	 * The reason_id that cancelBooking sends. It is preset to the first cause when the causes
	 * arrive and changed by taps in the cancel dialog; it stays as it was if the cause list comes
	 * back empty.
	 */
	String reasonId = "";
	CancelCauseResponse cancelCauseResponse;
	GetCoachOrderInfoResponse coachOrderInfoResponse;
	/**
	 * The adapter and the item listener share this list. It is only cleared and refilled, never
	 * replaced, so an adapter built earlier shows new causes after notifyDataSetChanged.
	 */
	List<CancelCauseResponse.CancelCauseData> cancelCauses = new ArrayList<CancelCauseResponse.CancelCauseData>();
	CoachOrderCauseAdapter causeAdapter;
	/**
	 * Taken from the "code" extra, 0 when absent; it decides whether tapping the coach card opens
	 * the coach detail or just closes this screen.
	 */
	int entryCode = 0;
	/**
	 * Reset on every order load and set only when the status allows complaints and complain_status
	 * is "1"; it gates the right title button.
	 */
	boolean canComplain = false;
	boolean needsCommentAction = false;
	@Override
	protected int setLayout() {
		return R.layout.activity_coach_order_detial;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		avatarImage = (CircleImageView) getViewById(R.id.iv_title);
		genderImage = (ImageView) getViewById(R.id.iv_gender);
		nameText = (TextView) getViewById(R.id.tv_name);
		introduceText = (TextView) getViewById(R.id.tv_introduce);
		phoneText = (TextView) getViewById(R.id.tv_phone);
		statusText = (TextView) getViewById(R.id.tv_status);
		projectText = (TextView) getViewById(R.id.tv_project);
		timeText = (TextView) getViewById(R.id.tv_time);
		timeLeftText = (TextView) getViewById(R.id.tv_time_left);
		placeText = (TextView) getViewById(R.id.tv_place);
		startTimeText = (TextView) getViewById(R.id.tv_start_time);
		amountText = (TextView) getViewById(R.id.tv_amount);
		orderNoText = (TextView) getViewById(R.id.tv_sn);
		submitButton = (Button) getViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		bottomLayout = (LinearLayout) getViewById(R.id.llt_bottom);
		emptyLayout = new EmptyLayout(this, scrollView);
		emptyLayout.setGravity(bottomLayout, 2);
		businessInfoLayout = (RelativeLayout) getViewById(R.id.rlt_business_info);
		businessInfoLayout.setOnClickListener(this);
		personalLayout = (LinearLayout) getViewById(R.id.llt_personal);
		personalLayout.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		entryCode = getIntent().getIntExtra("code", 0);
		orderId = getIntent().getStringExtra("order_id");
		// The loading view stays until the order reply arrives; a failure switches to the error
		// view, whose refresh button re-requests only the order.
		emptyLayout.showLoading();
		// Cancel causes are fetched up front because the cancel dialog lists the causes from that
		// response.
		requestOrderInfo();
		requestCancelCause();
		emptyLayout.setRefreshButtonListener(new RefreshButtonListener(this));
	}

	void requestOrderInfo() {
		RequestParams params = new RequestParams();
		params.put("action", "get_coach_order_info");
		params.put("ver", "1.0");
		params.put("order_id", orderId);
		params.setUrl(ApiConfig.COACH_URL);
		// The returned task id is kept so requestSuccese and requestError can recognise this
		// reply.
		orderInfoTaskId = requestDate(params, GetCoachOrderInfoResponse.class);
	}

	/**
	 * Sends the cause currently held in reasonId; on success requestSuccese reloads the order so
	 * the new status shows.
	 */
	void cancelBooking() {
		RequestParams params = new RequestParams();
		params.put("action", "cancel_bespeak");
		params.put("ver", "1.0");
		params.put("user_id", AppUtils.getUserId(this));
		params.put("order_id", orderId);
		params.put("reason_id", reasonId);
		params.setUrl(ApiConfig.COACH_URL);
		cancelTaskId = requestDate(params, BaseResponse.class);
		// The tracking event fires when the request is sent, whatever its outcome.
		EventTracker.onEventWithLabel(this, "click_coach_order_bottom", "取消预约");

	}

	/**
	 * Confirmation step before confirming the service; dialogClickListener is passed to the dialog
	 * and calls confirmService.
	 */
	void showCancelConfirm() {
		DialogUtil.showConfirmDialog(this, "是否确认？",
				"确认后约练费用将会打到对方的账户", "",
				"", null, dialogClickListener);
	}
	
	void confirmService(){
		RequestParams params = new RequestParams();
		params.put("action", "confirm_service");
		params.put("ver", "1.0");
		params.put("user_id", AppUtils.getUserId(this));
		params.put("order_id", orderId);
		params.setUrl(ApiConfig.COACH_URL);
		confirmTaskId = requestDate(params, BaseResponse.class);
	}

	/**
	 * Needs no order id, so it can run alongside the order request.
	 */
	void requestCancelCause() {
		RequestParams params = new RequestParams();
		params.put("action", "cancel_cause");
		params.put("ver", "1.0");
		params.put("user_id", AppUtils.getUserId(this));
		params.setUrl(ApiConfig.COACH_URL);
		cancelCauseTaskId = requestDate(params, CancelCauseResponse.class);
	}

	@Override
	public void requestError(String requestId, String hint,
			BaseResponse baseResult) {
		super.requestError(requestId, hint, baseResult);
		// Only a failed order request changes the page: the bottom bar is removed and the error
		// view shown. Failed cancel, confirm or cause requests leave the page as it is, beyond
		// what the base class does.
		if (requestId == orderInfoTaskId) {
			bottomLayout.setVisibility(View.GONE);
			emptyLayout.showError();
		}
	}

	@Override
	public void requestSuccese(String taskId, BaseResponse baseResult) {
		super.requestSuccese(taskId, baseResult);
		// Causes are rebuilt with the first one selected and its id in reasonId. For causes A, B,
		// C, A is marked, reasonId becomes A's id, and B and C are unmarked.
		if (cancelCauseTaskId.equals(taskId)) {
			cancelCauseResponse = (CancelCauseResponse) baseResult;
			cancelCauses.clear();
			cancelCauses.addAll(cancelCauseResponse.getData());
			if (cancelCauses.size() > 0) {
				for (int i = 0; i < cancelCauses.size(); i++) {
					if (i == 0) {
						cancelCauses.get(i).setSelect(true);
						reasonId = cancelCauses.get(i).getReason_id();
					} else {
						cancelCauses.get(i).setSelect(false);
					}
				}
			}
			// The adapter may not exist yet if the cancel dialog was never opened; if it does, it
			// already shows this list and only needs notifying.
			if (causeAdapter == null) {
				causeAdapter = new CoachOrderCauseAdapter(this, cancelCauses);
			} else {
				causeAdapter.notifyDataSetChanged();
			}
		}

		if (cancelTaskId.equals(taskId)) {
			requestOrderInfo();
		}
		// A successful confirmation goes straight to the comment screen.
		if(confirmTaskId.equals(taskId)){
			openCommentActivity();
		}
		if (taskId == orderInfoTaskId) {
			coachOrderInfoResponse = (GetCoachOrderInfoResponse) baseResult;
			// With null data nothing is filled and the loading view stays.
			if (coachOrderInfoResponse.getData() != null) {
				emptyLayout.showView();
				ImageLoader.getInstance().displayImage(
						coachOrderInfoResponse.getData().getCoach_avatar(),
						avatarImage, ImageOptions.getAvatarOptions());
				nameText.setText(coachOrderInfoResponse.getData()
						.getCoach_name());
				// For age 28, height 180 and weight 75 this gives "28岁/180cm/75kg".
				String infoText = new StringBuilder()
						.append(coachOrderInfoResponse.getData().getCoach_age())
						.append("岁/")
						.append(coachOrderInfoResponse.getData()
								.getCoach_height()).append("cm/")
						.append(coachOrderInfoResponse.getData()
								.getCoach_weight()).append("kg").toString();
				introduceText.setText(infoText);
				phoneText.setText(coachOrderInfoResponse.getData()
						.getCoach_phone());
				// isComplain: the complaint entry may be shown; isBlue: outlined button style
				boolean isComplain = false;
				String status = "";
				boolean isBlue = false;
				// Each show_status code sets the button text, status label, complaint eligibility
				// and style. For example, "5" with is_can_cancel "1" gives the cancel text, an
				// outlined blue button and a possible complaint; "5" otherwise, "10" and "15" give
				// the confirm-and-comment text. A code not listed keeps the defaults: empty label,
				// orange style, no complaint, button text unchanged.
				if (coachOrderInfoResponse.getData().getShow_status()
						.equals("0")) {
					submitButton.setText("立即支付");
					isComplain = false;
					status = "待支付";
					isBlue = false;
				} else if(coachOrderInfoResponse.getData().getShow_status()
						.equals("5")){
					if(coachOrderInfoResponse.getData().getIs_can_cancel().equals("1")){
						submitButton.setText("取消预约");
						isComplain  = true;
						status = "待开始";
						isBlue = true;
					}else {
						needsCommentAction = true;
						submitButton.setText("确认并评价");
						isComplain = true;
						status = "待开始";
						isBlue = false;
					}
				}else if(coachOrderInfoResponse.getData().getShow_status()
						.equals("10")){
					needsCommentAction = true;
					submitButton.setText("确认并评价");
					isComplain = true;
					status = "进行中";
					isBlue = false;
				}else if(coachOrderInfoResponse.getData().getShow_status()
						.equals("15")){
					needsCommentAction = true;
					submitButton.setText("确认并评价");
					isComplain = true;
					status = "待确认";
					isBlue = false;
				}else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("20")) {
					// comment_status "1" offers a comment and "2" offers booking again; any other
					// value leaves the button text as it was.
					if (coachOrderInfoResponse.getData().getComment_status()
							.equals("1")) {
						submitButton.setText("评价");
						needsCommentAction = true;
						isComplain = true;
						status = "已完成";
						isBlue = false;
					} else if (coachOrderInfoResponse.getData()
							.getComment_status().equals("2")) {
						submitButton.setText("再次预约");
						isComplain = true;
						status = "已完成";
						isBlue = false;
					} else {
						isComplain = true;
						status = "已完成";
						isBlue = false;
					}
					
				} else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("25")) {
					submitButton.setText("重新预约");
					isComplain = false;
					status = "已取消";
					isBlue = false;
				} else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("30")) {
					submitButton.setVisibility(View.GONE);
					isComplain = false;
					status = "已取消";
					isBlue = false;
				} else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("35")) {
					submitButton.setVisibility(View.GONE);
					isComplain = false;
					status = "已取消";
					isBlue = false;
				} else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("27")) {
					submitButton.setText("再次预约");
					isBlue = true;
					status = "已取消";
					isComplain = false;
				}
				// Cleared before the new state is evaluated, so a reload into a state without
				// complaints turns the title button off.
				canComplain = false;
				if(isComplain){
					// "1" shows the complaint entry and enables it, "2" shows a grey
					// already-complained label that stays inert because canComplain stays false;
					// any other value sets neither.
					if(coachOrderInfoResponse.getData().getComplain_status().equals("1")){
						titlebar.setRightText("投诉");
						canComplain = true;
					}else if(coachOrderInfoResponse.getData().getComplain_status().equals("2")){
						titlebar.setRightText("已投诉");
						titlebar.setRightColor(getResources().getColor(R.color.color_93));
					}
				}
				// Style is set on every load, so a change of state also changes the look: outlined
				// blue with a colour selector for the text, otherwise solid orange with white
				// text.
				if(!isBlue){
					submitButton.setBackgroundResource(R.drawable.btn_orange_bg);
					submitButton.setTextColor(getResources().getColor(R.color.white));
				}else {
					submitButton.setBackgroundResource(R.drawable.btn_blue_stroke_bg);
					submitButton.setTextColor(getResources().getColorStateList(R.drawable.selector_text_blue_to_white));
				}
				statusText.setText(status);
				projectText.setText(coachOrderInfoResponse.getData()
						.getCategory_name());
				String periodText = "";
				// "1" is morning, "2" afternoon, and any other value, unknown ones included, is
				// shown as evening.
				if (coachOrderInfoResponse.getData().getTime_range()
						.equals("1")) {
					periodText = "上午";
				} else if (coachOrderInfoResponse.getData().getTime_range()
						.equals("2")) {
					periodText = "下午";
				} else {
					periodText = "晚上";
				}
				// The date in yyyy-M-dd form, then the weekday in parentheses, then the period of
				// day.
				String dateText = new StringBuilder()
						.append(DateUtil.format(coachOrderInfoResponse.getData().getDatetime(), "yyyy-M-dd"))
						.append("(").append(DateUtil.getWeekDay(coachOrderInfoResponse.getData().getDatetime()))
						.append(")").append(periodText).toString();
				timeText.setText(dateText);
				// Integer division by 60 keeps whole units: 90 gives 1 and 150 gives 2.
				int hours = coachOrderInfoResponse.getData().getDuration()/60;
				timeLeftText.setText(new StringBuilder().append(hours).append("小时").toString());
				placeText.setText(coachOrderInfoResponse.getData().getAddress());
				startTimeText.setText(DateUtil.format(coachOrderInfoResponse.getData().getStart_time(), "HH:mm"));
				amountText.setText(new StringBuilder().append(PriceFormatter.format(coachOrderInfoResponse.getData().getGoods_amount())).append("元").toString());
				orderNoText.setText(coachOrderInfoResponse.getData().getOrder_no());
				// "m" and "f" pick an icon; any other value leaves the image the layout started
				// with.
				if(coachOrderInfoResponse.getData().getCoach_gender().equals("m")){
					genderImage.setImageResource(R.drawable.icon_man);
				}else if(coachOrderInfoResponse.getData().getCoach_gender().equals("f")){
					genderImage.setImageResource(R.drawable.icon_girl);
				}
				// The bottom bar becomes visible only after order data has been shown.
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Needs a loaded order for the coach id. It opens the comment screen with request code 10006
	 * and at once reloads the order; onActivityResult reloads again when that screen returns
	 * RESULT_OK.
	 */
	void openCommentActivity(){
		Bundle bundle = new Bundle();
		bundle.putString("order_id", orderId);
		bundle.putString("coach_id", coachOrderInfoResponse.getData().getCoach_id());
		startActivity(this, CoachCommentActivity.class , bundle, 10006);
		requestOrderInfo();
	}

	@Override
	public void requestException(String requestId, String errorMessage,
			BaseResponse baseResult) {
		super.requestException(requestId, errorMessage, baseResult);
		// Same as requestError except that INVISIBLE keeps the bottom bar's space in the layout.
		if (requestId == orderInfoTaskId) {
			emptyLayout.showError();
			bottomLayout.setVisibility(View.INVISIBLE);;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// These branches mirror the status chain in requestSuccese, so a button label and its
			// action change together. Codes 30 and 35, where the button is hidden, have no branch.
			case R.id.btn_submit:
				if (coachOrderInfoResponse.getData().getShow_status()
						.equals("0")) {
					Bundle bundle = new Bundle();
					bundle.putString("order_id", new StringBuilder().append(coachOrderInfoResponse.getData().getOrder_id()).toString());
					startActivity(this, CommonPayActivity.class, bundle, 10000);
					EventTracker.onEventWithLabel(this, "click_coach_order_bottom", "马上支付");
				}else if(coachOrderInfoResponse.getData().getShow_status().equals("5")){
					if(coachOrderInfoResponse.getData().getIs_can_cancel().equals("1")){
						// The dialog is built on the first tap and reused after that; it keeps
						// showing the shared cause list through the adapter.
						if (cancelDialog == null) {
							showCancelDialog();
						} else {
							cancelDialog.show();
						}
					}else{
						// When status 5 cannot be cancelled the button reads confirm and comment,
						// so it shows the same confirmation as codes 10 and 15.
						showCancelConfirm();
					}
				}else if(coachOrderInfoResponse.getData().getShow_status().equals("10")){
					showCancelConfirm();
				}else if(coachOrderInfoResponse.getData().getShow_status().equals("15")){
					showCancelConfirm();
				}else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("20")) {
					// Any comment_status other than "1" books again, which matches the button text
					// for "2".
					if(coachOrderInfoResponse.getData().getComment_status().equals("1")){
						openCommentActivity();
					}else{
						openBookingActivity();
						EventTracker.onEventWithLabel(this, "click_coach_order_bottom",
								"再次预约");
					}
				} else if (coachOrderInfoResponse.getData().getShow_status()
						.equals("25")) {
					openBookingActivity();
					EventTracker.onEventWithLabel(this, "click_coach_order_bottom", "重新预约");
				}else if(coachOrderInfoResponse.getData().getShow_status()
						.equals("27")){
					openBookingActivity();
					EventTracker.onEventWithLabel(this, "click_coach_order_bottom", "重新预约");
				}
			break;
			case R.id.tv_main_title_left:
				finish();
			break;
			case R.id.llt_personal:
				EventTracker.onEvent(this, "click_coach_order_introduce");
				// Entry code 0 opens the coach detail and passes code 1 while the order is unpaid;
				// other entry codes close this screen and return to the caller.
				if(entryCode == 0){
					Bundle bundle = new Bundle();
					if (coachOrderInfoResponse.getData().getShow_status()
							.equals("0")) {
						bundle.putInt("code", 1);
					}
					bundle.putString("coach_id", coachOrderInfoResponse.getData().getCoach_id());
					startActivity(this, CoachDetailActivity.class, bundle, 0);
				}else {
					finish();
				}
			break;
			case R.id.rlt_business_info:
				DialogUtil.showCallDialog(this, "是否拨打电话？", coachOrderInfoResponse.getData()
						.getCoach_phone());
				EventTracker.onEvent(this, "click_coach_order_phone");
			break;
			case R.id.tv_main_title_right:
				// canComplain turns true only after an order load with a complaint-eligible status
				// and complain_status "1".
				if(canComplain){
					if(coachOrderInfoResponse!=null){
						Bundle bundle = new Bundle();
						bundle.putString("order_id", orderId);
						bundle.putString("coach_id", coachOrderInfoResponse.getData().getCoach_id());
						bundle.putString("coach_name", coachOrderInfoResponse.getData().getCoach_name());
						startActivity(this,CoachComplaintActivity.class,bundle, 10008);
						EventTracker.onEvent(this, "click_coach_order_complanit");
					}else {
						ToastUtil.show(this, "请刷新数据！");
					}
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Plain startActivity with no request code, so returning from the booking screen does not
	 * reload the order.
	 */
	void openBookingActivity() {
		Intent intent = new Intent(this, CoachBookingActivity.class);
		intent.putExtra("coach_id", coachOrderInfoResponse.getData()
				.getCoach_id());
		startActivity(intent);
	}

	/**
	 * The cancel button only dismisses the dialog; the confirm button sends cancelBooking with the
	 * current reasonId, then dismisses.
	 */
	private void showCancelDialog() {
		cancelDialog = new Dialog(this);
		View cancelView = getLayoutInflater().inflate(
				R.layout.dialog_cancle_cause, null);
		cancelDialog = DialogUtil.buildCustomDialog(this, cancelView, cancelDialog);
		Button cancelBth = (Button) cancelView.findViewById(R.id.cancle_bth);
		cancelBth.setTextColor(getResources().getColor(R.color.title_color));
		Button sureBth = (Button) cancelView.findViewById(R.id.sure_bth);
		ListView causeList = (ListView) cancelView.findViewById(R.id.lv_cause);
		if (causeAdapter == null) {
			causeAdapter = new CoachOrderCauseAdapter(this, cancelCauses);
		}
		causeList.setAdapter(causeAdapter);
		causeList.setOnItemClickListener(new CauseItemClickListener(this));
		cancelBth.setOnClickListener(new CancelClickListener(this));
		sureBth.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * Null until the first cancel tap, then kept and reused.
	 */
	Dialog cancelDialog = null;

	View.OnClickListener dialogClickListener = new DialogClickListener(this);

	/**
	 * Coming back from a complaint (10008) or comment (10006) reloads the order only on RESULT_OK;
	 * coming back from payment (10000) reloads it whatever the result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10008 && resultCode == Activity.RESULT_OK){
			requestOrderInfo();
		}
		if(requestCode == 10000){
			requestOrderInfo();
		}
		if(requestCode == 10006 && resultCode == Activity.RESULT_OK){
			requestOrderInfo();
		}
	}

	/**
	 * Each static listener holds the activity in a and forwards its callback to the activity's
	 * fields and methods.
	 */
	static class RefreshButtonListener implements EmptyLayout.OnRefreshButtonListener {
		final CoachOrderDetialActivity a;

		RefreshButtonListener(CoachOrderDetialActivity a) {
			this.a = a;
		}

		@Override
		public void onRefreshButton() {
			a.requestOrderInfo();
		}
	}

	static class CauseItemClickListener implements AdapterView.OnItemClickListener {
		final CoachOrderDetialActivity a;

		CauseItemClickListener(CoachOrderDetialActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Single choice: only the tapped row is marked, and reasonId changes so the next
			// confirm sends this cause.
			for (int i = 0; i < a.cancelCauses.size(); i++) {
				a.cancelCauses.get(i).setSelect(i == position);
			}
			a.reasonId = a.cancelCauses.get(position).getReason_id();
			a.causeAdapter.notifyDataSetChanged();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		final CoachOrderDetialActivity a;

		CancelClickListener(CoachOrderDetialActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.cancelDialog.dismiss();
		}
	}

	static class ConfirmClickListener implements View.OnClickListener {
		final CoachOrderDetialActivity a;

		ConfirmClickListener(CoachOrderDetialActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The cancel request is sent before dismissing; its reply is handled in
			// requestSuccese.
			a.cancelBooking();
			a.cancelDialog.dismiss();
		}
	}

	static class DialogClickListener implements View.OnClickListener {
		final CoachOrderDetialActivity a;

		DialogClickListener(CoachOrderDetialActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.confirmService();
		}
	}
}
