/*
 * Shows a coach's comments as a paged list. Each request asks for page `page` of `count` comments
 * for the coach id taken from the intent. A result for page 1 replaces the adapter's contents, and
 * later pages are appended. Pull-to-refresh, the empty-layout refresh button and the reflash_btn
 * click all reset to page 1. Scrolling to the bottom loads the next page while isCanLoadMore is
 * set and no load is pending. A failed next-page request rolls `page` back.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talrolio.R;
import com.talrolio.adapter.CoachCommentAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.GetCoachCommentListResponse;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import network.RequestParams;

public class CoachCommentListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private TimeLineListView lv_comment;// 评论列表
	private CoachCommentAdapter adapter;
	private List<GetCoachCommentListResponse.Comment> list = new ArrayList<GetCoachCommentListResponse.Comment>();
	private View footView;// 加载更多
	/**
	 * Filled from the "coach_id" intent extra in findView and sent with every request.
	 */
	private String coach_id = "";
	/**
	 * Pages start at 1 and `count` is the page size sent to the server; requestSuccese tests
	 * against the literal 20, so both must be changed together.
	 */
	int page = 1;
	int count = 20;
	private EmptyLayout emptyLayout;
	// 获取评价列表
	private String getCoachCommentTaskid;
	/**
	 * Set only by a scroll-triggered load and cleared on success or on rollback; it keeps repeated
	 * onScroll calls at the bottom from firing a second request.
	 */
	private boolean isWaitData;// 等待更多的数据
	private Titlebar titlebar;
	/**
	 * True only after the last page came back with 20 or more items.
	 */
	private boolean isCanLoadMore = false;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_comment_list;
	}

	@Override
	protected void findView() {
		coach_id = getIntent().getStringExtra("coach_id");
		titlebar = getViewById(R.id.titlebar_coach_list_comment);
		lv_comment = getViewById(R.id.lv_coach_comment);
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
		adapter = new CoachCommentAdapter(this, list);
		lv_comment.setAdapter(adapter);
		emptyLayout = new EmptyLayout(this, lv_comment, false);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The first page is requested before the listeners below are attached.
		doGetCoachCommentReq();
		titlebar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_comment.setOnScrollListener(this);
		lv_comment.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				doGetCoachCommentReq();
			}
		});
		emptyLayout.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {

			@Override
			public void onRefreshButton() {
				page = 1;
				doGetCoachCommentReq();
			}
		});
	}

	// 获取教练评论列表
	void doGetCoachCommentReq() {
		showProgressBar((ViewGroup) findViewById(R.id.rl_coach_comment));
		RequestParams params = new RequestParams();

		params.put("action", "get_coach_comment_list");
		params.put("coach_id", coach_id);
		params.put("page", page + "");
		params.put("count", count + "");
		params.setUrl(ApiConfig.API_URL);
		// The result arrives typed as GetCoachCommentListResponse and is cast back in
		// requestSuccese.
		getCoachCommentTaskid = requestDate(params, GetCoachCommentListResponse.class);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.reflash_btn:
			page = 1;
			doGetCoachCommentReq();
			break;
		default:
			break;

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The bottom is reached when the first visible index plus the visible count equals the
		// total, e.g. 5 + 15 == 20.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount && isCanLoadMore && !isWaitData) {
			isWaitData = true;
			// Incremented before the request is made, so requestError must decrement it if that
			// page fails.
			page++;
			doGetCoachCommentReq();
		}
		lv_comment.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void requestSuccese(String taskId, BaseResponse baseResponse) {
		super.requestSuccese(taskId, baseResponse);
		if (taskId.equals(getCoachCommentTaskid)) {
			GetCoachCommentListResponse getCoachCommentListResponse = (GetCoachCommentListResponse) baseResponse;
			lv_comment.onRefreshComplete();
			isWaitData = false;
			// The `list` field is replaced by the page just received; the adapter is updated
			// through setList or addAll, not through this field.
			list = getCoachCommentListResponse.getData();
			if (list != null) {
				// An empty page 1 shows the empty view, while an empty later page keeps the loaded
				// items and only stops paging.
				if (list.size() == 0) {
					if (page == 1) {
						emptyLayout.showEmpty();
					}
					isCanLoadMore = false;
					lv_comment.removeFooterView(footView);
				} else {
					emptyLayout.showView();
					if (page == 1) {
						adapter.setList(list);
					} else {
						adapter.addAll(list);
					}
					// A full page means more may follow; the footer is removed before it is added
					// so it is never attached twice.
					if (list.size() >= 20) {
						isCanLoadMore = true;
						lv_comment.removeFooterView(footView);
						lv_comment.addFooterView(footView);
					} else {
						isCanLoadMore = false;
						lv_comment.removeFooterView(footView);
					}
				}
			}
		}
	}

	@Override
	public void requestError(String taskId, String error, BaseResponse baseResponse) {
		super.requestError(taskId, error, baseResponse);
		// Rollback applies only to a failed scroll load past page 1, e.g. page 3 fails, so page
		// returns to 2 and the next scroll asks for 3 again; any other failure shows the error
		// layout.
		if (taskId.equals(getCoachCommentTaskid) && isWaitData && page > 1) {
			isWaitData = false;
			page--;
		} else {
			emptyLayout.showError();
		}
	}

	@Override
	public void requestException(String taskId, String error, BaseResponse baseResponse) {
		// Exceptions get the same rollback-or-error handling as errors.
		requestError(taskId, error, baseResponse);
	}
}
