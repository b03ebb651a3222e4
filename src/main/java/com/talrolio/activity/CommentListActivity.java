/*
 * Lists the comments for the business id passed in the launching intent, loading them in pages of
 * count entries through LoadCommentListTask. loadData does not use its argument, so callers must
 * set the page field before calling: refresh and the retry button set it to 1, and onScroll
 * pre-increments it. The listener replaces the list on page 1 and appends on later pages, and
 * shows the loading footer only while full pages keep arriving. A failed later page steps page
 * back. isWaitData keeps scrolling and pull-to-refresh from starting overlapping loads.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrolio.R;
import com.talrolio.adapter.CommentAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CommentBean;
import com.talrolio.data.CommentResult;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    TimeLineListView lv_comment;

    LoadingView pb_loading;
    RelativeLayout reflash_layout;
    RelativeLayout nodata_layout;
    Animation animation;
    private ImageView reflash_btn;
    CommentAdapter adapter;
    Titlebar titlebar;

    CommentResult bean;
    View footView;

    private String business_id = "";
    /**
     * Never changed here, so every request sends an empty content id.
     */
    private String content_id = "";

    /**
     * Rows behind the adapter, cleared on page 1 and appended to on later pages.
     */
    List<CommentBean> list = new ArrayList<CommentBean>();

    int page = 1;
    int count = 20;
    boolean isWaitData;
    boolean isCanLoadMore = false;

    @Override
    protected int setLayout() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void findView() {
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        business_id = this.getIntent().getStringExtra("business_id");
        titlebar = (Titlebar) getViewById(R.id.titlebar);
        pb_loading = (LoadingView) getViewById(R.id.pb_loading);
        reflash_layout = (RelativeLayout) getViewById(R.id.reflash_layout);
        nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
        reflash_btn = (ImageView) getViewById(R.id.reflash_btn);
        
        lv_comment = (TimeLineListView) getViewById(R.id.lv_comment);
        footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
                null);
        // The adapter gets the same list object plus the screen width in pixels.
        adapter = new CommentAdapter(this, list, AppUtils.getScreenWidth(this));
        lv_comment.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first load is posted 400 ms later and uses the page field's initial value of 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(page);
            }
        }, 400);
        reflash_btn.setOnClickListener(this);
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
                if (isWaitData) {
                    lv_comment.onRefreshComplete();
                    return;
                }
                // Unlike in the favorites screen, refresh marks a load as outstanding here, so a
                // scroll during the refresh cannot request page 2.
                isWaitData = true;
                page = 1;
                loadData(page);
            }
        });
    }

    void loadData(int page) {
        LoadCommentListTask task = new LoadCommentListTask();
        task.setListener(listener);
        task.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reflash_btn:
                // The retry shown after a failed first page reloads page 1 without any animation.
                page = 1;
                loadData(page);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Requests the next page when the last row is visible, a full page last came back and no
        // load is outstanding.
        if (visibleItemCount + firstVisibleItem == totalItemCount
                && isCanLoadMore && !isWaitData) {
            isWaitData = true;
            loadData(++page);
        }
        lv_comment.setFirstItemIndex(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    class LoadCommentListTask extends BaseTask {
        private LoadCommentListTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(CommentListActivity.this);
            // This reads the page and count fields when it runs in the background, then reports
            // FAILED when the request did not succeed.
            bean = api.getComments(business_id, content_id, page, count);
            return bean == null || !"0000".equals(bean.getStatus()) ? TaskResult.FAILED : TaskResult.OK;
        }

    }

    private TaskListener listener = new TaskListener() {
        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            if (result == TaskResult.OK) {

                // Results that arrive after the activity has started finishing are dropped.
                if (isFinishing()) {
                    return;
                }
             
                if (adapter == null) {
                    adapter = new CommentAdapter(CommentListActivity.this, list, AppUtils.getScreenWidth(CommentListActivity.this));
                }

                reflash_layout.setVisibility(View.GONE);
                pb_loading.setVisibility(View.GONE);
                lv_comment.setFootContentVisible(true);

                if (page == 1) {
                    list.clear();
                    lv_comment.onRefreshComplete();
                } else {
                    // Page 2 with count 20 selects position 20, the boundary between old and new
                    // rows.
                    lv_comment.setSelection((page - 1) * count);
                }
                List<CommentBean> list2 = bean.result;
                // Fewer than count entries means the last page was reached, so the footer is
                // removed and onScroll stops requesting.
                if (list2 == null || list2.size() == 0 || list2.size() < count) {
                    isCanLoadMore = false;
                    lv_comment.removeFooterView(footView);
                } else {
                    isCanLoadMore = true;
                    // Removed before being added so the footer is never added twice.
                    lv_comment.removeFooterView(footView);
                    lv_comment.addFooterView(footView);
                }

                for (int i = 0; list2 != null && i < list2.size(); i++) {
                    CommentBean bean = list2.get(i);
                    list.add(bean);
                }
                adapter.notifyDataSetChanged();
                isWaitData = false;

            } else if (result == TaskResult.FAILED) {
                
                if (isFinishing()) {
                    return;
                }
                
                isWaitData = false;
                // The refresh indicator is closed on every failure, so a pull-to-refresh that
                // fails does not stay spinning.
                lv_comment.onRefreshComplete();
                if (page == 1) {
                    pb_loading.setVisibility(View.GONE);
                    reflash_layout.setVisibility(View.VISIBLE);
                    lv_comment.setFootContentVisible(false);
                    return;
                }
                lv_comment.removeFooterView(footView);
                lv_comment.setFootContentVisible(false);
                // Undoes onScroll's pre-increment so the same page is requested on the next
                // scroll.
                page--;
            } else if (result == TaskResult.NO_CONTENT) {
                isWaitData = false;
                // Only an empty first page changes the views, showing the no-data layout.
                if (page == 1) {
                    pb_loading.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                    lv_comment.setFootContentVisible(false);
                    return;
                }
            }
        }
    };
}
