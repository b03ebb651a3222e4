/*
 * Shows a paged sale list, fetched ten items at a time for the stored city, or for a fixed default
 * city id when no city is stored. The first page loads 400 ms after initData. Scrolling to the
 * bottom asks for the next page, while the refresh button and pull-to-refresh go back to page 1.
 * Each request runs as a LoadSaleListTask, and SaleListTaskListener applies its result, replacing
 * the list for page 1 and appending for later pages. The page, isWaitData and isCanLoadMore fields
 * are shared by these paths, and only the result of the most recently started task is used.
 */
package com.talrolio.activity;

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
import com.talrolio.adapter.PromotionListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetSaleListData;
import com.talrolio.data.GetSaleListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 特价列表页
 */
public class PromotionListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	Titlebar titlebar;

	TimeLineListView lv_discount;

	PromotionListAdapter adapter;

	LoadingView pb_loading;

	/**
	 * Page of the latest request. It is raised before loading more and lowered again when that
	 * request fails, so a failed page 3 is asked for again as page 3 on the next scroll.
	 */
	int page = 1; // 页码
	/**
	 * Becomes true only after a successful response with at least ten items, and gates the
	 * load-more step in onScroll.
	 */
	boolean isCanLoadMore = false; // 标识是否可以加载更多
	/**
	 * Backing list shared with the adapter. It is changed only in SaleListTaskListener, which then
	 * calls notifyDataSetChanged.
	 */
	List<GetSaleListData> list = new ArrayList<GetSaleListData>();
	String url = ""; // 请求的URL地址

	ImageView reflash_btn; // 空数据页面刷新按钮
	RelativeLayout reflash_layout; // 刷新页面
	RelativeLayout nodata_layout; // 空数据页面
	LoadSaleListTask mGetSaleListTask;
	GetSaleListResponse mGetSaleListResponse;

	String city_id = ""; // 站点ID
	View footView; // list_view底部View

	Animation animation; // 动画

	/**
	 * Set by onScroll before it loads more and cleared on every result, so repeated scroll
	 * callbacks at the bottom start only one request at a time.
	 */
	boolean isWaitData; // 标识是否已经请求数据

	@Override
	protected int setLayout() {
		return R.layout.activity_promotion_list;
	}

	@Override
	protected void findView() {

		titlebar = (Titlebar) getViewById(R.id.titlebar);
		lv_discount = (TimeLineListView) getViewById(R.id.lv_discount);
		pb_loading = (LoadingView) getViewById(R.id.pb_loading);
		reflash_layout = (RelativeLayout) getViewById(R.id.reflash_layout);
		nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
		reflash_btn = (ImageView) getViewById(R.id.reflash_btn);

		footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
				null);

	}

	@Override
	protected void initData(Bundle _Bundle) {

		// The adapter holds this same list instance, so the later clear and addAll calls show up
		// after notifyDataSetChanged.
		adapter = new PromotionListAdapter(this, list);
		lv_discount.setAdapter(adapter);

		// 获得城市站点信息，没有时使用默认站点
		CitiesBean mCitiesBean = AppUtils.getCity(this);
		if (mCitiesBean != null) {
			city_id = mCitiesBean.getCity_id();
		} else {
			city_id = "76";
		}
		// The Handler is bound to the looper of the calling thread, and the first page is
		// requested 400 ms later.
		new Handler().postDelayed(new DelayedLoadRunnable2(this), 400);

		reflash_btn.setOnClickListener(this);
		lv_discount.setOnItemClickListener(this);

		// 用于实现滚动到底部时，自动加载更多
		lv_discount.setOnScrollListener(this);

		titlebar.setLeftClickListener(new TitlebarBackListener(this));

		lv_discount.setonRefreshListener(new ListRefreshListener(this));

	}

	private TaskListener listener = new SaleListTaskListener(this);

	@Override
	protected void onDestroy() {
		// Asks the adapter to stop its countdowns before the activity is destroyed.
		adapter.stopCountdowns(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 带入选中的特价信息
		Bundle _Bundle = new Bundle();
		// List view positions run one ahead of list indices here, so position 1 maps to list item
		// 0.
		_Bundle.putInt("type", 1);
		_Bundle.putString("goods_id", list.get(position - 1).getGoods_id());
		_Bundle.putInt("status", list.get(position - 1).getStatus());
		_Bundle.putSerializable("data", list.get(position - 1));
		startActivity(this, PromotionWebViewActivity.class, _Bundle, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Fires when the last visible row is the last row, for example first 5 plus visible 5
		// equals total 10. The other two conditions stop a new page from being asked for while one
		// is pending or after the last page.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& isCanLoadMore && !isWaitData) {

			isWaitData = true;
			loadData(++page);
		}

		// 设置当前显示的第一条的顺序值
		lv_discount.setFirstItemIndex(firstVisibleItem);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reflash_btn:

			// 设置刷新按钮动画
			if (animation == null) {
				animation = AnimationHelper.getRefreshAnimation();
			}
			reflash_btn.startAnimation(animation);
			// Going back to page 1 makes the result replace the list instead of being appended.
			page = 1;
			loadData(page);
			break;
		}
	}

	class LoadSaleListTask extends BaseTask {

		int mPage; // 本次请求的页码
		GetSaleListResponse mResponse; // 本次请求的结果

		private LoadSaleListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(PromotionListActivity.this);
			// Reads the city_id field at run time and the page passed to loadData,
			// and asks for 10 items per page.
			mResponse = api.getSaleList(city_id, mPage, 10);

			return TaskResult.OK;

		}
	}

	void loadData(int _Page) {

		// Replacing the current task means that SaleListTaskListener ignores any earlier task that
		// is still running when it finishes.
		mGetSaleListTask = new LoadSaleListTask();
		mGetSaleListTask.mPage = _Page;
		mGetSaleListTask.setListener(listener);
		mGetSaleListTask.execute();
	}

	/** 首次载入第一页 */
	static class DelayedLoadRunnable2 implements Runnable {
		final PromotionListActivity activity;

		DelayedLoadRunnable2(PromotionListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.loadData(activity.page);
		}
	}

	static class TitlebarBackListener implements View.OnClickListener {
		final PromotionListActivity activity;

		TitlebarBackListener(PromotionListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 下拉刷新：从第一页重新读取 */
	static class ListRefreshListener implements TimeLineListView.OnRefreshListener {
		final PromotionListActivity activity;

		ListRefreshListener(PromotionListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			activity.page = 1;
			activity.loadData(activity.page);
		}
	}

	/** 列表结果：第一页替换，之后追加；不足一页时停止加载更多 */
	static class SaleListTaskListener implements TaskListener {
		final PromotionListActivity activity;

		SaleListTaskListener(PromotionListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			PromotionListActivity a = activity;
			// Results from tasks that a later loadData call has replaced are dropped.
			if (task != a.mGetSaleListTask) {
				return;
			}
			a.mGetSaleListResponse = ((LoadSaleListTask) task).mResponse;
			a.lv_discount.onRefreshComplete();
			a.pb_loading.setVisibility(View.GONE);
			a.reflash_btn.clearAnimation();
			a.isWaitData = false;
			// A null response, or any status other than "0000", counts as failure. The refresh
			// layout appears only when nothing is already shown.
			if (a.mGetSaleListResponse == null || !"0000".equals(a.mGetSaleListResponse.getStatus())) {
				if (a.page > 1) {
					a.page--;
				}
				a.isCanLoadMore = false;
				a.reflash_layout.setVisibility(a.list.size() == 0 ? View.VISIBLE : View.GONE);
				return;
			}
			a.reflash_layout.setVisibility(View.GONE);
			if (a.page == 1) {
				a.list.clear();
			}
			List<GetSaleListData> data = a.mGetSaleListResponse.getData();
			if (data != null) {
				a.list.addAll(data);
			}
			// A full page of ten means more may follow. For example, a page of 7 items turns
			// load-more off and hides the footer.
			a.isCanLoadMore = data != null && data.size() >= 10;
			a.lv_discount.setFootContentVisible(a.isCanLoadMore);
			// The empty layout shows only after a successful response that leaves the list empty.
			a.nodata_layout.setVisibility(a.list.size() == 0 ? View.VISIBLE : View.GONE);
			a.adapter.notifyDataSetChanged();
		}
	}
}
