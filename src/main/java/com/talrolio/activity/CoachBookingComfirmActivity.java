/*
 * Coach-booking confirmation screen. It takes the booking details from the launching intent, asks
 * the server for a quote (coach_confirm_order), and shows the fee, the discount activities on
 * offer and the amount due. The user may apply either one activity, chosen from a dialog or by a
 * "SelectAct" broadcast, or one coupon picked in MyWalletActivity. Choosing one clears the other,
 * so the order normally carries at most one of act_id and coupon_id. Submitting (add_coach_order)
 * needs a bound phone number; on success it opens the payment screen and finishes. Responses are
 * routed by comparing the step passed to the callbacks with the request ids that requestDate
 * returned.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.ActivitiesListAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.ActivityBean;
import com.talrolio.data.AddCoachOrderResponse;
import com.talrolio.data.CoachConfirmOrderResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;

import base.BaseResponse;
import network.RequestParams;
import common.DialogUtil;
import common.ToastUtil;

public class CoachBookingComfirmActivity extends BaseActivity implements OnClickListener{
	
	//UI
	EmptyLayout emptyLayout;
	LinearLayout contentLayout;
	Titlebar titlebar;
	TextView practiceFeeText,activityText,cutText,cutTipsText,amountText,couponText,phoneText;
	Button commitButton,couponCancelButton;
	RelativeLayout selectActLayout, couponLayout;
	LinearLayout couponContainer;
	
	
	/**
	 * Booking parameters copied from the launching intent in initData; getStringExtra gives null
	 * for any missing extra, replacing these "" defaults.
	 */
	String bookDate = "";
	String timeRange = "";
	String duration = "";
	String address = "";
	String startTime = "";
	String categoryId = "";
	String coachId = "";
	float cutAmount = 0;
	
	
	/**
	 * Ids returned by requestDate and matched against the step in the callbacks. They start as ""
	 * so equals() is safe before any request is sent.
	 */
	private String addOrderRequestId = "";
	private String confirmRequestId = "";
	/**
	 * Gates submitOrder: set from the stored user's phone in initData and checked again after
	 * returning from the bind-phone screen.
	 */
	private boolean phoneBound = false;//标示是否绑定了手机
	
	/**
	 * Quoted price from the server. The amount shown is this minus whichever discount was applied
	 * last, either activityAmount or couponAmount.
	 */
	float totalAmount = 0;
	float activityAmount = 0;
	private float couponAmount = 0;
	
	AddCoachOrderResponse addOrderResponse;
	CoachConfirmOrderResponse confirmOrderResponse;
	String couponId = "";
	String selectedInviteCode = "";
	/**
	 * Static, so these values are shared by every instance of this screen and outlive it. initData
	 * resets inviteCode only; actId is overwritten when the quote arrives.
	 */
	static String actId = "";
	static String actName = "";
	static String inviteCode = "";
	String cityId = "";
	Dialog tipsDialog = null;
	ActivitySelectReceiver actSelectReceiver = null;
	/**
	 * Static adapter, rebuilt on each quote and set to null in onDestroy so it does not keep a
	 * destroyed Activity alive.
	 */
	static ActivitiesListAdapter activityAdapter;
	ArrayList<ActivityBean> activityList = new ArrayList<ActivityBean>();
	/**
	 * Only ever set to true, when the quoted act_id matches an activity in the list. While false,
	 * the server's activity_message is shown in place of a discount.
	 */
	boolean activityApplied = false;
	Dialog activityListDialog = null;
	

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_booking_comfirm;
	}

	@Override
	protected void findView() {
		//title栏
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setOnClickListener(this);
		
		//内容栏
		practiceFeeText = (TextView) getViewById(R.id.tv_pratice_fee);
		activityText = (TextView) getViewById(R.id.tv_activity);
		cutText = (TextView) getViewById(R.id.tv_cut);
		cutTipsText = (TextView) getViewById(R.id.tv_cut_tips);
		couponText = (TextView) getViewById(R.id.tv_coupon);
		amountText = (TextView) getViewById(R.id.tv_amount);
		phoneText = (TextView) getViewById(R.id.tv_phone_num);
		
		commitButton = (Button) getViewById(R.id.btn_commit);
		couponCancelButton = (Button) getViewById(R.id.coupon_cancle_btn);
		
		commitButton.setOnClickListener(this);
		couponCancelButton.setOnClickListener(this);
		
		selectActLayout = (RelativeLayout) getViewById(R.id.rlt_select_act);
		selectActLayout.setOnClickListener(this);
		
		couponLayout = (RelativeLayout) getViewById(R.id.coupon_layout);
		couponLayout.setOnClickListener(this);
		couponContainer = (LinearLayout) getViewById(R.id.ll_coupon_ll);
		couponText =  (TextView) getViewById(R.id.tv_coupon);
		
		contentLayout = (LinearLayout) getViewById(R.id.llt_content);
		// Wraps the content so it can switch between the loading, error and content states during
		// the quote request.
		emptyLayout = new EmptyLayout(CoachBookingComfirmActivity.this, contentLayout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		// cityId stays "" when no city is stored or the stored city has no id, so city_id is still
		// sent as an empty value.
		if(AppUtils.getCity(CoachBookingComfirmActivity.this)!=null){
			cityId = AppUtils.getCity(CoachBookingComfirmActivity.this).getCity_id();
			if(cityId == null){
				cityId = "";
			}
		}
		
		//创建广播接收器
		actSelectReceiver = new ActivitySelectReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or
		// unregisterReceiver will throw.
		registerReceiver(actSelectReceiver, new IntentFilter("SelectAct"));
		// Clears any invite code left in the static field by an earlier instance of this screen.
		inviteCode = "";
		
		bookDate = getIntent().getStringExtra("book_date");
		timeRange = getIntent().getStringExtra("time_range");
		duration = getIntent().getStringExtra("duration");
		address = getIntent().getStringExtra("address");
		startTime = getIntent().getStringExtra("start_time");
		categoryId = getIntent().getStringExtra("category_id");
		coachId = getIntent().getStringExtra("coach_id");
		
		// Must run after the extras are read, because the quote request uses coachId, bookDate,
		// timeRange, duration and categoryId.
		loadConfirmOrder();
		
		
		//绑定手机提示
		if (AppUtils.getUser(CoachBookingComfirmActivity.this) != null && AppUtils.getUser(CoachBookingComfirmActivity.this).getPhone() != null && !AppUtils.getUser(CoachBookingComfirmActivity.this).getPhone().equals("")) {
			phoneText.setText("您的手机号码：" + AppUtils.getUser(CoachBookingComfirmActivity.this).getPhone());
			phoneBound = true;
		} else {
			phoneText.setText("您还没有绑定手机号码");
			phoneBound = false;
		}
		
		// Retry from the error view sends a new quote request and replaces confirmRequestId, so
		// only the latest response is handled.
		emptyLayout.setRefreshButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadConfirmOrder();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.titlebar://回退
			this.finish();
			break;
		case R.id.coupon_cancle_btn://取消代金券
			// Removes the coupon and shows the full totalAmount again; for example, a quote of 200
			// is shown as 200 with no discount.
			couponCancelButton.setVisibility(View.GONE);
			couponContainer.setVisibility(View.VISIBLE);
			amountText.setText(PriceFormatter.format(totalAmount) + "元");
			couponText.setText("");
			couponId = "";
			couponAmount = 0;
			break;
		case R.id.btn_commit://提交
			
			if(phoneBound){
				submitOrder();
			}else{
				showBindPhoneTip();
			}
			break;
		case R.id.rlt_select_act://选择活动
			
			showActivityDialog();
			break;
		case R.id.coupon_layout://使用优惠券
			// Coupon picker for order type 6. Request code 10010 and result code 10011 are what
			// onActivityResult expects back.
			bundle = new Bundle();
			bundle.putInt("sort", 1);
			bundle.putString("goods_ids", "");
			bundle.putString("order_type", "6");
			bundle.putFloat("amount", totalAmount);
			startActivity(this, MyWalletActivity.class, bundle, 10010);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the order from the intent extras plus any discount. coupon_id is sent only when
	 * couponId is non-empty; act_id and invite_code only when actId is non-empty.
	 */
	private void submitOrder(){
		RequestParams params = new RequestParams();
		params.put("action", "add_coach_order");
		params.put("ver", 1.0 + "");
		params.put("user_id", AppUtils.getUserId(CoachBookingComfirmActivity.this));
		params.put("user_phone", AppUtils.getUserPhone(CoachBookingComfirmActivity.this));
		params.put("coach_id", coachId);
		params.put("book_date", bookDate);
		params.put("time_range", timeRange);
		params.put("duration", duration);
		params.put("address", address);
		params.put("start_time", startTime);
		params.put("category_id", categoryId);
		params.put("order_type", "6");
		params.put("city_id", cityId );
		if (!couponId.equals("")) {
			params.put("coupon_id", couponId);
		}
		if (!actId.equals("")) {
			params.put("act_id", actId);
			params.put("invite_code", inviteCode);
		}
		params.setUrl(ApiConfig.API_URL);
		addOrderRequestId = requestDate(params, AddCoachOrderResponse.class);
	}
	
	final void loadConfirmOrder() {
		// The loading state ends on success (showView) or on a quote error or exception
		// (showError).
		emptyLayout.showLoading();
		RequestParams params = new RequestParams();
		params.put("action", "coach_confirm_order");
		params.put("ver", 1.0 + "");
		params.put("user_id", AppUtils.getUserId(CoachBookingComfirmActivity.this));
		
		
		params.put("coach_id", coachId);
		
		params.put("book_date", bookDate);
		params.put("time_range", timeRange);
		params.put("duration", duration);
		
		params.put("category_id", categoryId);
		
		params.setUrl(ApiConfig.API_URL);
		confirmRequestId = requestDate(params, CoachConfirmOrderResponse.class);
	}
	@Override
	public void requestError(String step, String msg, BaseResponse response) {
		super.requestError(step, msg, response);
		// Only a failed quote switches to the error view; a failed order submission is left to the
		// base class.
		if (confirmRequestId.equals(step)) {
			emptyLayout.showError();
		}
	}
	

	@Override
	public void requestSuccese(String step, BaseResponse response) {
		super.requestSuccese(step, response);
		if (addOrderRequestId.equals(step)) {
			addOrderResponse = (AddCoachOrderResponse) response;
			// The server may return a cancel message with a new order; it is toasted only when
			// non-empty.
			if (addOrderResponse.getData().getCancel_order_msg() != null && !addOrderResponse.getData().getCancel_order_msg().equals("")) {
				ToastUtil.show(CoachBookingComfirmActivity.this, addOrderResponse.getData().getCancel_order_msg());
			}
			Bundle bundle = new Bundle();
			bundle.putString("order_id", addOrderResponse.getData().getOrder_id() + "");
			// Hands the new order id to the payment screen, notifies listeners with "AddSuccess",
			// then closes this screen.
			startActivity(CoachBookingComfirmActivity.this, CommonPayActivity.class, bundle, 10000);
			
			sendBroadcast(new Intent("AddSuccess"));
			CoachBookingComfirmActivity.this.finish();
		}
		if (confirmRequestId.equals(step)) {
			emptyLayout.showView();
			confirmOrderResponse = (CoachConfirmOrderResponse) response;
			totalAmount = confirmOrderResponse.getData().getTotal_amount();
			practiceFeeText.setText(PriceFormatter.format(totalAmount) + "元");
			// The activity the server applies by default; the loop below marks the matching list
			// entry as selected.
			actId = confirmOrderResponse.getData().getAct_id();
			
			activityList.clear();
			activityList.addAll(confirmOrderResponse.getData().getActivity_list());
			selectActLayout.setClickable(true);
			
			
			// Selects the entry whose act_id equals the quoted actId and takes its discount. Every
			// entry's invite flag is reset from its type.
			for (int i = 0; i < activityList.size(); i++) {
				//这里拿到后台那传回来的正在进行中的活动id，在activititlist里进行比较，如果找到相同的就出现活动下标
				if (activityList.get(i).getAct_id().equals(actId)) {
					activityText.setVisibility(View.VISIBLE);
					activityText.setText(activityList.get(i).getAct_name());
					activityAmount = activityList.get(i).getAct_amount();
					cutText.setText(PriceFormatter.format(activityAmount) + "元");
					activityApplied = true;
					activityList.get(i).setSelected(true);
				} else {
					activityList.get(i).setSelected(false);
				}
				activityList.get(i).setInvite(activityList.get(i).getType());
			}
			
			// A new adapter is created on each quote, replacing the static reference the dialog
			// and the receiver use.
			activityAdapter = new ActivitiesListAdapter(CoachBookingComfirmActivity.this, activityList, 0);
			activityAdapter.notifyDataSetChanged();
			
			if (!activityApplied) {
				//没选中活动
				cutText.setText(confirmOrderResponse.getData().getActivity_message());
			}
			// Example: total 200 with a matched activity of 30 shows 170. With no match,
			// activityAmount keeps its earlier value, 0 on the first load.
			amountText.setText(PriceFormatter.format(totalAmount - activityAmount) + "元");
			// With no activities there is nothing to choose, so the selector row is hidden.
			if(activityList.size()==0){
				selectActLayout.setVisibility(View.GONE);
			}
		}

	}
	
	@Override
	public void requestException(String step, String msg, BaseResponse response) {
		super.requestException(step, msg, response);
		if (confirmRequestId.equals(step)) {
			emptyLayout.showError();
		}
	}
	
	//是否绑定手机(要求在订单提交时)
	private void showBindPhoneTip() {
		tipsDialog = new Dialog(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_tips, null);
		// DialogUtil returns the dialog that is actually shown, and the sure button's listener
		// dismisses that reference.
		tipsDialog = DialogUtil.showTipsDialog(CoachBookingComfirmActivity.this, view, tipsDialog, false);
		TextView content = (TextView) view.findViewById(R.id.text);
		content.setText("为了您的账户安全，请先绑定手机号再提交订单!");
		Button sureBtn = (Button) view.findViewById(R.id.sure_bth);
		sureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("from", CoachBookingComfirmActivity.class.getSimpleName());
				bundle.putInt(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_BIND_PHONE);
				// Opens registration in bind-phone mode with request code 10001; the phone state
				// is re-read when it returns.
				startActivity(CoachBookingComfirmActivity.this, RegisterActivity.class, bundle, 10001);
			}

		});

	}
	
	/**
	 * 处理通过startActivityForResult调用跳转后的返回方法
	 * 
	 * @param requestCode
	 *        返回的requestCode
	 * @param resultCode
	 *        返回的resultCode
	 * @param data
	 *        intent信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The stored user is re-read whatever the result code, so cancelling the bind leaves
		// phoneBound false.
		if (requestCode == 10001) {
			//绑定手机提示
			if (AppUtils.getUser(CoachBookingComfirmActivity.this) != null && AppUtils.getUser(CoachBookingComfirmActivity.this).getPhone() != null && !AppUtils.getUser(CoachBookingComfirmActivity.this).getPhone().equals("")) {
				phoneText.setText("您的手机号码：" + AppUtils.getUser(CoachBookingComfirmActivity.this).getPhone());
				phoneBound = true;
			} else {
				phoneText.setText("您还没有绑定手机号码");
				phoneBound = false;
			}
		}
		// A coupon was picked. Clearing actId means no activity is sent with the order. The amount
		// becomes total minus coupon, for example 200 − 20 = 180, and every activity is
		// deselected.
		if (requestCode == 10010 && resultCode == 10011 && data != null) {
			couponId = data.getStringExtra("couponId");
			couponAmount = data.getFloatExtra("amount", 0);
			actId = "";
			couponContainer.setVisibility(View.GONE);
			couponCancelButton.setVisibility(View.VISIBLE);
			amountText.setText(PriceFormatter.format(totalAmount - couponAmount) + "元");
			couponText.setText(PriceFormatter.format(couponAmount) + "元");
			cutTipsText.setVisibility(View.VISIBLE);
			activityText.setVisibility(View.GONE);
			cutText.setText("");
			if (activityList.size() > 0) {
				for (int index = 0; index < activityList.size(); index++) {
					activityList.get(index).setSelected(false);
				}
				if (activityAdapter != null) {
					activityAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 选择活动
	 */
	private void showActivityDialog() {
		activityListDialog = new Dialog(this);
		View chooseStopStationView = getLayoutInflater().inflate(R.layout.dialog_activity_list, null);
		activityListDialog = DialogUtil.showListDialog(CoachBookingComfirmActivity.this, chooseStopStationView, activityListDialog);
		ListView activityListView = (ListView) chooseStopStationView.findViewById(R.id.activity_list);
		// Uses the adapter built by the last quote; selection state lives in activityList, which
		// the adapter shares.
		activityListView.setAdapter(activityAdapter);
		activityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Applying an activity drops any coupon, so submitOrder sends act_id without
				// coupon_id.
				couponContainer.setVisibility(View.GONE);
				couponCancelButton.setVisibility(View.GONE);
				couponText.setText("");
				couponId = "";
				activityList.get(position).setInvite(0);
				selectedInviteCode = activityList.get(position).getInviteCode();
				// The invite code may be null or empty; it is sent unchanged as invite_code.
				inviteCode = selectedInviteCode; // 选择邀请码(可能会空)
				
				for (int index = 0; index < activityList.size(); index++) {
					activityList.get(index).setSelected(false);
				}
				activityList.get(position).setSelected(true);
				activityAdapter.notifyDataSetChanged();
				
				actId = activityList.get(position).getAct_id();
				actName = activityList.get(position).getAct_name();
				
				activityText.setText(actName);
				activityText.setVisibility(View.VISIBLE);
				cutText.setText(PriceFormatter.format(activityList.get(position).getAct_amount()) + "元");
				cutTipsText.setVisibility(View.GONE);
				activityAmount = activityList.get(position).getAct_amount();
				// Example: total 200 and activity amount 50 show 150. Any earlier coupon is not
				// subtracted because couponId was cleared above.
				amountText.setText(PriceFormatter.format(totalAmount - activityAmount) + "元");
				activityListDialog.dismiss();
				
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//取消注册广播接收
		unregisterReceiver(actSelectReceiver);
		activityAdapter = null;
	}
	
	/**
	 * 接收选择活动的广播：清除已选优惠券，选中对应的活动并更新金额
	 */
	class ActivitySelectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast gives the list position in "pi" (default 0). Out-of-range positions,
			// including any position when the list is empty, are ignored.
			int position = intent.getIntExtra("pi", 0);
			if (position < 0 || position >= activityList.size()) {
				return;
			}
			String invite = intent.getStringExtra("invite_code");
			// Same selection as a dialog item click, except that the coupon row stays visible
			// here.
			couponContainer.setVisibility(View.VISIBLE);
			couponCancelButton.setVisibility(View.GONE);
			couponText.setText("");
			couponId = "";
			activityList.get(position).setInvite(0);
			inviteCode = invite;
			selectedInviteCode = invite;
			for (int i = 0; i < activityList.size(); i++) {
				activityList.get(i).setSelected(false);
			}
			activityList.get(position).setSelected(true);
			// Not null here: activityList is filled only in the quote handler that also builds the
			// adapter, so a position that passed the range check implies an adapter.
			activityAdapter.notifyDataSetChanged();
			actId = activityList.get(position).getAct_id();
			actName = activityList.get(position).getAct_name();
			activityText.setText(actName);
			activityText.setVisibility(View.VISIBLE);
			cutText.setText(PriceFormatter.format(activityList.get(position).getAct_amount()) + "元");
			cutTipsText.setVisibility(View.GONE);
			activityAmount = activityList.get(position).getAct_amount();
			amountText.setText(PriceFormatter.format(totalAmount - activityAmount) + "元");
			// The broadcast can arrive without the dialog ever having been opened, so the dialog
			// may be null.
			if (activityListDialog != null) {
				activityListDialog.dismiss();
			}
			
		}
		
	}

}
