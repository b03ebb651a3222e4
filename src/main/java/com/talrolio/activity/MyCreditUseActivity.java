/*
 * Shows one of three paged histories for the logged-in user, chosen by the "type" extra: credit
 * entries (1), balance log entries (0) or member card records (2), with a header showing the
 * matching current value. findView picks the adapter and its backing list for the type, and
 * initData wires pull-to-refresh, the retry button and scrolling to loadData. loadData starts the
 * task for the type, and each task stores page `page` in its own response field. The shared
 * listener reads that field, replaces the list on page 1 or appends to it on later pages, and adds
 * or removes the loading footer. The page, isCanLoadMore and isWaitData fields keep scrolling from
 * requesting another page until the last requested one is handled.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.CreditUseListAdapter;
import com.talrolio.adapter.MemberCardRecordAdapter;
import com.talrolio.adapter.MoneyUseLogAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CardRecordData;
import com.talrolio.data.CardRecordResponse;
import com.talrolio.data.GetUserCreditListData;
import com.talrolio.data.GetUserCreditListResponse;
import com.talrolio.data.GetUserMoneyLogData;
import com.talrolio.data.GetUserMoneyLogResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class MyCreditUseActivity extends BaseActivity
		implements AbsListView.OnScrollListener {

	TimeLineListView lv_use;
	View footView;
	BaseAdapter adapter;
	LinearLayout llt_1;
	/**
	 * Set when scrolling requests another page and cleared at the end of onPostExecute; while it
	 * is set, onScroll requests nothing more.
	 */
	boolean isWaitData;
	/**
	 * Selects the list: 1 is credit, 0 is balance log, 2 is member card records; findView,
	 * initData, loadData and the listener all branch on it.
	 */
	int type;
	Titlebar titlebar;
	EmptyLayout mEmptyLayout;
	TextView tv_point;
	private ImageView img_type;
	TextView tv_type;
	List<GetUserCreditListData> list = new ArrayList<>();
	GetUserCreditListResponse mGetUserCreditListResponse;
	List<GetUserMoneyLogData> moneyLogList = new ArrayList<>();
	GetUserMoneyLogResponse mGetUserMoneyLogResponse;
	List<CardRecordData> cardRecordList = new ArrayList<>();
	CardRecordResponse mCardRecordResponse;
	String user_id = "";
	/**
	 * card_no and card_balance are read from the intent only when type is 2; card_no goes into the
	 * card record request and card_balance is shown in the header.
	 */
	private String card_no;
	private float card_balance;

	@Override
	protected int setLayout() {
		return R.layout.activity_my_credit_use;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		llt_1 = (LinearLayout) getViewById(R.id.llt_1);
		tv_point = (TextView) getViewById(R.id.tv_point);
		lv_use = (TimeLineListView) getViewById(R.id.lv_use);
		tv_type = (TextView) getViewById(R.id.tv_type);
		img_type = (ImageView) getViewById(R.id.img_type);
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
				null);
		// Defaults to 0, so an intent without the extra shows the balance log.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			adapter = new CreditUseListAdapter(this, list);
			titlebar.setTitle(getString(R.string.integral_record));
		} else if (type==0) {
			titlebar.setTitle(getString(R.string.balance_record));
			adapter = new MoneyUseLogAdapter(this, moneyLogList);
		}else if(type==2)
		{
			adapter=new MemberCardRecordAdapter(this, cardRecordList);
			card_no=getIntent().getStringExtra("card_no");
			card_balance=getIntent().getFloatExtra("balance", 0.00f);
		}
		lv_use.setAdapter(adapter);
		mEmptyLayout = new EmptyLayout(this, lv_use);
		mEmptyLayout.setGravity(llt_1, 3);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (type == 1) {
			tv_point.setText(AppUtils.getLoginUser(this).getCredit() + "");
		} else if (type == 0) {
			img_type.setImageResource(R.drawable.icon_balance_point);
			tv_type.setText("我的余额:");
			tv_point.setText(PriceFormatter.format(AppUtils.getLoginUser(this).getUser_money()) + "");
		}
		else if(type==2){
			tv_type.setText("会员卡余额:");
			img_type.setImageResource(R.drawable.icon_balance_point);
			tv_point.setText(PriceFormatter.format(card_balance)+"元");
		}
		// Read before any load, because the credit and money tasks send user_id with their
		// requests.
		user_id = AppUtils.getUserId(this);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_use.startAnimation();
			}
		}, 400);
		titlebar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_use.setOnScrollListener(this);
		lv_use.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the listener clear the list before adding the fresh
				// first page.
				page = 1;
				loadData();
			}
		});
		mEmptyLayout.setRefreshButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	/**
	 * 1-based page number sent with each request; onScroll increments it before loading the next
	 * page.
	 */
	int page = 1;
	/**
	 * True only when the latest handled response held a full page of 20 items.
	 */
	boolean isCanLoadMore = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, e.g. firstVisibleItem 14 +
		// visibleItemCount 6 == totalItemCount 20; isWaitData blocks repeated requests while that
		// page is pending.
		if (visibleItemCount + firstVisibleItem == totalItemCount
				&& isCanLoadMore && !isWaitData) {
			isWaitData = true;
			page++;
			loadData();
		}
		lv_use.setFirstItemIndex(firstVisibleItem);
	}

	/**
	 * Any type other than 0 or 1 falls through to the card record task; all three tasks report to
	 * the same listener, which reads the response field for the current type.
	 */
	final void loadData() {
		if (type == 1) {
			CreditListLoadTask task = new CreditListLoadTask();
			task.setListener(listener);
			task.execute();
		} else if (type == 0) {
			MoneyLogLoadTask task = new MoneyLogLoadTask();
			task.setListener(listener);
			task.execute();
		} else {
			CardRecordLoadTask task = new CardRecordLoadTask();
			task.setListener(listener);
			task.execute();
		}
	}

	private TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
			// Only the first page shows the full loading view; later pages rely on the list
			// footer.
			if (page == 1) {
				mEmptyLayout.showLoading();
			}
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// After 400 ms this stops the refresh indicator and, on page 1 with more to load, adds
			// the footer if it is still missing.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					lv_use.stopRefresh();
					if (page == 1 && isCanLoadMore && lv_use.getFooterViewsCount() == 0) {
						lv_use.addFooterView(footView);
					}
				}
			}, 400);
			if (result == TaskResult.OK) {
				if (type == 1) {
					if (mGetUserCreditListResponse.getErrcode() == 0) {
						mEmptyLayout.showView();
						// A page of exactly 20 items counts as possibly having more: 20 items set
						// isCanLoadMore and add the footer, while 13 items clear it and remove the
						// footer.
						if (mGetUserCreditListResponse.getData().size() == 20) {
							isCanLoadMore = true;
							if (lv_use.getFooterViewsCount() == 0)
								lv_use.addFooterView(footView);
						} else {
							isCanLoadMore = false;
							lv_use.removeFooterView(footView);
						}
						// Page 1 replaces the list; later pages append to it.
						if (page == 1) {
							list.clear();
						}
						list.addAll(mGetUserCreditListResponse.getData());
					} else {
						mEmptyLayout
								.showError(mGetUserCreditListResponse.getMsg());
					}
				} else if (type == 0) {
					if (mGetUserMoneyLogResponse.getErrcode() == 0) {
						mEmptyLayout.showView();
						if (mGetUserMoneyLogResponse.getData().size() == 20) {
							isCanLoadMore = true;
							if (lv_use.getFooterViewsCount() == 0)
								lv_use.addFooterView(footView);
						} else {
							isCanLoadMore = false;
							lv_use.removeFooterView(footView);
						}
						if (page == 1) {
							moneyLogList.clear();
						}
						moneyLogList.addAll(mGetUserMoneyLogResponse.getData());
					} else {
						mEmptyLayout
								.showError(mGetUserMoneyLogResponse.getMsg());
					}
				} else {
					// Card records are checked against the same size of 20, although the card
					// request sends only the page number.
					if (mCardRecordResponse.getErrcode() == 0) {
						mEmptyLayout.showView();
						if (mCardRecordResponse.getData().size() == 20) {
							isCanLoadMore = true;
							if (lv_use.getFooterViewsCount() == 0)
								lv_use.addFooterView(footView);
						} else {
							isCanLoadMore = false;
							lv_use.removeFooterView(footView);
						}
						if(page==1)
						{
							cardRecordList.clear();
						}
						cardRecordList.addAll(mCardRecordResponse.getData());
				} else{
						mEmptyLayout
								.showError(mCardRecordResponse.getMsg());
					}
				}
			} else {
				// A task result other than OK shows the generic error view and leaves the list and
				// page as they are.
				mEmptyLayout.showError();
			}
			// The adapter is refreshed after every outcome, and isWaitData is cleared so scrolling
			// can request the next page.
			adapter.notifyDataSetChanged();
			isWaitData = false;
		}
	};
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			loadData();
		};
	};

	/**
	 * Fetches credit page `page` at 20 items per page for user_id into mGetUserCreditListResponse
	 * and returns OK; the listener then judges the response's errcode.
	 */
	class CreditListLoadTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MyCreditUseActivity.this);
			mGetUserCreditListResponse = api.getUserCreditList(user_id, page,
					20);
			return TaskResult.OK;
		}
	}

	class MoneyLogLoadTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MyCreditUseActivity.this);
			mGetUserMoneyLogResponse = api.getUserMoneyLog(user_id, page, 20);
			return TaskResult.OK;
		}

	}
	/**
	 * Reads the user id again when it runs and requests the records of card_no for page `page`.
	 */
	class CardRecordLoadTask extends BaseTask
	{

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api=new MyssxfApi(MyCreditUseActivity.this);
			mCardRecordResponse=api.getCardRecord(AppUtils.getUserId(MyCreditUseActivity.this),card_no, page);
			return TaskResult.OK;
		}
		
	}
}
