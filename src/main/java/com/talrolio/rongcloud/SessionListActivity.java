/*
 * Loads the current user's coach order list from the coach API one page at a time and shows it in
 * a TimeLineListView with pull-to-refresh and load-more at the end of the list. The same list
 * object is given to SessionListAdapter and edited in place. Page 1 replaces its contents, later
 * pages append. A full page turns on further loading and shows a loading footer. On errors, a
 * failed load-more rolls back its page number; any other failure shows the error state of the
 * empty layout.
 */
package com.talrolio.rongcloud;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import base.BaseResponse;
import network.RequestParams;

import com.talrolio.R;
import com.talrolio.activity.BaseActivity;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.GetCoachOrderListData;
import com.talrolio.data.GetCoachOrderListResponse;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class SessionListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		TimeLineListView.OnRefreshListener {

	Titlebar titlebar;
	TimeLineListView lv_order;

	com.talrolio.rongcloud.SessionListAdapter adapter;

	View footView;
	/**
	 * Set when a scroll starts load-more and cleared on a matching success or any error, so
	 * reaching the end does not fire duplicate page requests.
	 */
	private boolean isWaitData;

	/**
	 * Pages are 1-based, and count is the page size sent to the server and compared against each
	 * response.
	 */
	int page = 1;
	int count = 10;
	boolean isCanLoadMore = false;

	GetCoachOrderListResponse mGetCoachOrderListResponse;

	List<GetCoachOrderListData> list = new ArrayList<GetCoachOrderListData>();

	/**
	 * Overwritten by every loadData call, so only the response to the most recent request is
	 * applied; a late reply to an earlier request is ignored.
	 */
	private String GetCoachOrderListTaskId = "";

	EmptyLayout mEmptyLayout;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_order_list;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);

		lv_order = (TimeLineListView) getViewById(R.id.lv_order);
		lv_order.setOnItemClickListener(this);
		lv_order.setonRefreshListener(this);
		lv_order.setOnScrollListener(this);

		footView = getLayoutInflater().inflate(R.layout.loading_view, null);
		mEmptyLayout = new EmptyLayout(this, lv_order);
	}

	@Override
	protected void initData(Bundle data) {
		adapter = new com.talrolio.rongcloud.SessionListAdapter(this, list);
		lv_order.setAdapter(adapter);

		// The first page is fetched as soon as the adapter is attached.
		loadData();
	}

	void loadData() {
		RequestParams params = new RequestParams();
		params.put("action", "get_coach_order_list");
		params.put("ver", "1.0");
		params.put("user_id", AppUtils.getUserId(this));
		params.put("page", page + "");
		params.put("count", count + "");
		params.setUrl(ApiConfig.COACH_API_URL);
		GetCoachOrderListTaskId = requestDate(params,
				GetCoachOrderListResponse.class);
	}

	void loadMore() {
		// The page is advanced before the request is sent; requestError moves it back if this load
		// fails.
		page++;
		loadData();
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next success clear the list, so a refresh replaces rather
		// than appends.
		page = 1;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last item. For example, first 5 plus 5 visible
		// equals a total of 10. It only fires if the previous page was full and no load-more is
		// pending.
		if (firstVisibleItem + visibleItemCount == totalItemCount && isCanLoadMore
				&& !isWaitData) {
			isWaitData = true;
			loadMore();
		}
		lv_order.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void requestError(String taskId, String errorMsg, BaseResponse response) {
		super.requestError(taskId, errorMsg, response);
		lv_order.onRefreshComplete();
		// Only a failed load-more (page above 1 while waiting) steps back, so the next scroll
		// retries the same page. A failure of the first page or a refresh shows the error view
		// instead.
		if (isWaitData && page > 1) {
			page--;
		} else {
			mEmptyLayout.showError();
		}
		isWaitData = false;
	}

	@Override
	public void requestSuccese(String taskId, BaseResponse response) {
		super.requestSuccese(taskId, response);
		{
			if (taskId.equals(GetCoachOrderListTaskId)) {
				isWaitData = false;
				mGetCoachOrderListResponse = (GetCoachOrderListResponse) response;
				lv_order.onRefreshComplete();
				try {
					// The footer is removed before each update and added again only when another
					// page may exist.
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

						// A full page suggests more data. For example, 10 items with count 10
						// enables load-more, while 7 items disables it.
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
					// An empty page stops further loading. Only on page 1 is the empty state
					// shown; on later pages the rows already shown are kept.
					isCanLoadMore = false;
					if (page == 1) {
						mEmptyLayout.showEmpty();
					}
				}
			}
		}
	}

	@Override
	public void requestException(String taskId, String errorMsg, BaseResponse response){
		// Exceptions go through the same path as errors, including the page rollback and the
		// clearing of isWaitData.
		requestError(taskId, errorMsg, response);
	}

}
