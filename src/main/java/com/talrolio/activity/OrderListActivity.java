/*
 * Shows the orders for the user id from AppUtils in three tabs, unpaid (0), paid (1) and cancelled
 * after timeout (2). Each tab has its own list, adapter, backing list, placeholder layout, loading
 * footer, page cursor and paging flags. A tab load builds a background list task that copies the
 * shared `page` when it is built, and its result reaches the single `listener`, which replaces the
 * list on page 1 or appends on later pages, then keeps or ends paging from the server's page and
 * total. Scrolling a list to its bottom fetches the next page, one at a time per tab. Some
 * child-screen results and a "PaySuccess" broadcast switch to the paid tab and drop the handled
 * row from the unpaid list.
 */
package com.talrolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.OrderListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CountResponse;
import com.talrolio.data.MessageCountResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.OrderResult;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;

/**
 * 订单列表
 */

public class OrderListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private Titlebar titlebar;
	/**
	 * Only the paid and cancelled labels get click listeners; the unpaid segment is clicked
	 * through unpay_layout.
	 */
	private TextView tv_order_list_expire, tv_order_list_pay, tv_order_list_unpay; // 已完成/已付款/未付款

	/**
	 * Clickable container for the unpaid segment; setTitleStyle swaps its background to mark that
	 * tab as selected.
	 */
	private RelativeLayout unpay_layout;
	/**
	 * Badge with the order count, filled in when MessageCountTask finishes; being static, it
	 * refers to the view of whichever instance ran findView last.
	 */
	public static TextView order_count;// 未付款订单数量

	TimeLineListView lv_unpay; // 未付款
	TimeLineListView lv_paied; // 已付款
	TimeLineListView lv_expire; // 取消

	/**
	 * Each placeholder wraps one list; the showX helpers call one state method on the chosen tab's
	 * placeholder and showViewGone on the other two.
	 */
	EmptyLayout mEmpty_unpay; // 占位符
	EmptyLayout mEmpty_pay; // 占位符
	EmptyLayout mEmpty_expire; // 占位符

	// 数据源
	OrderListAdapter uAdapter; // 未付款
	OrderListAdapter pAdapter; // 已付款
	OrderListAdapter cAdapter; // 取消
	/**
	 * Handed to the adapters in findView and only cleared and refilled in place, never reassigned,
	 * so the adapters keep seeing the current rows.
	 */
	ArrayList<OrderInfoResponse> unPayList = new ArrayList<OrderInfoResponse>(); // 未付款数据
	ArrayList<OrderInfoResponse> PaiedList = new ArrayList<OrderInfoResponse>();// 已付款数据
	ArrayList<OrderInfoResponse> expireList = new ArrayList<OrderInfoResponse>();// 已过期数据
	/**
	 * Selected tab; drives setTitleStyle and which list is made visible on restore.
	 */
	private int order_status = 0; // 订单状态：0=未付款；1=已付款，2=超时取消

	/**
	 * True only after a page-1 load of that tab returned orders; onClick reloads a tab only while
	 * its flag is false, so a tab whose first page came back empty is fetched again each time it
	 * is chosen.
	 */
	boolean unPay = false; // 未付款订单数据
	boolean Paied = false; // 已付款订单数据
	boolean expire = false;// 订单 超时取消

	/**
	 * One inflated footer per list, since a view can sit in only one list; the listener removes it
	 * before adding it back so it is never attached twice.
	 */
	View unpay_footView; // footer view
	View paied_footView; // footer view
	View expire_footView; // footer view
	LinearLayout top_layout;

	/**
	 * Set by onScroll when it starts a next-page load and cleared by every listener branch of that
	 * tab, success or failure, so onScroll starts at most one next-page request per tab at a time.
	 */
	boolean isUnpayWaitData; // 是否加载更多中
	boolean isPaiedWaitData; // 是否加载更多中
	boolean isExpireWaitData; // 是否加载更多中

	/**
	 * Start false, so onScroll ignores the bottom of a list until a successful load reports more
	 * pages than the current one; a failed page 1 sets them false again.
	 */
	boolean isUnpayCanLoadMore; // 是否可加载更多
	boolean isPaiedCanLoadMore; // 是否可加载更多
	boolean isExpireCanLoadMore; // 是否可加载更多

	/**
	 * Read by the tasks' doInBackground; loadData and loadMoreData refresh them from AppUtils just
	 * before starting tasks.
	 */
	String user_id = "", device_id = "";
	/**
	 * Cached counts; initData opens the unpaid tab first only if its order count is at least 1.
	 */
	CountResponse mCountResponse;

	/**
	 * Written by MessageCountTask in doInBackground and read by the listener after that task
	 * completes.
	 */
	MessageCountResponse mMessageCountResponse; // 消息数量
	/**
	 * The last list result handled by the listener, shared by all three tabs.
	 */
	OrderResult mOrderResult;
	/**
	 * `page` is shared by all three list tasks: each task keeps the value it holds when it is
	 * created, and the listener restores that value and treats page == 1 as a fresh load (replace the list) and any
	 * other value as an append. Callers set it just before loadData/loadMoreData. `count` is the
	 * page size sent, 20 orders per request.
	 */
	int page = 1, count = 20;

	/**
	 * Per-tab cursors; after every successful load they are overwritten with the page number the
	 * server reports, and a failed later page sets them back by one.
	 */
	int unPay_page = 1, Paied_page = 1, expire_page = 1; // 分页

	/**
	 * Row position that onActivityResult and PaySuccessReceiver act on; this class never assigns
	 * it.
	 */
	public static int index = 0;
	/**
	 * When true, leaving by the title bar back button, or by the back key while type is not 1,
	 * sets result 10016; this class never assigns it.
	 */
	public static boolean deleteResult = false; // 是否删除列表数据刷新

	/**
	 * Most recent task of each kind; only the message-count one is consulted, to avoid starting a
	 * second while it is running.
	 */
	MessageCountTask mGetMessageCountListTask; // 订单数量
	UnpayListTask mGetOrderUnpayListTask; // 未付款订单
	/** 1=已付款 **/
	PaidListTask mGetOrderPayListTask; // 已付款订单

	/** 2=超时取消 **/
	CancelListTask mGetOrderCancleListTask; // 超时取消订单

	@Override
	protected int setLayout() {
		return R.layout.activity_order_list;
	}

	/**
	 * Binds views and wires each list to its adapter and placeholder, with the placeholders
	 * aligned against top_layout. It also creates the payment receiver that onResume registers, so
	 * it must run before onResume.
	 */
	@Override
	protected void findView() {

		titlebar = (Titlebar) getViewById(R.id.titlebar);

		tv_order_list_expire = (TextView) getViewById(R.id.tv_order_list_expire);
		tv_order_list_pay = (TextView) getViewById(R.id.tv_order_list_pay);
		tv_order_list_unpay = (TextView) getViewById(R.id.tv_order_list_unpay);

		unpay_layout = (RelativeLayout) getViewById(R.id.unpay_layout);
		order_count = (TextView) getViewById(R.id.order_count);

		lv_unpay = (TimeLineListView) getViewById(R.id.lv_unpay);
		lv_paied = (TimeLineListView) getViewById(R.id.lv_paied);
		lv_expire = (TimeLineListView) getViewById(R.id.lv_expire);

		uAdapter = new OrderListAdapter(this, unPayList);
		pAdapter = new OrderListAdapter(this, PaiedList);
		cAdapter = new OrderListAdapter(this, expireList);

		unpay_footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		paied_footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		expire_footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		top_layout = (LinearLayout) getViewById(R.id.top_layout);

		lv_unpay.setAdapter(uAdapter);
		lv_paied.setAdapter(pAdapter);
		lv_expire.setAdapter(cAdapter);

		mEmpty_unpay = new EmptyLayout(this, lv_unpay);
		mEmpty_pay = new EmptyLayout(this, lv_paied);
		mEmpty_expire = new EmptyLayout(this, lv_expire);

		mEmpty_unpay.setGravity(top_layout, Gravity.LEFT);
		mEmpty_pay.setGravity(top_layout, Gravity.LEFT);
		mEmpty_expire.setGravity(top_layout, Gravity.LEFT);

		mPaySuccess = new PaySuccessReceiver();
	}

	/** 0=未付款；1=已付款，2=超时取消 **/
	void showLoading(int tab) {
		// Any value other than 0, 1 or 2 changes nothing; showError, showEmpty and showView follow
		// the same pattern.
		if (tab == 0) {
			mEmpty_unpay.showLoading();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showViewGone();
		} else if (tab == 1) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showLoading();
			mEmpty_expire.showViewGone();
		} else if (tab == 2) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showLoading();
		}
	}

	/** 0=未付款；1=已付款，2=超时取消 **/
	void showError(int tab) {
		// The error placeholder's refresh button is wired in initData to reload that tab.
		if (tab == 0) {
			mEmpty_unpay.showError();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showViewGone();
		} else if (tab == 1) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showError();
			mEmpty_expire.showViewGone();
		} else if (tab == 2) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showError();
		}
	}

	/** 0=未付款；1=已付款，2=超时取消 **/
	void showEmpty(int tab) {
		// Used by the listener when a page-1 load yields no orders.
		if (tab == 0) {
			mEmpty_unpay.showEmpty();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showViewGone();
		} else if (tab == 1) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showEmpty();
			mEmpty_expire.showViewGone();
		} else if (tab == 2) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showEmpty();
		}
	}

	/** 0=未付款；1=已付款，2=超时取消 **/
	void showView(int tab) {
		// onClick calls this before deciding whether to load; a following showLoading then
		// replaces it.
		if (tab == 0) {
			mEmpty_unpay.showView();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showViewGone();
		} else if (tab == 1) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showView();
			mEmpty_expire.showViewGone();
		} else if (tab == 2) {
			mEmpty_unpay.showViewGone();
			mEmpty_pay.showViewGone();
			mEmpty_expire.showView();
		}
	}

	/**
	 * On a first start it picks the opening tab and loads it; on a restore it rebuilds all three
	 * tabs from the Bundle without any request. In both cases it then attaches the scroll and
	 * click listeners and each placeholder's refresh action.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mCountResponse = AppUtils.getCountResponse(this);
		if (mCountResponse == null) {
			mCountResponse = new CountResponse();
		}

		if (savedInstanceState == null) {
			// With no unpaid orders in the cached count the paid tab opens first; e.g. a count of
			// 0 loads tab 1 at Paied_page, which is 1 on a fresh start, so the listener treats it
			// as a fresh load.
			if (mCountResponse.getOrderCount() < 1) { // 无未付款订单
				order_status = 1;
				setTitleStyle();
				page = Paied_page;
				showLoading(1);
				loadData(1);
			} else {
				lv_unpay.setVisibility(View.VISIBLE);
				lv_paied.setVisibility(View.GONE);
				lv_expire.setVisibility(View.GONE);
				order_status = 0;
				page = unPay_page;
				showLoading(0);
				loadData(0);
			}
		} else {
			isUnpayWaitData = savedInstanceState.getBoolean("isUnpayWaitData");
			isPaiedWaitData = savedInstanceState.getBoolean("isPaiedWaitData");
			isExpireWaitData = savedInstanceState.getBoolean("isExpireWaitData");
			isUnpayCanLoadMore = savedInstanceState.getBoolean("isUnpayCanLoadMore");
			isPaiedCanLoadMore = savedInstanceState.getBoolean("isPaiedCanLoadMore");
			isExpireCanLoadMore = savedInstanceState.getBoolean("isExpireCanLoadMore");

			unPay = savedInstanceState.getBoolean("unPay");
			Paied = savedInstanceState.getBoolean("Paied");
			expire = savedInstanceState.getBoolean("expire");

			// A saved wait flag means onScroll had already advanced the cursor for a page that
			// never arrived, so it is stepped back; e.g. a saved cursor of 3 while waiting
			// restores 2, and the next scroll to the bottom asks for page 3 again.
			unPay_page = savedInstanceState.getInt("unPay_page") - (isUnpayWaitData ? 1 : 0);
			Paied_page = savedInstanceState.getInt("Paied_page") - (isPaiedWaitData ? 1 : 0);
			expire_page = savedInstanceState.getInt("expire_page") - (isExpireWaitData ? 1 : 0);
			// No task survives the restore, so nothing is waiting any more.
			isUnpayWaitData = isPaiedWaitData = isExpireWaitData = false;

			unPayList.clear();
			PaiedList.clear();
			expireList.clear();
			// The saved rows are copied into the existing lists that the adapters already hold.
			unPayList.addAll((ArrayList<OrderInfoResponse>) savedInstanceState.getSerializable("unPayList"));
			PaiedList.addAll((ArrayList<OrderInfoResponse>) savedInstanceState.getSerializable("PaiedList"));
			expireList.addAll((ArrayList<OrderInfoResponse>) savedInstanceState.getSerializable("expireList"));

			order_status = savedInstanceState.getInt("order_status");

			uAdapter.notifyDataSetChanged();
			pAdapter.notifyDataSetChanged();
			cAdapter.notifyDataSetChanged();
			if (order_status == 0) { // 0=未付款
				lv_unpay.setVisibility(View.VISIBLE);
				lv_paied.setVisibility(View.GONE);
				lv_expire.setVisibility(View.GONE);
			} else if (order_status == 1) { // 1=已付款
				lv_unpay.setVisibility(View.GONE);
				lv_paied.setVisibility(View.VISIBLE);
				lv_expire.setVisibility(View.GONE);
			} else if (order_status == 2) { // 2=超时取消
				lv_unpay.setVisibility(View.GONE);
				lv_paied.setVisibility(View.GONE);
				lv_expire.setVisibility(View.VISIBLE);
			}
			setTitleStyle();
		}

		// Attached in every case; the listener's success branch detaches a list's scroll listener
		// once it reaches the last page.
		lv_expire.setOnScrollListener(this);
		lv_paied.setOnScrollListener(this);
		lv_unpay.setOnScrollListener(this);

		unpay_layout.setOnClickListener(this);
		tv_order_list_expire.setOnClickListener(this);
		tv_order_list_pay.setOnClickListener(this);

		// The right title button does nothing.
		titlebar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		titlebar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike onKeyDown, this path does not look at type and can only set 10016.
				if (deleteResult) {
					setResult(10016);// 删除列表刷新
				}
				finish();
			}
		});

		// Each refresh reloads with the tab's cursor as the page; the listener treats it as a
		// fresh load only when that cursor is 1.
		mEmpty_unpay.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {
			@Override
			public void onRefreshButton() {
				// 刷新
				page = unPay_page;
				showLoading(0);
				loadData(0);
			}
		});
		mEmpty_pay.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {
			@Override
			public void onRefreshButton() {
				// 刷新
				page = Paied_page;
				showLoading(1);
				loadData(1);
			}
		});
		mEmpty_expire.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {
			@Override
			public void onRefreshButton() {
				// 刷新
				page = expire_page;
				showLoading(2);
				loadData(2);
			}
		});
	}

	/**
	 * Fires on scrolls of all three lists and dispatches on the list's id. A list is at its bottom
	 * when first visible plus visible count equals the total, which includes the footer; e.g.
	 * first 15, visible 5, total 20 gives 20 == 20 and starts a load if the tab can load more and
	 * is not already waiting.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case R.id.lv_unpay: {
			if (visibleItemCount + firstVisibleItem == totalItemCount && isUnpayCanLoadMore) {
				if (!isUnpayWaitData) {
					isUnpayWaitData = true;
					// Advances the tab cursor first and copies it into `page`, which the task will
					// send; a failure later sets both back by one, an empty result only `page`.
					page = ++unPay_page;
					loadMoreData(0);
				}
			}
			lv_unpay.setFirstItemIndex(firstVisibleItem);
		}
			break;

		case R.id.lv_paied: {
			if (visibleItemCount + firstVisibleItem == totalItemCount && isPaiedCanLoadMore) {
				if (!isPaiedWaitData) {
					isPaiedWaitData = true;
					page = ++Paied_page;
					loadMoreData(1);
				}
			}
			lv_paied.setFirstItemIndex(firstVisibleItem);
		}
			break;

		case R.id.lv_expire: {
			if (visibleItemCount + firstVisibleItem == totalItemCount && isExpireCanLoadMore) {
				if (!isExpireWaitData) {
					isExpireWaitData = true;
					page = ++expire_page;
					loadMoreData(2);
				}
			}
			lv_expire.setFirstItemIndex(firstVisibleItem);
		}
			break;
		}
	}

	/**
	 * Scroll state is not used; paging is driven only from onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Switching tabs restyles the segments and shows the chosen list; a request is made only while
	 * that tab's loaded flag is false, otherwise its kept rows are shown as they are. EventTracker
	 * records a click only for the cancelled tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unpay_layout: // 待付款
			order_status = 0;
			setTitleStyle();
			showView(0); /** 0=未付款；1=已付款，2=超时取消 **/

			if (!unPay) {
				System.out.println("---------------unPay");
				page = unPay_page;
				showLoading(0);
				loadData(0);
			}

			break;
		case R.id.tv_order_list_pay: // 已付款
			order_status = 1;
			setTitleStyle();
			showView(1);
			if (!Paied) {
				System.out.println("---------------Paied");
				page = Paied_page;
				showLoading(1);
				loadData(1);
			}
			break;
		case R.id.tv_order_list_expire: // 超时取消
			EventTracker.onEvent(this, "order_list_click_cancell_status");
			order_status = 2;
			setTitleStyle();
			showView(2);
			if (!expire) {
				System.out.println("---------------expire");
				page = expire_page;
				showLoading(2);
				loadData(2);
			}
			break;
		}
	}

	/**
	 * Gives the segment for order_status its "_select" background and white text and gives the
	 * others the plain background and title color; a value outside 0 to 2 leaves them unchanged.
	 */
	void setTitleStyle() {
		if (order_status == 0) {
			unpay_layout.setBackgroundResource(R.drawable.radio_btn_left_select);
			tv_order_list_pay.setBackgroundResource(R.drawable.radio_btn_middle);
			tv_order_list_expire.setBackgroundResource(R.drawable.radio_btn_right);

			tv_order_list_unpay.setTextColor(getResources().getColor(R.color.white));
			tv_order_list_pay.setTextColor(getResources().getColor(R.color.title_color));
			tv_order_list_expire.setTextColor(getResources().getColor(R.color.title_color));
		} else if (order_status == 1) {
			unpay_layout.setBackgroundResource(R.drawable.radio_btn_left);
			tv_order_list_pay.setBackgroundResource(R.drawable.radio_btn_middle_select);
			tv_order_list_expire.setBackgroundResource(R.drawable.radio_btn_right);

			tv_order_list_unpay.setTextColor(getResources().getColor(R.color.title_color));
			tv_order_list_pay.setTextColor(getResources().getColor(R.color.white));
			tv_order_list_expire.setTextColor(getResources().getColor(R.color.title_color));

		} else if (order_status == 2) {
			unpay_layout.setBackgroundResource(R.drawable.radio_btn_left);
			tv_order_list_pay.setBackgroundResource(R.drawable.radio_btn_middle);
			tv_order_list_expire.setBackgroundResource(R.drawable.radio_btn_right_select);

			tv_order_list_unpay.setTextColor(getResources().getColor(R.color.title_color));
			tv_order_list_pay.setTextColor(getResources().getColor(R.color.title_color));
			tv_order_list_expire.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/** 0=未付款；1=已付款，2=超时取消 **/
	final void loadData(int tab) {
		// Starts the list task for one tab, which copies the current `page` when built, so callers
		// must set page first; page 1 means a fresh load in the listener. It also starts a
		// message-count task unless one is already running, and the list and count tasks may
		// finish in either order.
		user_id = AppUtils.getUserId(this);
		if (tab == 0) { // 0=未付款
			mGetOrderUnpayListTask = new UnpayListTask();
			mGetOrderUnpayListTask.setListener(listener);
			mGetOrderUnpayListTask.execute();
		} else if (tab == 1) { // 1=已付款
			mGetOrderPayListTask = new PaidListTask();
			mGetOrderPayListTask.setListener(listener);
			mGetOrderPayListTask.execute();
		} else if (tab == 2) { // 2=超时取消
			mGetOrderCancleListTask = new CancelListTask();
			mGetOrderCancleListTask.setListener(listener);
			mGetOrderCancleListTask.execute();
		}

		device_id = AppUtils.getDeviceId(this);
		if (mGetMessageCountListTask == null || mGetMessageCountListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMessageCountListTask = new MessageCountTask();
			mGetMessageCountListTask.setListener(listener);
			mGetMessageCountListTask.execute();
		}
	}

	/** 0=未付款；1=已付款，2=超时取消 **/
	private void loadMoreData(int tab) {
		// Does the same as loadData; onScroll calls it after advancing page.
		user_id = AppUtils.getUserId(this);
		if (tab == 0) { // 0=未付款
			mGetOrderUnpayListTask = new UnpayListTask();
			mGetOrderUnpayListTask.setListener(listener);
			mGetOrderUnpayListTask.execute();
		} else if (tab == 1) { // 1=已付款
			mGetOrderPayListTask = new PaidListTask();
			mGetOrderPayListTask.setListener(listener);
			mGetOrderPayListTask.execute();
		} else if (tab == 2) { // 2=超时取消
			mGetOrderCancleListTask = new CancelListTask();
			mGetOrderCancleListTask.setListener(listener);
			mGetOrderCancleListTask.execute();
		}

		device_id = AppUtils.getDeviceId(this);
		if (mGetMessageCountListTask == null || mGetMessageCountListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMessageCountListTask = new MessageCountTask();
			mGetMessageCountListTask.setListener(listener);
			mGetMessageCountListTask.execute();
		}
	}

	/**
	 * All task results come here. The isFinishing checks stop updates to views after finish(). Each
	 * list branch first takes its page and result from the task that finished.
	 */
	private TaskListener listener = new TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(BaseTask url, TaskResult result) {
			// OK comes from a task's doInBackground: always for the message count, and for list
			// tasks only when the server status matched.
			if (result == TaskResult.OK) {
				if (url instanceof MessageCountTask) {
					if (isFinishing()) {
						return;
					}

					// The badge shows the count when it is positive and is hidden otherwise.
					if (mMessageCountResponse.getOrderCount() < 1) {
						order_count.setText("0");
						order_count.setVisibility(View.GONE);

					} else if (mMessageCountResponse.getOrderCount() > 0) {
						order_count.setText(mMessageCountResponse.getOrderCount() + "");
						order_count.setVisibility(View.VISIBLE);
					}
				} else if (url instanceof PaidListTask) {
					if (isFinishing())
						return;
					page = ((PaidListTask) url).mPage;
					mOrderResult = ((PaidListTask) url).mResult;
					// Page 1 replaces the list, scrolls to the top and shows either the rows or
					// the empty placeholder; Paied records whether any orders came back.
					if (page == 1) {
						PaiedList.clear();
						if (mOrderResult.getOrders() != null && !mOrderResult.getOrders().isEmpty()) {
							Paied = true;
							PaiedList.addAll(mOrderResult.getOrders());
						} else {
							Paied = false;
						}

						pAdapter.notifyDataSetChanged();
						lv_paied.setSelectionToItem(0);
						if (PaiedList.size() < 1) {
							showEmpty(1);
						} else {
							showView(1);
						}
					} else {
						// Later page: append; when nothing comes back, `page` is rolled back by
						// one, and the server's page, past its total, ends paging below.
						if (mOrderResult.getOrders() != null && !mOrderResult.getOrders().isEmpty()) {
							Paied_page = page;
							PaiedList.addAll(mOrderResult.getOrders());
						} else {
							page--;
						}
						pAdapter.notifyDataSetChanged();
					}
					// When the server's page reaches its total page count, paging ends: footer
					// removed and scroll listener detached. Otherwise the footer is kept as the
					// load-more indicator.
					Paied_page = mOrderResult.getPage();
					isPaiedWaitData = false; // 加载更多结束
					// Example: server page 2 of 5 keeps paging and the footer; page 5 of 5 ends
					// it.
					if (Paied_page >= mOrderResult.getTotalPage()) { // 最后一页
						isPaiedCanLoadMore = false;
						// Detaching means onScroll no longer fires for this list; only initData
						// and the error branches attach it again.
						lv_paied.setOnScrollListener(null);
						lv_paied.removeFooterView(paied_footView);
					} else {
						isPaiedCanLoadMore = true;
						lv_paied.removeFooterView(paied_footView);
						lv_paied.addFooterView(paied_footView);
					}
				} else if (url instanceof UnpayListTask) { // 0=未付款
					if (isFinishing())
						return;
					// Same flow as the paid branch, for the unpaid list, its flags and its footer.
					page = ((UnpayListTask) url).mPage;
					mOrderResult = ((UnpayListTask) url).mResult;
					if (page == 1) {
						unPayList.clear();

						if (mOrderResult.getOrders() != null && !mOrderResult.getOrders().isEmpty()) {
							unPay = true;
							unPayList.addAll(mOrderResult.getOrders());
						} else {
							unPay = false;

						}
						uAdapter.notifyDataSetChanged();
						lv_unpay.setSelectionToItem(0);// 定位到第1行

						if (unPayList.size() < 1) {
							showEmpty(0);
						} else {
							showView(0);
						}

					} else {
						if (mOrderResult.getOrders() != null && !mOrderResult.getOrders().isEmpty()) {
							unPay_page = page;
							unPayList.addAll(mOrderResult.getOrders());
						} else {
							page--;
						}
						uAdapter.notifyDataSetChanged();
					}

					unPay_page = mOrderResult.getPage();
					isUnpayWaitData = false;
					if (unPay_page >= mOrderResult.getTotalPage()) { // 最后一页
						isUnpayCanLoadMore = false;
						lv_unpay.setOnScrollListener(null);
						lv_unpay.removeFooterView(unpay_footView);
					} else {
						isUnpayCanLoadMore = true;
						lv_unpay.removeFooterView(unpay_footView);
						lv_unpay.addFooterView(unpay_footView);
					}
				} else if (url instanceof CancelListTask) {
					if (isFinishing())
						return;
					// Same flow again for the cancelled list.
					page = ((CancelListTask) url).mPage;
					mOrderResult = ((CancelListTask) url).mResult;
					if (page == 1) {
						expireList.clear();
						if (mOrderResult.getOrders() != null && !mOrderResult.getOrders().isEmpty()) {
							expire = true;
							expireList.addAll(mOrderResult.getOrders());

						} else {
							expire = false;
						}
						cAdapter.notifyDataSetChanged();
						lv_expire.setSelectionToItem(0);

						if (expireList.size() < 1) {
							showEmpty(2);
						} else {
							showView(2);
						}

					} else {
						if (mOrderResult.getOrders() != null && !mOrderResult.getOrders().isEmpty()) {
							expire_page = page;
							expireList.addAll(mOrderResult.getOrders());
						} else {
							page--;
						}
						cAdapter.notifyDataSetChanged();
					}

					expire_page = mOrderResult.getPage();
					isExpireWaitData = false;
					if (expire_page >= mOrderResult.getTotalPage()) { // 最后一页
						isExpireCanLoadMore = false;
						lv_expire.setOnScrollListener(null);
						lv_expire.removeFooterView(expire_footView);
					} else {
						isExpireCanLoadMore = true;
						lv_expire.removeFooterView(expire_footView);
						lv_expire.addFooterView(expire_footView);
					}
				}
			} else {
				// A failed count changes nothing; the badge keeps its last value.
				if (url instanceof MessageCountTask) {
					if (isFinishing()) {
						return;
					}

				} else if (url instanceof PaidListTask) { // 1=已付款
					if (isFinishing()) {
						return;
					}
					// On a failed page 1 the list keeps whatever it held, paging stops and the
					// error placeholder offers a retry; the scroll listener is attached again so
					// paging can resume after a later success.
					page = ((PaidListTask) url).mPage;
					if (page == 1) {
						isPaiedWaitData = false; // 加载更多结束
						isPaiedCanLoadMore = false;
						lv_paied.setOnScrollListener(OrderListActivity.this);
						lv_paied.removeFooterView(paied_footView);
						showError(1);
					} else {
						// A failed later page rolls back `page` and the tab cursor, keeps paging on
						// and shows the footer again, so scrolling to the bottom asks for it again.
						Paied_page = --page;
						isPaiedWaitData = false; // 加载更多结束
						isPaiedCanLoadMore = true;
						lv_paied.setOnScrollListener(OrderListActivity.this);
						lv_paied.removeFooterView(paied_footView);
						lv_paied.addFooterView(paied_footView); // 再次显示加载更多

					}
				} else if (url instanceof UnpayListTask) { // 0=未付款
					if (isFinishing()) {
						return;
					}
					page = ((UnpayListTask) url).mPage;
					if (page == 1) {
						isUnpayWaitData = false; // 加载更多结束
						isUnpayCanLoadMore = false;
						lv_unpay.setOnScrollListener(OrderListActivity.this);
						lv_unpay.removeFooterView(unpay_footView);
						showError(0);
					} else {
						unPay_page = --page;
						isUnpayWaitData = false; // 加载更多结束
						isUnpayCanLoadMore = true;
						lv_unpay.setOnScrollListener(OrderListActivity.this);
						lv_unpay.removeFooterView(unpay_footView);
						lv_unpay.addFooterView(unpay_footView); // 再次显示加载更多

					}

				} else if (url instanceof CancelListTask) { // 2=超时取消
					if (isFinishing()) {
						return;
					}
					page = ((CancelListTask) url).mPage;
					if (page == 1) {
						isExpireWaitData = false; // 加载更多结束
						isExpireCanLoadMore = false;
						lv_expire.setOnScrollListener(OrderListActivity.this);
						lv_expire.removeFooterView(expire_footView);
						showError(2);
					} else {
						expire_page = --page;
						isExpireWaitData = false; // 加载更多结束
						isExpireCanLoadMore = true;
						lv_expire.setOnScrollListener(OrderListActivity.this);
						lv_expire.removeFooterView(expire_footView);
						lv_expire.addFooterView(expire_footView); // 再次显示加载更多
					}
				}
			}
		}
	};

	/**
	 * Set to 1 by the payment results in onActivityResult and by PaySuccessReceiver, and to 0 by
	 * one branch; the back key returns 10015 while it is 1.
	 */
	int type = 0; // 0,1

	/**
	 * On the back key, type 1 takes priority over deleteResult in choosing the result code, then
	 * the activity finishes; the event is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == 1) {
				setResult(10015);
			} else if (deleteResult) {
				setResult(10016);// 删除列表刷新
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches on request and result code pairs, and at most one branch runs. Rows are found by
	 * the static index, or by AppUtils.getSelectedIndex in two branches, changed in place and
	 * followed by notifyDataSetChanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10002 && resultCode == 10012) {
			type = 1;
			// Acts only while the unpaid tab is selected; from another tab this result changes
			// nothing.
			if (order_status == 0) { // 0=未付款
				// Setting page to 1 before loadData makes the new paid task a fresh load. The row
				// at index then leaves the unpaid list if it exists, and unPay is cleared when the
				// list empties, so reopening that tab reloads it.
				page = 1;

				order_status = 1;
				setTitleStyle();
				showLoading(1);
				loadData(1);
				if (unPayList.size() > index) {
					unPayList.remove(index);
					if (unPayList.size() == 0) {
						unPay = false;
					}
					uAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (requestCode == 10002 && resultCode == 10013) {
			type = 1;
			if (order_status == 0) { // 0=未付款
				page = 1;

				order_status = 1;
				setTitleStyle();
				showLoading(1);
				loadData(1);
				if (unPayList.size() > index) {
					unPayList.remove(index);
					if (unPayList.size() == 0) {
						unPay = false;
					}
					uAdapter.notifyDataSetChanged();
				}
			}

		} else if (requestCode == 10002 && resultCode == 10015) {
			if (order_status == 0) { // 0=未付款
				page = 1;
				order_status = 1;
				setTitleStyle();
				showLoading(1);
				loadData(1);
				if (unPayList.size() > index) {
					unPayList.remove(index);
					if (unPayList.size() == 0) {
						unPay = false;
					}
					uAdapter.notifyDataSetChanged();
				}

			} else if (order_status == 1) { // 1=已付款
				// On the paid tab the row at index only gets its comment field set to "0".
				PaiedList.get(index).setIs_comment("0");
				pAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 10002 && resultCode == 10016) {
			// Updates the unpaid row's order status in place; nothing is reloaded.
			unPayList.get(index).setOrder_status(2);

			uAdapter.notifyDataSetChanged();

		} else if (requestCode == 10002 && resultCode == 10017) {
			// This branch takes its row from AppUtils.getSelectedIndex instead of index.
			int pos = AppUtils.getSelectedIndex(this);
			PaiedList.get(pos).setIs_comment("2");
			pAdapter.notifyDataSetChanged();

		} else if (requestCode == 10002 && resultCode == 11113) {
			// Sets the order and refund status on the paid row; the 11114 branch below differs
			// only in the refund status value.
			PaiedList.get(index).setOrder_status(5);
			PaiedList.get(index).setRefund_status(1);
			pAdapter.notifyDataSetChanged();

		} else if (requestCode == 10002 && resultCode == 11114) {
			PaiedList.get(index).setOrder_status(5);
			PaiedList.get(index).setRefund_status(2);
			pAdapter.notifyDataSetChanged();
		}

		else if (requestCode == 10001 && resultCode == 10011) {
			int pos = AppUtils.getSelectedIndex(this);
			PaiedList.get(pos).setIs_comment("2");
			pAdapter.notifyDataSetChanged();
		}

		else if (requestCode == 10000 && resultCode == 10005) {
			// Unlike the 10002 branches, this one switches to the paid tab whatever tab is
			// selected.
			type = 1;
			page = 1;
			order_status = 1;
			setTitleStyle();
			showLoading(1);
			loadData(1);
			if (unPayList.size() > index) {
				unPayList.remove(index);
				if (unPayList.size() == 0) {
					unPay = false;
				}
				uAdapter.notifyDataSetChanged();
			}

		}
		else if (requestCode == 10000 && resultCode == 10015) {
			type = 0;

			// Without returned data this result changes nothing but type.
			if (data == null)
				return;
			unPayList.get(index).setOrder_status(2);
			uAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Saves every per-tab flag, cursor and list so initData can rebuild without requests; page,
	 * type and the static fields are not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("order_status", order_status);

		outState.putBoolean("isUnpayWaitData", isUnpayWaitData);
		outState.putBoolean("isPaiedWaitData", isPaiedWaitData);
		outState.putBoolean("isExpireWaitData", isExpireWaitData);

		outState.putBoolean("isUnpayCanLoadMore", isUnpayCanLoadMore);
		outState.putBoolean("isExpireCanLoadMore", isExpireCanLoadMore);
		outState.putBoolean("isPaiedCanLoadMore", isPaiedCanLoadMore);

		outState.putBoolean("unPay", unPay);
		outState.putBoolean("Paied", Paied);
		outState.putBoolean("expire", expire);

		outState.putInt("unPay_page", unPay_page);
		outState.putInt("Paied_page", Paied_page);
		outState.putInt("expire_page", expire_page);

		outState.putSerializable("unPayList", unPayList);
		outState.putSerializable("PaiedList", PaiedList);
		outState.putSerializable("expireList", expireList);

	}

	/**
	 * Created in findView and registered at most once, guarded by mPaySuccessRegistered.
	 */
	PaySuccessReceiver mPaySuccess = null;
	boolean mPaySuccessRegistered = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag keeps repeated onResume calls from registering the same receiver twice.
		if (!mPaySuccessRegistered) {
			IntentFilter filter = new IntentFilter("PaySuccess");
			registerReceiver(mPaySuccess, filter);
			mPaySuccessRegistered = true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onResume.
		unregisterReceiver(mPaySuccess);
	}

	/**
	 * Handles the "PaySuccess" broadcast like a payment result in onActivityResult. It switches to
	 * the paid tab, reloads it from page 1 and removes the row at index from the unpaid list,
	 * whatever tab was selected.
	 */
	class PaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			type = 1;
			page = 1;
			order_status = 1;
			setTitleStyle();
			showLoading(1);
			loadData(1);
			if (unPayList.size() > index) {
				unPayList.remove(index);
				if (unPayList.size() == 0) {
					unPay = false;
				}
				uAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Fetches the counts with user_id and device_id into mMessageCountResponse and always reports
	 * OK; the listener then updates the badge.
	 */
	class MessageCountTask extends BaseTask {
		private MessageCountTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(OrderListActivity.this);
			mMessageCountResponse = mApi.getMessageCount(user_id, device_id);
			return TaskResult.OK;
		}
	}

	/** 0=未付款 **/
	class UnpayListTask extends BaseTask {
		/**
		 * Copied from `page` when the task is built, so later changes to page do not affect this
		 * request; the listener reads it back. The second argument to getOrderList, 0, is this
		 * tab's number.
		 */
		int mPage = page;
		OrderResult mResult;
		private UnpayListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(OrderListActivity.this);
			mResult = mApi.getOrderList(user_id, 0, mPage, count);
			// OK only when the result's status string equals "0000"; mResult is set either way,
			// but the error branch does not read it.
			return "0000".equals(mResult.getStatus()) ? TaskResult.OK : TaskResult.ERROR;
		}
	}

	/** 1=已付款 **/
	class PaidListTask extends BaseTask {
		/**
		 * Same as UnpayListTask, with tab number 1.
		 */
		int mPage = page;
		OrderResult mResult;
		private PaidListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(OrderListActivity.this);
			mResult = mApi.getOrderList(user_id, 1, mPage, count);
			return "0000".equals(mResult.getStatus()) ? TaskResult.OK : TaskResult.ERROR;
		}
	}

	/** 2=超时取消 **/
	class CancelListTask extends BaseTask {
		/**
		 * Same as UnpayListTask, with tab number 2.
		 */
		int mPage = page;
		OrderResult mResult;
		private CancelListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(OrderListActivity.this);
			mResult = mApi.getOrderList(user_id, 2, mPage, count);
			return "0000".equals(mResult.getStatus()) ? TaskResult.OK : TaskResult.ERROR;
		}
	}
}
