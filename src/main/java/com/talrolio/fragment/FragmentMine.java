package com.talrolio.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseResponse;
import network.RequestParams;

import com.talrolio.R;
import com.talrolio.activity.AddCouponActivity;
import com.talrolio.activity.BalanceActivity;
import com.talrolio.activity.CollectionActivity;
import com.talrolio.activity.HistoryBrowserActivity;
import com.talrolio.activity.InfoActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MemberListActivity;
import com.talrolio.activity.MoreActivity;
import com.talrolio.activity.MyCreditActivity;
import com.talrolio.activity.MyWalletActivity;
import com.talrolio.activity.OrderListActivity;
import com.talrolio.activity.RegisterActivity;
import com.talrolio.activity.ShareToFriendActivity;
import com.talrolio.activity.SystemMsgActivity;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.GetUserInfoResponse;
import com.talrolio.data.MessageCountResponse;
import com.talrolio.data.UserBean;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import common.DialogUtil;
import common.ImageOptions;
import common.StringUtils;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.GeneralListItem;
import com.welsanor.widget.GeneralListItemBottom;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentMine extends BaseFragment implements View.OnClickListener {

	Context context;

	ImageView circleIcon;
	Button settingButton;
	GeneralListItemBottom ticketItem, historyItem;
	public GeneralListItemBottom messageItem, creditItem;
	GeneralListItem accountItem, phoneItem, shareItem, collectItem;
	private CircleImageView avatarView;

	private String customerPhone = "";

	private String creditDescription;
	private String recommendDescription;
	private String commentDescription;

	private TextView nameView;

	private String messageRequestId = null;
	private String userInfoRequestId = null;

	String userId = "";
	String deviceId = "";

	private TextView stateView;

	LayoutInflater inflater;

	MessageCountResponse messageCountResponse;

	MineRefreshReceiver refreshReceiver = null;

	CountTipsReceiver countReceiver = null;

	public TextView orderCountView, couponCountView,orderTipsView,vipTipsView,couponTipsView;
	RelativeLayout couponLayout,orderLayout,infoLayout,vipLayout;
	GetUserInfoResponse userInfoResponse;
	ImageView genderView;
	CountResponse countResponse;
	GetStaticData staticData;
	Dialog bindPhoneDialog = null;

	@Override
	protected void initData(Bundle savedInstanceState) {
		context = getActivity();
		inflater = getActivity().getLayoutInflater();
		countResponse = AppUtils.getCountResponse(getActivity());
		staticData = AppUtils.getStaticData(getActivity());
		countReceiver = new CountTipsReceiver();
		refreshReceiver = new MineRefreshReceiver();
		context.registerReceiver(refreshReceiver, new IntentFilter("isLogin"));
		context.registerReceiver(countReceiver, new IntentFilter("UpdateTips"));
		showLocalUser();
		refreshUser();
		ConfigBean config = AppUtils.getConfig(context);
		if(config != null){
			customerPhone = config.getCustomer_phone();
		}else {
			customerPhone = "4000-410-480";
		}
		bindClickListeners();
		showDescriptions();
	}
	
	private void bindClickListeners(){
		couponLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		messageItem.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		creditItem.setOnClickListener(this);
		historyItem.setOnClickListener(this);
		ticketItem.setOnClickListener(this);
		accountItem.setOnClickListener(this);
		phoneItem.setOnClickListener(this);
		shareItem.setOnClickListener(this);
		collectItem.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		couponTipsView = (TextView)getView().findViewById(R.id.tv_coupon_tips);
		orderTipsView = (TextView)getView().findViewById(R.id.tv_order_tips);
		vipTipsView = (TextView)getView().findViewById(R.id.tv_vip_tips);
		nameView = (TextView) getView().findViewById(R.id.tv_name);
		avatarView = (CircleImageView) getView().findViewById(R.id.iv_title);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		stateView = (TextView) getView().findViewById(R.id.tv_own_state);
		circleIcon = (ImageView) getView().findViewById(R.id.iv_circle);
		accountItem = (GeneralListItem) getView().findViewById(
				R.id.item_account);
		phoneItem = (GeneralListItem) getView().findViewById(R.id.item_phone);
		shareItem = (GeneralListItem) getView().findViewById(R.id.item_share);
		collectItem = (GeneralListItem) getView()
				.findViewById(R.id.item_collect);
		messageItem = (GeneralListItemBottom) getView().findViewById(
				R.id.item_wmsg);
		settingButton = (Button) getView().findViewById(R.id.btn_setting);
		genderView = (ImageView)getView().findViewById(R.id.mine_sex);
		creditItem = (GeneralListItemBottom) getView().findViewById(
				R.id.item_credit);
		historyItem = (GeneralListItemBottom) getView().findViewById(
				R.id.item_history);
		ticketItem = (GeneralListItemBottom) getView().findViewById(
				R.id.item_ticket);
		couponLayout = (RelativeLayout)getView().findViewById(R.id.rlt_coupon);
		orderLayout = (RelativeLayout)getView().findViewById(R.id.rlt_order);
		infoLayout = (RelativeLayout)getView().findViewById(R.id.rlt_per_info);
		vipLayout = (RelativeLayout)getView().findViewById(R.id.rlt_vip);
		shareItem.tv_listitem_tv2.setTextColor(getResources().getColor(
				R.color.color_93));
		shareItem.tv_listitem_tv2.setTextSize(12);
		accountItem.tv_listitem_tv2.setTextColor(getResources().getColor(
				R.color.color_93));
		accountItem.tv_listitem_tv2.setTextSize(12);
		ticketItem.tv_listitem_tv2.setTextColor(getResources().getColor(
				R.color.color_93));
		ticketItem.tv_listitem_tv2.setTextSize(12);
		orderCountView = (TextView) getView().findViewById(R.id.order_count);
		couponCountView = (TextView) getView().findViewById(R.id.coupon_count);
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_mine;
	}

	@Override
	public void requestSuccese(String cmdCode, BaseResponse response) {
		super.requestSuccese(cmdCode, response);

		if (cmdCode.equals(messageRequestId)) {
			messageCountResponse = (MessageCountResponse) response;
			if (null == messageCountResponse) {
				return;
			}
			if (null == messageCountResponse.getData()
					|| messageCountResponse.getData().size() <= 0) {
				return;
			}
			updateMessageCounts(messageCountResponse);
			AppUtils.saveCountResponse(countResponse, context);

			if(countResponse.getUnReadMessageCountPrivate()+countResponse.getUnReadMessageCountPublic()>0){
				messageItem.iv_circle.setVisibility(View.VISIBLE);
			}else {
				messageItem.iv_circle.setVisibility(View.GONE);
			}
			
			broadcastTipsChange();
			
			Intent notifyIntent = new Intent("ChangeTips");
			context.sendBroadcast(notifyIntent);
			
			Intent notifyForumIntent = new Intent("ForumTips");
			getActivity().sendBroadcast(notifyForumIntent);
			
		}else if(cmdCode.equals(userInfoRequestId)){
			userInfoResponse = (GetUserInfoResponse)response;
			if(userInfoResponse == null){
				return;
			}
			AppUtils.saveUser(
					AppUtils.parseUser(userInfoResponse.getData(), context),
					context);
			nameView.setText(userInfoResponse.getData().getNick_name() == null ? "点击登录"
					: userInfoResponse.getData().getNick_name());
		
			if(userInfoResponse.getData().getSignature() != null){
				stateView.setText(userInfoResponse.getData().getSignature());
			}
			if(userInfoResponse.getData().getAvatar_original() != null && !userInfoResponse.getData().getAvatar_original().equals("")){
				ImageLoader.getInstance().displayImage(
						userInfoResponse.getData().getAvatar_original(), avatarView,ImageOptions.getAvatarOptions());
			}else {
				ImageLoader.getInstance().displayImage(
						"", avatarView,ImageOptions.getAvatarOptions());
			}
		}

	}

	private void showDescriptions() {
		if(staticData != null){
			creditDescription = staticData.getCredit_description();
			recommendDescription = staticData.getRecommend_description();
			commentDescription = staticData.getComment_description();
			orderTipsView.setText(commentDescription);
			if(commentDescription.equals("")){
				couponTipsView.setText(commentDescription);
			}
			shareItem.tv_listitem_tv2.setText(recommendDescription);
			creditItem.tv_listitem_tv2.setText(creditDescription);
			creditItem.tv_listitem_tv2.setTextColor(getResources().getColor(
					R.color.color_93));
			creditItem.tv_listitem_tv2.setTextSize(12);
			creditItem.tv_listitem_tv2.setVisibility(View.VISIBLE);
		}
	}

	void showLocalUser() {
		UserBean user = AppUtils.getUserBean(getActivity());
		genderView.setVisibility(View.VISIBLE);
		if (user != null) {
			nameView.setText(user.getNick_name() == null ? "点击登录" : user
					.getNick_name());
			if(user.getGender() != null){
				if(user.getGender().equals("m")){
					genderView.setImageResource(R.drawable.icon_man);
				}else if(user.getGender().equals("f")){
					genderView.setImageResource(R.drawable.icon_lady);
				}else {
					genderView.setVisibility(View.GONE);
				}
			}else {
				genderView.setVisibility(View.GONE);
			}
			
			if(user.getSignature()!=null){
				stateView.setText(user.getSignature());
			}
			if(user.getAvatar() != null && !user.equals("")){
				ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView,ImageOptions.getAvatarOptions());
			}else {
				ImageLoader.getInstance().displayImage(
						"", avatarView,ImageOptions.getAvatarOptions());
			}
		} else {
			avatarView.setImageResource(R.drawable.avatarbg);
			genderView.setVisibility(View.GONE);
		}
	}

	void refreshUser() {
		if (AppUtils.getUserBean(getActivity()) != null) {
			userId = AppUtils.getUserId(getActivity());
			requestUserInfo();
		} else {
			nameView.setText("点击登录");
		}

		loadMessageCount();

	}

	void loadMessageCount() {
		deviceId = AppUtils.getDeviceId(getActivity());
		userId = AppUtils.getUserId(getActivity());
		requestMessageCount();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_setting:
			startActivityForResult(new Intent(getActivity(), MoreActivity.class), 10002);
			break;
		case R.id.item_wmsg:
			startActivityForResult(new Intent(getActivity(), SystemMsgActivity.class),10007);
			break;
		case R.id.item_history:
			intent = new Intent(getActivity(), HistoryBrowserActivity.class);
			startActivity(intent);
			break;
		case R.id.rlt_per_info:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				userId = AppUtils.getUserId(getActivity());
				intent = new Intent(getActivity(), InfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10003);
			}
			break;
		case R.id.item_ticket:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				EventTracker.trackEvent(context, "click_mine_ticket");
				intent = new Intent(getActivity(), AddCouponActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("code", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.item_account:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				EventTracker.trackEvent(context, "click_mine_balance");
				intent = new Intent(getActivity(), BalanceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putDouble("num", AppUtils.getUserBean(context).getUser_money());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.item_collect:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				startActivity(new Intent(getActivity(), CollectionActivity.class));
			}
			break;
		case R.id.item_share:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				startActivity(new Intent(getActivity(), ShareToFriendActivity.class));
			}
			break;
		case R.id.item_phone:
			DialogUtil.showCallDialog(getActivity(),
					getString(R.string.kefu_time),
					getString(R.string.kefu_phone_str));
			break;
		case R.id.item_credit:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				startActivityForResult(new Intent(getActivity(),
						MyCreditActivity.class),10006);
			}
			break;
		case R.id.rlt_order:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
				intent = new Intent(getActivity(), OrderListActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("code", "0");
				intent.putExtras(bundle1);
				startActivityForResult(intent,10005);
			}
			break;
		case R.id.rlt_coupon:
			if (AppUtils.getUserBean(getActivity()) == null) {
				gotoLogin();
			} else {
					intent = new Intent(getActivity(), MyWalletActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("sort", 0);
					intent.putExtras(bundle2);
					startActivityForResult(intent, 10004);
			}
			break;
		case R.id.rlt_vip:
			if (AppUtils.getUserBean(getActivity()) == null) {
				intent = new Intent(getActivity(),
						MemberListActivity.class);
				startActivityForResult(intent,10008);
			} else {
				// a logged-in user without a bound phone number has to bind one first
				if(AppUtils.getPhoneNumber(getActivity()).equals("")){
					showBindPhoneDialog();
				}else {
					intent = new Intent(getActivity(),
							MemberListActivity.class);
					startActivityForResult(intent,10008);
				}
			}
			break;
		default:
			break;
		}
	}

	private void requestMessageCount() {
		if (StringUtils.isEmpty(userId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("action", "get_message_count_list");
		params.put("user_id", userId);
		params.put("device_id", deviceId);
		messageRequestId = requestDate(params, MessageCountResponse.class);
	}

	private void requestUserInfo(){
		if(StringUtils.isEmpty(userId)){
			return;
		}
		RequestParams params = new RequestParams();
		params.put("action", "get_profile_info");
		params.put("ver", "1.3");
		params.put("user_id", userId);
		userInfoRequestId = requestDate(params, GetUserInfoResponse.class);
	}
	
	private void gotoLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, 10001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10001 && resultCode == 10000) {
			showLocalUser();
			refreshUser();
			showDescriptions();
		}
		if (requestCode == 10002 && resultCode == 10004) {
			nameView.setText("点击登录");
			stateView.setText("");
			orderTipsView.setVisibility(View.INVISIBLE);
			couponTipsView.setVisibility(View.INVISIBLE);
			showLocalUser();
			orderCountView.setVisibility(View.GONE);
			couponCountView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("", avatarView,ImageOptions.getAvatarOptions());
			Intent notifyIntent = new Intent("ChangeTips");
			context.sendBroadcast(notifyIntent);

			countResponse = AppUtils.getCountResponse(getActivity());
			if (countResponse == null) {
				countResponse = new CountResponse();
			}
			
			countResponse.setOrderCount(0);
			countResponse.setUnReadCouponCount(0);
			countResponse.setUnReadMessageCountPrivate(0);
			countResponse.setUnReadMessageCountPublic(0);
			countResponse.setUnReadMessageCountReview(0);
			
			AppUtils.saveCountResponse(countResponse, context);
			
			Intent countIntent = new Intent("UpdateTips");
			context.sendBroadcast(countIntent);
		}
		if(requestCode == 10003){
			showLocalUser();
		}
		if(requestCode == 10004){
			couponCountView.setVisibility(View.GONE);
			broadcastTipsChange();
		}
		
		if(requestCode == 10005 && resultCode == 10015){
			orderCountView.setVisibility(View.GONE);
			broadcastTipsChange();
		}else if(requestCode == 10005 && resultCode == 10016){
			orderCountView.setVisibility(View.GONE);
			broadcastTipsChange();
		}
		
		if(requestCode == 10007){
			countResponse = AppUtils.getCountResponse(getActivity());
			if (countResponse == null) {
				countResponse = new CountResponse();
			}
			countResponse.setUnReadMessageCountPrivate(0);
			countResponse.setUnReadMessageCountPublic(0);
			
			AppUtils.saveCountResponse(countResponse, context);
			
			messageItem.iv_circle.setVisibility(View.GONE);
			
			broadcastTipsChange();
		}
	}
	
	private void broadcastTipsChange(){
		Intent changeIntent = new Intent("ChangeTips");
		context.sendBroadcast(changeIntent);
		Intent updateIntent = new Intent("UpdateTips");
		context.sendBroadcast(updateIntent);
	}

	class MineRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			showLocalUser();
			refreshUser();
		}

	}

	class CountTipsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			countResponse = AppUtils.getCountResponse(getActivity());
			if (countResponse == null) {
				countResponse = new CountResponse();
			}
			if (orderCountView!= null) {
				if (countResponse != null && countResponse.getOrderCount() > 0) {
					orderCountView.setVisibility(View.VISIBLE);
				} else {
					orderCountView.setVisibility(View.GONE);
				}
			}
			if (couponCountView!= null) {
				if (countResponse != null && countResponse.getUnReadCouponCount() > 0) {
					couponCountView.setVisibility(View.VISIBLE);
				} else {
					couponCountView.setVisibility(View.GONE);
				}
			}
			if(messageItem!=null){
				int num = 0;
				num = countResponse != null ? countResponse.getUnReadMessageCountPrivate()+countResponse.getUnReadMessageCountPublic() : 0;
				if(num>0){
					if(messageItem.iv_circle != null){
						messageItem.iv_circle.setVisibility(View.VISIBLE);
					}
				}else {
					if(messageItem.iv_circle != null){
						messageItem.iv_circle.setVisibility(View.GONE);
					}
				}
		    }
			if (orderTipsView!= null){
				if (countResponse != null & countResponse.getUnReadMessageCountReview() > 0) {
					orderTipsView.setVisibility(View.VISIBLE);
				} else {
					orderTipsView.setVisibility(View.INVISIBLE);
				}
			}
			
			if (settingButton!= null) {
				if (AppUtils.hasNewVersion(getActivity())) {
					circleIcon.setVisibility(View.VISIBLE);
				} else {
					circleIcon.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(refreshReceiver);
		context.unregisterReceiver(countReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMessageCount();
	}

	private void showBindPhoneDialog(){
		bindPhoneDialog = new Dialog(getActivity());
		View layout = inflater.inflate(R.layout.dialog_tips, null);
		bindPhoneDialog = DialogUtil.showCustomDialog(getActivity(),
				layout, bindPhoneDialog, false);
		BindPhoneKeyListener keyListener = new BindPhoneKeyListener(this);
		bindPhoneDialog.setOnKeyListener(keyListener);

		((TextView) layout.findViewById(R.id.text))
				.setText("为了您的账户安全，请先绑定手机号再提交订单!");
		((Button) layout.findViewById(R.id.sure_bth)).setOnClickListener(new BindPhoneSureListener(this));
	}
	
	private void updateMessageCounts(MessageCountResponse messageCountResponse){
		for (int i = 0; i < messageCountResponse.getData().size(); i++) {
			switch (messageCountResponse.getData().get(i).getType()) {
			case 0:
				if (messageCountResponse.getData().get(i).getCount() > 0) {
					countResponse
							.setUnReadMessageCountPrivate(messageCountResponse
									.getData().get(i).getCount());
				} else {
					countResponse.setUnReadMessageCountPrivate(0);
				}
				break;
			case 4:
				if (messageCountResponse.getData().get(i).getCount() > 0) {
					countResponse
							.setUnReadMessageCountPublic(messageCountResponse
									.getData().get(i).getCount());
				} else {
					countResponse.setUnReadMessageCountPublic(0);
				}
				break;
			case 5:
				if (messageCountResponse.getData().get(i).getCount() > 0) {
					countResponse
							.setUnReadMessageCountReview(messageCountResponse
									.getData().get(i).getCount());
				} else {
					countResponse.setUnReadMessageCountReview(0);
				}
				break;
			case 2:
				if (messageCountResponse.getData().get(i).getCount() > 0) {
					countResponse.setOrderCount(messageCountResponse.getData()
							.get(i).getCount());
				} else {
					countResponse.setOrderCount(0);
				}
				break;
			case 3:
				if (messageCountResponse.getData().get(i).getCount() > 0) {
					countResponse
							.setUnReadCouponCount(messageCountResponse.getData()
									.get(i).getCount());
				} else {
					countResponse.setUnReadCouponCount(0);
				}
				break;
			case 7:
				if (messageCountResponse.getData().get(i).getCount() > 0) {
					countResponse
							.setUnReadForumCount(messageCountResponse.getData()
									.get(i).getCount());
				} else {
					countResponse.setUnReadForumCount(0);
				}
				break;
			}
		}
	}
	/** 绑定手机提示：返回键只关闭提示 */
	static class BindPhoneKeyListener implements DialogInterface.OnKeyListener {
		private final FragmentMine fragment;

		BindPhoneKeyListener(FragmentMine fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				fragment.bindPhoneDialog.dismiss();
				return true;
			}
			return false;
		}
	}

	/** 去绑定手机 */
	static class BindPhoneSureListener implements View.OnClickListener {
		private final FragmentMine fragment;

		BindPhoneSureListener(FragmentMine fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.bindPhoneDialog.dismiss();
			Intent intent = new Intent(fragment.getActivity(), RegisterActivity.class);
			intent.putExtra(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_BIND_PHONE);
			fragment.startActivity(intent);
		}
	}
}
