/*
 * Shows the forum circles as a paged, pull-to-refresh list of ten per page under a header with
 * search, nearby-users and activity entries. Loading does not start when the view is built:
 * InitReceiver waits for an ApiConstants.INIT_ACTION broadcast carrying INIT_SUCCESS and fetches
 * page 1 only the first time. Each fetch runs a CoterieListTask that stores its result in
 * mGetCoterieListResponse, and CircleTaskListener reads that field when the task ends. So page,
 * the response, coterie_list, isWaitData and isCanLoadMore are shared between the scroll handler,
 * the refresh and retry listeners and the task listener. Scrolling to the bottom loads the next
 * page, and pull-to-refresh reloads page 1.
 */
package com.talrolio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talrolio.R;
import com.talrolio.activity.ForumSearchActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.activity.SportActActivity;
import com.talrolio.activity.SportUserActivity;
import com.talrolio.adapter.ForumCoterieListAdapter;
import com.talrolio.api.ApiConstants;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCoterieListData;
import com.talrolio.data.GetCoterieListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.RoundedImageView;
import com.welsanor.widget.TimeLineListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentForumCircle extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    EmptyLayout mEmptyLayout;
    TimeLineListView lv_coterie;
    RelativeLayout rlt_search, rlt_user, rlt_act;
    RoundedImageView iv_user, iv_act;

    View footView, emptyView;

    Context mContext;

    /**
     * page is 1-based; count is both the page size sent to the API and the row count that decides
     * whether another page may exist.
     */
    int page = 1, count = 10;
    boolean isCanLoadMore = false;
    List<GetCoterieListData> coterie_list = new ArrayList<GetCoterieListData>();
    ForumCoterieListAdapter adapter;
    /**
     * Guards both scroll-triggered loads and pull-to-refresh, so only one request from them is in
     * flight at a time; the task listener clears it.
     */
    boolean isWaitData;

    GetCoterieListResponse mGetCoterieListResponse;
    CoterieListTask mGetCoterieListTask;

    LayoutInflater mInflater;

    /**
     * Becomes true once any page has loaded successfully.
     */
    boolean isLoadSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_forum_circle, container, false);
        // Kept because the header is inflated later, in initView, once the activity exists.
        mInflater = inflater;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mInitFragment = new InitReceiver();
        // Registered before the views are set up; the list stays empty until this receiver sees a
        // successful init broadcast.
        mContext.registerReceiver(mInitFragment, new IntentFilter(ApiConstants.INIT_ACTION));
        initView();
    }

    private void initView() {
        lv_coterie = (TimeLineListView) getView().findViewById(R.id.lv_coterie);
        mEmptyLayout = new EmptyLayout(mContext, lv_coterie);
        View view = mInflater.inflate(R.layout.coterie_list_header, null);
        rlt_search = (RelativeLayout) view.findViewById(R.id.rlt_search);
        rlt_user = (RelativeLayout) view.findViewById(R.id.rlt_user);
        rlt_act = (RelativeLayout) view.findViewById(R.id.rlt_act);
        iv_user = (RoundedImageView) view.findViewById(R.id.iv_user);
        iv_act = (RoundedImageView) view.findViewById(R.id.iv_act);
        rlt_search.setOnClickListener(this);
        rlt_user.setOnClickListener(this);
        rlt_act.setOnClickListener(this);
        // Each round icon becomes a square one eighth of the screen width, e.g. a 1080 px wide
        // screen gives 135 x 135.
        iv_user.setLayoutParams(getParams(iv_user));
        iv_act.setLayoutParams(getParams(iv_act));
        // The header is added before setAdapter, as older ListView versions require. It shifts
        // every row's position, which onItemClick accounts for.
        lv_coterie.addHeaderView(view);
        footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty, null);
        mEmptyLayout.setRefreshButtonListener(new CircleRetryListener(this));
        lv_coterie.setonRefreshListener(new CircleRefreshListener(this));
        adapter = new ForumCoterieListAdapter(mContext, coterie_list);
        lv_coterie.setAdapter(adapter);
        lv_coterie.setOnScrollListener(this);
        lv_coterie.setOnItemClickListener(this);
    }

    void loadCoterieData() {
        // A new task is built for every request; its result reaches the shared listener field
        // below.
        mGetCoterieListTask = new CoterieListTask();
        mGetCoterieListTask.setListener(listener);
        mGetCoterieListTask.execute();
    }

    class CoterieListTask extends BaseTask {

        private CoterieListTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(mContext);
            // Returns OK whatever the API gives back; the listener treats a null response, a
            // status other than "0000" or null data as failure.
            mGetCoterieListResponse = api.getCoterieList(
                    AppUtils.getUserId(getActivity()), page, count);
            return TaskResult.OK;
        }

    }

    private TaskListener listener = new CircleTaskListener(this);

    void loadCoterieMore() {
        // Advanced before the request; the task listener rolls it back if that page fails.
        page++;
        loadCoterieData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row, footer included, is on screen, e.g. first visible 5 plus 8
        // visible equals 13 total.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (isCanLoadMore) {
                if (!isWaitData) {
                    isWaitData = true;
                    loadCoterieMore();
                }
            }
        }
        lv_coterie.setFirstItemIndex(firstVisibleItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are not circle rows here, so circle n sits at position n + 2, e.g.
        // position 2 opens coterie_list item 0; the upper bound skips taps on the footer.
        if (position > 1 && position - 2 < coterie_list.size()) {
            Intent intent = new Intent(getActivity(), MyPostListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("coterie_id", coterie_list.get(position - 2).getId());
            bundle.putString("coterie_name", coterie_list.get(position - 2).getName());
            bundle.putInt("code", 0);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlt_search:
                EventTracker.trackEvent(mContext, "forum_home_click_search");
                Intent intent = new Intent(getActivity(), ForumSearchActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rlt_user:
                // Without stored login info the login screen opens in place of the nearby-users
                // screen; the activity entry below follows the same rule.
                if (AppUtils.getLoginInfo(getActivity()) == null) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(getActivity(), SportUserActivity.class);
                    getActivity().startActivity(intent1);
                }
                // Recorded after either screen is started, so the tap is counted whether or not
                // the user is logged in.
                EventTracker.trackEvent(mContext, "forum_home_click_people_nearby");
                break;
            case R.id.rlt_act:
                if (AppUtils.getLoginInfo(getActivity()) == null) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(getActivity(), SportActActivity.class);
                    getActivity().startActivity(intent1);
                }
                EventTracker.trackEvent(mContext, "forum_home_click_activity");
                break;

            default:
                break;
        }
    }

    private ViewGroup.LayoutParams getParams(final RoundedImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext) / 8;
        params.height = params.width;
        return params;
    }

    InitReceiver mInitFragment = null;
    /**
     * Set on the first successful init broadcast and never reset, so later success broadcasts do
     * not reload the list.
     */
    boolean initSuc = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated on the same context.
        mContext.unregisterReceiver(mInitFragment);
    }

    class InitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String code = intent.getStringExtra(ApiConstants.INIT_EXTRA_KEY);
                // Only INIT_SUCCESS starts loading; any other code leaves the list unloaded.
                if (code.equals(ApiConstants.INIT_SUCCESS)) {
                    if (!initSuc) {
                        initSuc = true;
                        loadCoterieData();
                    }
                }
            }
        }
    }

    static class CircleTaskListener implements TaskListener {
        private final FragmentForumCircle fragment;

        CircleTaskListener(FragmentForumCircle fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            FragmentForumCircle f = fragment;
            // Cleared first, so a failed request does not block the next load or refresh.
            f.isWaitData = false;
            f.lv_coterie.onRefreshComplete();
            GetCoterieListResponse response = f.mGetCoterieListResponse;
            if (response == null || !"0000".equals(response.getStatus()) || response.getData() == null) {
                // A failed later page is undone, e.g. page 4 fails and drops to 3, so the next
                // bottom scroll asks for 4 again; only a failed first page switches to the error
                // layout.
                if (f.page > 1) {
                    f.page--;
                } else {
                    f.mEmptyLayout.showError();
                }
                return;
            }
            f.isLoadSuccess = true;
            // Page 1 replaces the rows, since it comes from the first load or a refresh.
            if (f.page == 1) {
                f.coterie_list.clear();
            }
            f.coterie_list.addAll(response.getData());
            // A page of at least count (10) rows keeps paging on and adds the footer once; a
            // shorter page ends paging and removes the footer.
            f.isCanLoadMore = response.getData().size() >= f.count;
            if (f.isCanLoadMore && f.lv_coterie.getFooterViewsCount() == 0) {
                f.lv_coterie.addFooterView(f.footView);
            } else if (!f.isCanLoadMore) {
                f.lv_coterie.removeFooterView(f.footView);
            }
            // Shows the empty state when a successful load leaves no circles at all.
            if (f.coterie_list.isEmpty()) {
                f.mEmptyLayout.showEmpty();
            } else {
                f.mEmptyLayout.showView();
            }
            f.adapter.notifyDataSetChanged();
        }
    }

    static class CircleRetryListener implements View.OnClickListener {
        private final FragmentForumCircle fragment;

        CircleRetryListener(FragmentForumCircle fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Does not reset page; it refetches whatever page is current, which was 1 when the
            // error layout was shown, because only a first-page failure shows it.
            fragment.mEmptyLayout.showLoading();
            fragment.loadCoterieData();
        }
    }

    static class CircleRefreshListener implements TimeLineListView.OnRefreshListener {
        private final FragmentForumCircle fragment;

        CircleRefreshListener(FragmentForumCircle fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // A refresh while a load is pending only closes the refresh indicator, so the two
            // requests never overlap; otherwise it claims isWaitData and reloads page 1.
            if (fragment.isWaitData) {
                fragment.lv_coterie.onRefreshComplete();
                return;
            }
            fragment.isWaitData = true;
            fragment.page = 1;
            fragment.loadCoterieData();
        }
    }
}
