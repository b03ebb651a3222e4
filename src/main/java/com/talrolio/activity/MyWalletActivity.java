/*
 * Shows the user's coupon tickets in a pull-to-refresh list, with a header for balance, credit and
 * club status in the default mode. The int extra sort picks the mode: 0 adds the header, 1 is a
 * picker for an order that hands a newly bound coupon back to the caller, and 2 hides the bottom
 * bar. loadData sends a ticket-list request and keeps the returned tag, and requestSuccese matches
 * incoming tags to tell that reply from the unread-count update. A successful load refills the
 * list shared with the adapter, saves balance, credit and club fields into the stored user bean,
 * and posts message 10 so the handler refreshes the header text.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.TicketListAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.GetTicketListData;
import com.talrolio.data.GetTicketListResponse;
import com.talrolio.data.UserBean;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.ProgressBarCircularIndeterminate;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import network.RequestParams;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity implements OnClickListener, OnScrollListener {

	Titlebar titlebar;
	private RelativeLayout reflash_layout;
	private ImageView reflash_btn;
	private RelativeLayout rlt_add;
	private RelativeLayout rlt_help;
	private RelativeLayout rt_dong_club;
	private TextView tv_club_introduce;
	private TextView tv_buy_club;
	private ProgressBarCircularIndeterminate pb_loading;

	private TimeLineListView lv_coupon;
	/**
	 * The same list instance is handed to the adapter, so rows change by clearing or adding here
	 * and then calling notifyDataSetChanged.
	 */
	List<GetTicketListData> datas = new ArrayList<GetTicketListData>();
	private TicketListAdapter adapter;
	private View header;
	private RelativeLayout balance;
	private RelativeLayout integral;
	/**
	 * Last coupon handed back by AddCouponActivity.
	 */
	GetTicketListData data;
	String user_id = "";
	String device_id = "";
	private Button add;
	private String updateMessageCountid;
	CountResponse mCountResponse;
	BaseResponse mBaseResponse;
	UserBean mUserBean;
	LinearLayout llt_bottom;
	private String url = "";
	/**
	 * Mode read from the intent in initData; it is also passed to the adapter and checked before
	 * the empty footer is shown.
	 */
	int sort = 0;
	/**
	 * Order total, read only in mode 1 and given to the adapter.
	 */
	private float order_amount = 0;
	TextView balanceText, integralText;
	String goods_ids = "";
	/**
	 * Latest ticket-list reply; the handler reads it to fill the header.
	 */
	GetTicketListResponse response;
	GetStaticData mGetStaticData;
	String order_type = "";
	private View nocoupon_layout;

	@Override
	protected int setLayout() {
		return R.layout.activity_coupon_list;
	}

	@Override
	protected void findView() {
		// The coupon rule URL stays empty when no static data is cached, and the help entry then
		// opens the web view with that empty url.
		mGetStaticData = AppUtils.getStaticData(this);
		if (mGetStaticData != null) {
			url = mGetStaticData.getCoupon_rule_url();
		}
		llt_bottom = getViewById(R.id.llt_bottom);
		titlebar = getViewById(R.id.titlebar);
		reflash_layout = getViewById(R.id.reflash_layout);
		reflash_btn = getViewById(R.id.reflash_btn);
		rlt_add = getViewById(R.id.rlt_add);
		rlt_help = getViewById(R.id.rlt_help);
		pb_loading = getViewById(R.id.pb_loading);
		lv_coupon = getViewById(R.id.lv_coupon);
		lv_coupon.setOnScrollListener(this);
		// Hidden until a ticket list arrives; the error paths hide it again and show the retry
		// layout instead.
		lv_coupon.setVisibility(View.GONE);
		header = LayoutInflater.from(this).inflate(R.layout.activity_coupun_list_header, null);
		balance = (RelativeLayout) header.findViewById(R.id.rt1);
		integral = (RelativeLayout) header.findViewById(R.id.rt2);
		rt_dong_club = (RelativeLayout) header.findViewById(R.id.rt_dong_club);
		balanceText = (TextView) header.findViewById(R.id.tv1);
		integralText = (TextView) header.findViewById(R.id.tv2);
		tv_buy_club = (TextView) header.findViewById(R.id.tv_buy_club);
		tv_club_introduce = (TextView) header.findViewById(R.id.tv_club_introduce);

		// Empty-state view used as a list footer; its button also opens the add-coupon screen.
		nocoupon_layout = LayoutInflater.from(this).inflate(R.layout.nocoupon_layout, null);
		add = (Button) nocoupon_layout.findViewById(R.id.btn_addCoupon);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mCountResponse = AppUtils.getCountResponse(this);
		// The fallback keeps updateMessageCountData from dereferencing null when no count was
		// cached.
		if (mCountResponse == null) {
			mCountResponse = new CountResponse();
		}
		device_id = AppUtils.getDeviceId(this);
		sort = getIntent().getIntExtra("sort", 0);
		if (sort == 1) {
			titlebar.setTitle("卡券");
			order_amount = getIntent().getFloatExtra("amount", 0);
			// Extras are copied only when present, so the fields keep their empty-string defaults,
			// which loadData still sends to the server.
			if (getIntent().getStringExtra("goods_ids") != null)
				goods_ids = getIntent().getStringExtra("goods_ids");
			if (getIntent().getStringExtra("order_type") != null)
				order_type = getIntent().getStringExtra("order_type");
		} else if (sort == 2) {
			titlebar.setTitle("卡券");
			llt_bottom.setVisibility(View.GONE);
		} else {
			lv_coupon.addHeaderView(header);
		}

		adapter = new TicketListAdapter(this, datas, sort);
		adapter.setAmount(order_amount);
		lv_coupon.setAdapter(adapter);
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		lv_coupon.setonRefreshListener(new TimeLineListView.OnRefreshListener() {
			public void onRefresh() {
				// The reload goes through the handler as message 0, 500 ms after the pull.
				handler.sendEmptyMessageDelayed(0, 500);
			}
		});
		ViewGroup.LayoutParams balanceParams = balance.getLayoutParams();
		// Each card is 20/22 of the screen width, one fifth as tall, and shifted right by 1/22 of
		// the width. For a 1080 px screen: width 21600/22 = 981, height 196, x 49, which leaves
		// about 49 px on the right as well.
		balanceParams.width = AppUtils.getScreenWidth(this) * 20 / 22;
		balanceParams.height = (int) (balanceParams.width / 5);

		balance.setLayoutParams(balanceParams);
		balance.setX(AppUtils.getScreenWidth(this) / 22);

		ViewGroup.LayoutParams integralParams = integral.getLayoutParams();
		integralParams.width = AppUtils.getScreenWidth(this) * 20 / 22;
		integralParams.height = (int) (integralParams.width / 5);
		integral.setLayoutParams(integralParams);
		integral.setX(AppUtils.getScreenWidth(this) / 22);

		ViewGroup.LayoutParams dong_clubParams = rt_dong_club.getLayoutParams();
		dong_clubParams.width = AppUtils.getScreenWidth(this) * 20 / 22;
		dong_clubParams.height = (int) (dong_clubParams.width / 5);
		rt_dong_club.setLayoutParams(dong_clubParams);
		rt_dong_club.setX(AppUtils.getScreenWidth(this) / 22);
		rt_dong_club.setOnClickListener(this);

		rlt_add.setOnClickListener(this);
		rlt_help.setOnClickListener(this);
		reflash_btn.setOnClickListener(this);
		balance.setOnClickListener(this);
		integral.setOnClickListener(this);
		add.setOnClickListener(this);
		// Cleared until the first reply fills them with money and credit.
		balanceText.setText("");
		integralText.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load runs 400 ms later, so it uses the user_id assigned below, because that
		// assignment runs before the delayed callback.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 400);
		user_id = AppUtils.getUserId(this);
	}

	/**
	 * Reports the cached unread coupon count as type 3; the success branch for its tag sends the
	 * ChangeTips and UpdateTips broadcasts.
	 */
	void updateMessageCountData() {
		int unReadCouponCount = mCountResponse.getUnReadCouponCount();
		RequestParams params = new RequestParams();
		params.put("action", "update_message_count");
		params.put("ver", "1.0");
		params.put("user_id", user_id);
		params.put("device_id", device_id);
		params.put("type", "3");
		params.put("count", unReadCouponCount + "");
		params.setUrl(ApiConfig.UPDATE_MESSAGE_COUNT_URL);
		updateMessageCountid = requestDate(params, BaseResponse.class);
	}

	void loadData() {
		RequestParams params = new RequestParams();
		params.put("action", "get_ticket_list");
		params.put("ver", "1.0");
		params.put("user_id", user_id);
		params.put("goods_ids", goods_ids);
		params.put("order_type", order_type);
		params.setUrl(ApiConfig.GET_TICKET_LIST_URL);
		// The tag is kept so requestSuccese can route this reply.
		getTicketListTaskid = requestDate(params, GetTicketListResponse.class);
	}

	private String getTicketListTaskid;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.rlt_add:
			Add();
			break;
		case R.id.rlt_help:
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("title", "使用说明");
			startActivity(this, WebViewActivity.class, b, 0);
			EventTracker.track(this, "click_wallet_explanation");
			break;
		case R.id.rt1:
			// The balance and credit screens need the user bean, which is set only after a
			// successful load, so taps before that do nothing.
			if (mUserBean != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putDouble("num", mUserBean.getUser_money());
				startActivity(this, BalanceActivity.class, bundle, 0);
				EventTracker.track(this, "click_wallet_balance");
			}
			break;
		case R.id.rt2:
			if (mUserBean != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putDouble("num", mUserBean.getCredit());
				startActivity(this, IntegralActivity.class, bundle, 0);
				EventTracker.track(this, "click_wallet_integer");
			}
			break;
		case R.id.rt_dong_club:
			if (mUserBean != null) {
				// Club status "0" opens SportClubActivity and any other value opens
				// MonthlyPayCommitActivity; the event is tracked even when no user bean is loaded
				// yet.
				if (mUserBean.getUser_club_status().equals("0")) {
					startActivity(new Intent(this, SportClubActivity.class));
				} else {
					startActivity(new Intent(this, MonthlyPayCommitActivity.class));
				}
			}
			EventTracker.track(this, "click_my_wallet_club_button");

			break;
		case R.id.btn_addCoupon:
			Add();
			break;
		case R.id.reflash_btn:
			// The animation is created once and reused; the error and success handlers clear it
			// from the button.
			if (animation == null) {
				animation = AnimationHelper.createAnimation();
			}
			reflash_btn.startAnimation(animation);
			pb_loading.setVisibility(View.VISIBLE);
			reflash_layout.setVisibility(View.GONE);
			loadData();
			break;
		case R.id.tv_main_title_right:
			startActivity(this, UselessCouponListActivity.class, null, 0);
			EventTracker.track(this, "click_wallet_failure_ticket");
			break;
		default:
			break;
		}
	}

	void Add() {
		Bundle b = new Bundle();
		b.putString("goods_ids", goods_ids);
		b.putString("order_type", order_type);
		// Request code 10001 is matched in onActivityResult.
		startActivity(this, AddCouponActivity.class, b, 10001);
		EventTracker.track(this, "click_wallet_bind_ticket");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10002 with non-null data from the add-coupon screen is handled.
		if (requestCode == 10001) {
			if (resultCode == 10002) {
				if (data != null) {
					this.data = (GetTicketListData) data.getSerializableExtra("data");
					// Outside mode 1 the coupon goes to the top of the list unless a row with the
					// same id already exists, in which case a toast says it was already added.
					if (sort != 1) {
						boolean isAdd = false;
						for (int i = 0; i < datas.size(); i++) {
							if (datas.get(i).getId().equals(this.data.getId())) {
								isAdd = true;
							}
						}
						if (!isAdd) {
							datas.add(0, this.data);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(this, "已经添加！");
						}
						// A non-empty list no longer needs the empty-state footer; removal is
						// wrapped because the footer may not be attached.
						if (datas.size() > 0) {
							try {
								lv_coupon.removeFooterView(nocoupon_layout);
							} catch (Exception ignore) {
							}
						}

					} else {

						// In mode 1 the new coupon is picked at once: its id, type, amount and
						// minimum amount go back to the caller with result 10011.
						Intent i = new Intent();
						i.putExtra("couponId", this.data.getId());// 存储信息
						i.putExtra("ticket_type", this.data.getTicket_type());// 存储信息
						i.putExtra("amount", this.data.getAmount());// 存储信息
						i.putExtra("coupon_limit_amount", this.data.getMin_amount());// 存储信息
						setResult(10011, i);
						finish();

					}

				}
			}
		}
	}

	Animation animation;

	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Pull-to-refresh starts a reload and closes the refresh indicator at once, before the
			// reply arrives; requestSuccese closes it again.
			case 0:
				loadData();
				lv_coupon.onRefreshComplete();
				break;

			// Header text comes from the last reply: status "1" shows the renew label with the
			// remaining days, while "0" or any other value shows the buy label.
			case 10:
				if (response != null) {
					if (TextUtils.equals(response.getUser_club_status(), "0")) {
						tv_buy_club.setText("购买");
						tv_club_introduce.setText("帮您省钱的东西，性价比超实惠");
					} else if (TextUtils.equals(response.getUser_club_status(), "1")) {
						tv_buy_club.setText("续费");
						tv_club_introduce.setText("已购 还剩" + response.getUsable_days() + "天");
					} else {
						tv_buy_club.setText("购买");
						tv_club_introduce.setText("帮您省钱的东西，性价比超实惠");
					}
				}
				// Money gets a yuan suffix and credit a points suffix.
				balanceText.setText(response.getUser_money() + "元");
				integralText.setText(response.getCredit() + "分");
				break;

			default:
				break;
			}

			return false;
		}
	});

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Passes the first visible index to the list on every scroll.
		lv_coupon.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void requestError(String tag, String msg, BaseResponse response) {
		// On failure the list and spinner are hidden and the retry layout is shown; an exception
		// goes through the same steps.
		super.requestError(tag, msg, response);
		pb_loading.setVisibility(View.INVISIBLE);
		reflash_btn.clearAnimation();
		reflash_layout.setVisibility(View.GONE);
		lv_coupon.setVisibility(View.GONE);
		reflash_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void requestException(String tag, String msg, BaseResponse response) {
		super.requestException(tag, msg, response);
		pb_loading.setVisibility(View.INVISIBLE);
		reflash_btn.clearAnimation();
		reflash_layout.setVisibility(View.GONE);
		lv_coupon.setVisibility(View.GONE);
		reflash_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		super.requestSuccese(tag, response);
		// Replies are routed by the tag that requestDate returned.
		if (tag.equals(getTicketListTaskid)) {
			lv_coupon.onRefreshComplete();
			pb_loading.setVisibility(View.INVISIBLE);
			reflash_btn.clearAnimation();
			reflash_layout.setVisibility(View.GONE);
			// The footer is dropped before refilling so it is never attached twice across reloads.
			try {
				lv_coupon.removeFooterView(nocoupon_layout);
			} catch (Exception ignore) {
			}
			this.response = (GetTicketListResponse) response;
			lv_coupon.setVisibility(View.VISIBLE);
			datas.clear();
			// The stored user bean takes money, credit, club status and usable days from this
			// reply and is saved back through AppUtils.
			mUserBean = AppUtils.getUserBean(this);
			mUserBean.setCredit(this.response.getCredit());
			mUserBean.setUser_money(this.response.getUser_money());
			mUserBean.setUser_club_status(this.response.getUser_club_status());
			mUserBean.setUsable_days(this.response.getUsable_days());
			AppUtils.saveUserBean(mUserBean, this);
			// The header refresh is posted to the handler, which reads the response field set
			// above.
			handler.sendEmptyMessage(10);
			if (this.response.getData() != null && this.response.getData().size() > 0) {
				datas.addAll(this.response.getData());
			}
			adapter.notifyDataSetChanged();
			// The empty state shows only in modes 1 and 2; mode 0 keeps just the header.
			if (datas.size() < 1) {

				try {
					if (sort != 0)
						lv_coupon.addFooterView(nocoupon_layout);
				} catch (Exception e) {
				}

			}
		} else if (tag.equals(updateMessageCountid)) {
			sendBroadcast(new Intent("ChangeTips"));
			sendBroadcast(new Intent("UpdateTips"));
		}
	}
}
