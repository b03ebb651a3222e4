/*
 * Shows the current user's favorites as a paged list and lets a long press remove one. Loads go
 * through loadData, which stores the page and runs LoadCollectionTask. Removal goes from delete's
 * confirm dialog to cancelShoucang, which runs CancelCollectionTask. Both tasks report to the same
 * listener, which tells them apart by whether the progress dialog is showing: a removal result
 * dismisses it and reloads page 1 on success, while a list result fills the shared list behind the
 * adapter. The isWaitData and isCanLoadMore flags gate scroll-triggered loading, and a failed
 * later page moves page back.
 */
package com.talrolio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrolio.R;
import com.talrolio.adapter.SearchAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.CollectionBean;
import com.talrolio.data.CollectionResultBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.ToastUtil;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */

public class CollectionActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    TimeLineListView lv_changguan;

    LoadingView pb_loading;
    RelativeLayout reflash_layout;
    RelativeLayout nodata_layout;
    Animation animation;
    ImageView reflash_btn;
    Titlebar titlebar;

    /**
     * Response of the latest list load, written by LoadCollectionTask in the background and read
     * by the listener's OK branch.
     */
    CollectionResultBean bean;
    View footView;
    SearchAdapter adapter;

    /**
     * Rows behind the adapter: page 1 clears it and later pages append, so it grows by up to count
     * entries per page.
     */
    List<BusinessBean> list = new ArrayList<BusinessBean>();

    /**
     * Page sent with the next request; onScroll pre-increments it and a failed later page
     * decrements it back.
     */
    int page = 1;
    /**
     * Page size, and also the threshold: a response with fewer entries than this ends paging.
     */
    int count = 20;
    /**
     * True while a scroll-triggered load is outstanding, so onScroll and pull-to-refresh do not
     * start another.
     */
    boolean isWaitData;
    boolean isCanLoadMore = false;
    /**
     * While this dialog is showing, the listener treats any result as a removal result rather than
     * a list load.
     */
    ProgressDialog dialog;
    /**
     * Ids of the favorite being removed; CancelCollectionTask reads these fields, not parameters,
     * so they must be set before the task starts.
     */
    String business_id = "";
    String category_id = "";
    /**
     * Set on the background thread by CancelCollectionTask and read by the listener to decide
     * whether to reload.
     */
    boolean deleteResult = false;

    @Override
    protected int setLayout() {
        return R.layout.activity_collection;
    }

    @Override
    protected void findView() {
        titlebar = (Titlebar) getViewById(R.id.titlebar);
        lv_changguan = (TimeLineListView) getViewById(R.id.lv_changguan);
        pb_loading = (LoadingView) getViewById(R.id.pb_loading);
        reflash_layout = (RelativeLayout) getViewById(R.id.reflash_layout);
        nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
        reflash_btn = (ImageView) getViewById(R.id.reflash_btn);
        // Inflated once and then added or removed as the paging state changes.
        footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
                null);
        // The adapter holds the same list object, so clearing or appending to list and calling
        // notifyDataSetChanged updates the rows.
        adapter = new SearchAdapter(this, list, true);
        lv_changguan.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first load of page 1 is posted to run 400 ms later on this thread's handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(1);
            }
        }, 400);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reflash_btn.setOnClickListener(this);
        lv_changguan.setOnScrollListener(this);
        lv_changguan.setOnItemClickListener(this);
        lv_changguan.setOnItemLongClickListener(this);
        lv_changguan.setonRefreshListener(new TimeLineListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh during an outstanding load only closes the refresh indicator and
                // requests nothing.
                if (isWaitData) {
                    lv_changguan.onRefreshComplete();
                    return;
                }
                page = 1;
                loadData(page);
            }
        });
    }

    void loadData(int page) {
        // Stored in the field because the task and the listener read page from there, not from the
        // argument.
        this.page = page;
        LoadCollectionTask task = new LoadCollectionTask();
        task.setListener(listener);
        task.execute();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // True when the last row is visible: with firstVisibleItem 15, visibleItemCount 10 and
        // totalItemCount 25, the next page is requested.
        if (visibleItemCount + firstVisibleItem == totalItemCount
                && isCanLoadMore && !isWaitData) {
            // Set before loading so the scroll callbacks that follow do not request the same page
            // again.
            isWaitData = true;
            loadData(++page);
        }
        lv_changguan.setFirstItemIndex(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reflash_btn:
                // Created on first use and reused for later spins.
                if (animation == null) {
                    animation = AnimationHelper.createAnimation();
                }
                reflash_btn.startAnimation(animation);
                page = 1;
                loadData(page);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 is the header row; positions past the data, such as the loading footer, are
        // ignored too.
        if (position - 1 < 0 || position - 1 >= list.size()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("category_id", list.get(position - 1).getCategory_id());
        args.putString("business_id", list.get(position - 1).getBusiness_id());

        startActivity(this, BusinessDetailActivity.class, args, 0);
    }

    private TaskListener listener = new TaskListener() {
        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            // 加载收藏列表 / 取消收藏的结果
            if (result == TaskResult.OK) {
              // A showing dialog means this OK came from CancelCollectionTask; dismissing it here
              // also sends later results down the list-load path.
              if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
              ToastUtil.showLong(CollectionActivity.this, "取消成功");
              // A successful removal reloads from page 1 so the removed row disappears.
              if (deleteResult)
              loadData(1);
              return;
              } else {
                if (adapter == null) {
                    adapter = new SearchAdapter(CollectionActivity.this, list, true);
                }

                reflash_layout.setVisibility(View.GONE);
                pb_loading.setVisibility(View.GONE);
                lv_changguan.setFootContentVisible(true);

                // Page 1 replaces the whole list; later pages append to it.
                if (page == 1) {
                    list.clear();
                    lv_changguan.onRefreshComplete();
                } else {
                    // Page 3 with count 20 selects position 40, the boundary between the 40
                    // earlier rows and the new ones, so the view stays near the user's scroll
                    // point.
                    lv_changguan.setSelection((page - 1) * count);
                }
                List<CollectionBean> list2 = bean.result;
                // A short page ends paging: 7 entries with count 20 stops loading, while exactly
                // 20 keeps the footer and allows another page.
                if (list2 == null || list2.size() == 0 || list2.size() < count) {
                    isCanLoadMore = false;
                    lv_changguan.removeFooterView(footView);
                } else {
                    isCanLoadMore = true;
                    // Removed before being added so the footer never appears twice.
                    lv_changguan.removeFooterView(footView);
                    lv_changguan.addFooterView(footView);
                }

                for (int i = 0; list2 != null && i < list2.size(); i++) {
                    // This local bean shadows the response field; each favorite is turned into a
                    // BusinessBean so SearchAdapter can show it.
                    CollectionBean bean = list2.get(i);
                    BusinessBean business = new BusinessBean();
                    // Text fields are copied through toString, coordinates are passed as they are,
                    // and the counts become strings through String.valueOf.
                    business.setBusiness_address(bean.getBusiness_address().toString());
                    business.setName(bean.getBusiness_name().toString());
                    business.setBusiness_id(bean.getBusiness_id().toString());
                    business.setBusiness_phone(bean.getBusiness_phone().toString());
                    business.setBusiness_site(bean.getBusiness_site().toString());

                    business.setCategory_id(bean.getCategory_id().toString());
                    business.setLatitude(bean.getLatitude());
                    business.setLongitude(bean.getLongitude());

                    business.setEvaluate_num(String.valueOf(bean.getEvaluate_num()));
                    business.setLike_num(String.valueOf(bean.getLike_num()));

                    list.add(business);
                }
                adapter.notifyDataSetChanged();
                isWaitData = false;
              }
            } else if (result == TaskResult.FAILED) {

                // A failure while the dialog is showing is a failed removal; it shows the network
                // error and leaves the list as it is.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    ToastUtil.showLong(CollectionActivity.this, R.string.net_err);
                    return;
                }

                if (isFinishing()) {
                    return;
                }

                isWaitData = false;
                // A failed first page swaps the loading view for the refresh layout, whose button
                // retries page 1.
                if (page == 1) {
                    pb_loading.setVisibility(View.GONE);
                    reflash_layout.setVisibility(View.VISIBLE);
                    lv_changguan.setFootContentVisible(false);
                    return;
                }
                lv_changguan.onRefreshComplete();
                lv_changguan.removeFooterView(footView);
                lv_changguan.setFootContentVisible(false);
                // Undoes the pre-increment from onScroll so the next scroll requests the same page
                // again.
                page--;
            } else if (result == TaskResult.NO_CONTENT) {
                isWaitData = false;
                // An empty first page shows the no-data layout; on later pages only the wait flag
                // is cleared.
                if (page == 1) {
                    pb_loading.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                    lv_changguan.setFootContentVisible(false);
                    return;
                }
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // the list view has a header row, so data items start at position 1
        int index = position - 1;
        if (index < 0 || index >= list.size()) {
            return false;
        }
        // The ids come from the row's BusinessBean, which the listener filled from the favorite
        // list.
        delete(list.get(index).getBusiness_id(), list.get(index)
                .getCategory_id());
        return false;
    }

    void delete(final String business_id_, final String category_id_) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消收藏");
        builder.setMessage("确定要取消收藏？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copied into fields before the task starts, because CancelCollectionTask reads
                // the fields.
                business_id = business_id_;
                category_id = category_id_;
                // Cleared so an earlier successful removal cannot trigger a reload for this one.
                deleteResult = false;
                cancelShoucang(business_id_, category_id_);
                if (deleteResult){
                page = 1;
                loadData(page);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    void cancelShoucang(String business_id_, String category_id_) {
        try {
            // Not cancelable, so it stays up until the listener dismisses it, and its showing
            // state routes the result.
            dialog = new ProgressDialog(this);
            dialog.setMessage("取消中...");

            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }
        CancelCollectionTask task = new CancelCollectionTask();
        task.setListener(listener);
        task.execute();
    }

    class LoadCollectionTask extends BaseTask {
        private LoadCollectionTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(CollectionActivity.this);
            // This runs off the main thread and returns FAILED when the request did not succeed.
            // The response is left in bean for the listener to read.
            bean = api.getFavoriteList(AppUtils.getUserId(CollectionActivity.this), page, count);
            // Only a non-null response with status "0000" counts as OK.
            return bean == null || !"0000".equals(bean.getStatus()) ? TaskResult.FAILED : TaskResult.OK;
        }

    }

    /**
     * Response of the latest removal request, written by CancelCollectionTask.
     */
    base.BaseResponse mBaseResponse;

    class CancelCollectionTask extends BaseTask {
        private CancelCollectionTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(CollectionActivity.this);
            mBaseResponse = api.removeFavorite(AppUtils.getUserId(CollectionActivity.this), business_id, category_id);
            // The result is stored in deleteResult as well as returned, because the listener
            // checks the field to decide whether to reload.
            deleteResult = mBaseResponse != null && "0000".equals(mBaseResponse.getStatus());
            return deleteResult ? TaskResult.OK : TaskResult.FAILED;
        }

    }
}
