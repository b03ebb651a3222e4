/*
 * Shows the user's coach orders as a paged list with pull to refresh and load more on scroll.
 * loadData asks for page number page with count rows. requestSuccese clears the list on page 1 and
 * otherwise appends. A full page (at least count rows) turns on isCanLoadMore and adds a loading
 * footer. onScroll asks for the next page when the bottom is reached, and isWaitData blocks
 * further requests until a reply or error arrives. Tapping a row opens that order's detail screen.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrolio.R;
import com.talrolio.adapter.CoachOrderListAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.GetCoachOrderListData;
import com.talrolio.data.GetCoachOrderListResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import network.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CoachOrderListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		EmptyLayout.OnRefreshButtonListener, TimeLineListView.OnRefreshListener {
	TimeLineListView lv_order;
	Titlebar titlebar;
	GetCoachOrderListResponse mGetCoachOrderListResponse;
	/**
	 * One-based page number, reset to 1 by both refresh paths and raised by loadMore.
	 */
	int page = 1;
	View footView;
	EmptyLayout mEmptyLayout;
	int count = 10;
	/**
	 * isCanLoadMore is set only after a full page; isWaitData is set only while a further page is
	 * being loaded.
	 */
	boolean isCanLoadMore = false;
	private boolean isWaitData = false;
	List<GetCoachOrderListData> list = new ArrayList<GetCoachOrderListData>();
	CoachOrderListAdapter adapter;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_order_list;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		lv_order = (TimeLineListView) getViewById(R.id.lv_order);
		lv_order.setOnItemClickListener(this);
		lv_order.setonRefreshListener(this);
		lv_order.setOnScrollListener(this);
		footView = getLayoutInflater().inflate(R.layout.loading_view, null);
		mEmptyLayout = new EmptyLayout(this, lv_order);
		mEmptyLayout.setRefreshButtonListener((EmptyLayout.OnRefreshButtonListener) this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		adapter = new CoachOrderListAdapter(this, list);
		lv_order.setAdapter(adapter);
		mEmptyLayout.showLoading();
		loadData();
	}

	void loadData() {
		RequestParams params = new RequestParams();
		params.put("action", "get_coach_order_list");
		params.put("ver", "1.0");
		params.put("user_id", AppUtils.getUserId(this));
		params.put("page", new StringBuilder().append(page).toString());
		params.put("count", new StringBuilder().append(count).toString());
		params.setUrl(ApiConfig.COACH_URL);
		GetCoachOrderListTaskId = requestDate(params, GetCoachOrderListResponse.class);
	}

	void loadMore() {
		page++;
		loadData();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}

	@Override
	public void onRefreshButton() {
		page = 1;
		mEmptyLayout.showLoading();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Row position p maps to list index p-1, so position 1 opens the first order; positions
		// greater than list.size() are ignored.
		if (position > list.size()) {
			return;
		}
		EventTracker.onEvent(this, "click_coach_order_list");
		Bundle bundle = new Bundle();
		bundle.putString("order_id", list.get(position-1).getOrder_id());
		startActivity(this, CoachOrderDetialActivity.class , bundle, 10000);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With count 10, once page 1 returns 10 rows, reaching the bottom asks for page 2, and
		// isWaitData stops repeat calls while onScroll keeps firing.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount
				&& isCanLoadMore && (!isWaitData)) {
			isWaitData = true;
			loadMore();
		}
		lv_order.setFirstItemIndex(firstVisibleItem);
	}

	/**
	 * Id of the latest list request; successful replies with any other id are ignored.
	 */
	private String GetCoachOrderListTaskId = "";

	@Override
	public void requestError(String requestId, String hint,
			BaseResponse baseResult) {
		super.requestError(requestId, hint, baseResult);
		lv_order.onRefreshComplete();
		// A failed further page rolls page back so the next scroll asks for the same page again,
		// and the rows already shown stay. Any other failure shows the error view.
		if (isWaitData && page > 1) {
			page--;
		} else {
			mEmptyLayout.showError();
		}
		isWaitData = false;
	}

	@Override
	public void requestSuccese(String requestId, BaseResponse baseResult) {
		super.requestSuccese(requestId, baseResult);
		if (requestId == GetCoachOrderListTaskId) {
			mGetCoachOrderListResponse = (GetCoachOrderListResponse) baseResult;
			lv_order.onRefreshComplete();
			isWaitData = false;
			// The footer is removed first and added back below only when another full page may
			// follow.
			try {
				lv_order.removeFooterView(footView);
			} catch (Exception e) {
			}
			if (page == 1) {
				list.clear();
			}
			if (mGetCoachOrderListResponse.getData().size() > 0) {
				list.addAll(mGetCoachOrderListResponse.getData());
				if (list.size() == 0) {
					mEmptyLayout.showEmpty();
				} else {
					mEmptyLayout.showView();
					adapter.notifyDataSetChanged();
					// With count 10, a page of 10 rows keeps paging on; a page of 7 rows is
					// treated as the last.
					if (mGetCoachOrderListResponse.getData().size() >= count) {
						isCanLoadMore = true;
						try {
							lv_order.addFooterView(footView);
						} catch (Exception e) {
						}
					} else {
						isCanLoadMore = false;
					}
				}
			} else { 
				// An empty later page keeps the rows already shown and ends paging.
				isCanLoadMore = false;
				if (page == 1) {
					mEmptyLayout.showEmpty();
				}
			}
		}
	}

	@Override
	public void requestException(String requestId, String errorMessage,
			BaseResponse baseResult) {
		// Exceptions take the same path as errors, including the page rollback.
		requestError(requestId, errorMessage, baseResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returning from an order detail does not reload the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
