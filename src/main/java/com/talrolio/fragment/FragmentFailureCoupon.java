/*
 * Loads the current user's coupons from MyssxfApi.getCouponList twenty rows per page and shows
 * them in a pull-to-refresh list with a loading footer and an empty/error layout. onCreateView
 * calls initData, which wires the listeners and starts page 1 through loadData. Each load runs a
 * CouponListTask whose background step stores its result in the shared response field, and
 * CouponTaskListener reads that field when the task ends. So page, response, datas, isWaitData and
 * isCanLoadMore are shared between the scroll handler, the task and the listeners. Reaching the
 * bottom fetches the next page, while pull-to-refresh and the retry button go back to page 1.
 */
package com.talrolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talrolio.R;
import com.talrolio.adapter.CouponListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCouponListData;
import com.talrolio.data.GetCouponListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentFailureCoupon extends Fragment implements AbsListView.OnScrollListener {

    View footView;
    TimeLineListView lv_coupon;
    Context mContext;
    /**
     * The same list instance the adapter was built on; it is cleared and appended in place, and
     * notifyDataSetChanged then makes the adapter show the new contents.
     */
    List<GetCouponListData> datas = new ArrayList<GetCouponListData>();
    CouponListAdapter adapter;
    GetCouponListResponse response;
    GetCouponListData data;
    /**
     * Becomes true only after a page came back with at least 20 rows; until then bottom scrolls
     * request nothing.
     */
    boolean isCanLoadMore = false;
    int page = 1;// 获取数据的页码
    CouponListTask getCouponListTask;
    boolean isWaitData;
    String user_id = "";
    EmptyLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_failure_coupon, null);
        lv_coupon = (TimeLineListView) view.findViewById(R.id.lv_coupon);
        // A single footer view inflated once and reused, so the task listener can add and remove
        // the same instance as more pages appear or run out.
        footView = inflater.inflate(R.layout.loading_view, null);
        mContext = getActivity();
        mEmptyLayout = new EmptyLayout(mContext, lv_coupon);
        initData();
        return view;
    }

    private void initData() {
        adapter = new CouponListAdapter(getActivity(), datas, 0);
        lv_coupon.setAdapter(adapter);
        lv_coupon.setOnScrollListener(this);
        lv_coupon.setonRefreshListener(new CouponRefreshListener(this));
        mEmptyLayout.setRefreshButtonListener(new CouponRetryListener(this));
        page = 1;
        mEmptyLayout.showLoading();
        loadData();
    }

    void loadData() {
        getCouponListTask = new CouponListTask();
        getCouponListTask.setListener(listener);
        getCouponListTask.execute();
    }


    class CouponListTask extends BaseTask {

        private CouponListTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(mContext);
            // Returns OK whatever the API gives back; a failed request shows up only as a null
            // response, a status other than "0000" or null data, which the listener checks.
            response = api
                    .getCouponList(AppUtils.getUserId(mContext), 5, page, 20);
            return TaskResult.OK;
        }

    }

    private TaskListener listener = new CouponTaskListener(this);


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, footer included, is on screen, e.g. first visible 12 plus 9
        // visible equals 21 total. The page number is advanced before the request and rolled back
        // by the listener if that page fails.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (isCanLoadMore) {
                // onScroll keeps firing while the list sits at the bottom. isWaitData limits that
                // to one request at a time.
                if (!isWaitData) {
                    isWaitData = true;
                    page++;
                    loadData();
                }
            }
        }
        lv_coupon.setFirstItemIndex(firstVisibleItem);
    }

    static class CouponTaskListener implements TaskListener {
        private final FragmentFailureCoupon fragment;

        CouponTaskListener(FragmentFailureCoupon fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            FragmentFailureCoupon f = fragment;
            // Cleared before any check, so a failed page does not block the next scroll-triggered
            // load.
            f.isWaitData = false;
            f.lv_coupon.onRefreshComplete();
            if (f.response == null || !"0000".equals(f.response.getStatus()) || f.response.getData() == null) {
                // A failed later page is undone, e.g. page 3 fails, page drops back to 2 and the
                // next bottom scroll asks for 3 again; only a failed first page switches to the
                // error layout, so rows already shown stay put.
                if (f.page > 1) {
                    f.page--;
                } else {
                    f.mEmptyLayout.showError();
                }
                return;
            }
            // Page 1 comes from the first load, a refresh or a retry, so it replaces the old rows
            // instead of adding to them.
            if (f.page == 1) {
                f.datas.clear();
            }
            List<GetCouponListData> rows = f.response.getData();
            f.datas.addAll(rows);
            // A full page of 20 means more may follow; a shorter page ends paging. If the last
            // page holds exactly 20 rows, one more request returns fewer and then ends it.
            f.isCanLoadMore = rows.size() >= 20;
            // The footer count check keeps the footer from being added a second time on later
            // pages.
            if (f.isCanLoadMore && f.lv_coupon.getFooterViewsCount() == 0) {
                f.lv_coupon.addFooterView(f.footView);
            } else if (!f.isCanLoadMore) {
                f.lv_coupon.removeFooterView(f.footView);
            }
            if (f.datas.isEmpty()) {
                f.mEmptyLayout.showEmpty();
            } else {
                f.mEmptyLayout.showView();
            }
            f.adapter.notifyDataSetChanged();
        }
    }

    static class CouponRefreshListener implements TimeLineListView.OnRefreshListener {
        private final FragmentFailureCoupon fragment;

        CouponRefreshListener(FragmentFailureCoupon fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Reloads from page 1; the task listener then replaces datas instead of appending to
            // it.
            fragment.page = 1;
            fragment.loadData();
        }
    }

    static class CouponRetryListener implements EmptyLayout.OnRefreshButtonListener {
        private final FragmentFailureCoupon fragment;

        CouponRetryListener(FragmentFailureCoupon fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefreshButton() {
            fragment.page = 1;
            // Puts the loading state back before refetching the first page, so the error layout
            // does not stay on screen while waiting.
            fragment.mEmptyLayout.showLoading();
            fragment.loadData();
        }
    }
}
