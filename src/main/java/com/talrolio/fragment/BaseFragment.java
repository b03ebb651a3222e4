/*
 * Base for the app's fragments: onCreateView inflates the layout id a subclass returns from
 * setLayout, and onActivityCreated then calls initView before initData, so views exist when the
 * data code runs. Subclasses send server calls through requestDate, which passes this fragment to
 * RequestManager as the RequestListener and raises a pending-request count. Each success, error or
 * exception callback lowers that count through dismissProgessBar. The loading view placed by
 * showProgressBar is hidden only once the count falls below one. The fragment also keeps a list
 * height for a hosting ViewPager to read.
 */
package com.talrolio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;

import base.BaseResponse;
import request.RequestListener;
import request.RequestManager;
import network.RequestParams;

/**
 * Fragment基类：setLayout的布局在onCreateView中加载，initView和initData在onActivityCreated中执行
 */
public abstract class BaseFragment extends Fragment implements RequestListener {
	/**
	 * Set in onAttach and used as the context for requests and for the loading view, so it is null
	 * before the fragment is attached.
	 */
	protected Activity parentActivity;
	private View loadingView;
	/**
	 * Counts requests still waiting for a callback: requestDate raises it and dismissProgessBar
	 * lowers it. With two requests it reaches 2; the first callback makes it 1 and the view stays,
	 * and the second makes it 0 and hides the view.
	 */
	private int requestTimes = 0;
	private int listViewHeight;

	/**
	 * 在此方法中修改布局
	 * 
	 * @return 布局id
	 */
	protected abstract int setLayout();

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData(Bundle savedInstanceState);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; the container still supplies the layout params.
		return inflater.inflate(setLayout(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();// 初始化控件
		initData(savedInstanceState);// 初始化数据
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int resId) {
		// getView() is non-null only after onCreateView has returned, so call this from initView
		// or later.
		return (T) getView().findViewById(resId);
	}

	protected void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 保存listview当前的高度，供所在的ViewPager按页面调整高度
	 */
	protected void saveListViewHeight(ListView listView) {
		if (listView != null) {
			// Copies the layout params height as set, which is the negative MATCH_PARENT or
			// WRAP_CONTENT constant unless an exact pixel height was assigned; the field stays 0
			// until first saved.
			listViewHeight = listView.getLayoutParams().height;
		}
	}

	public int getListViewHeight() {
		return listViewHeight;
	}

	/**
	 * 向服务器请求数据
	 * 
	 * @return 请求的tag，回调时传回
	 */
	protected String requestDate(RequestParams pRD, Class<?> cla) {
		// Each call must be matched by exactly one callback that reaches dismissProgessBar, or the
		// loading view never hides.
		requestTimes++;
		pRD.setResultClass(cla);
		pRD.setQueueLimit(0);
		return RequestManager.getInstance().request(parentActivity, this, pRD);
	}

	/**
	 * 在所在Activity的内容区居中显示progressbar
	 */
	protected void showProgressBar() {
		if (loadingView == null) {
			// Built once and added to the activity's content frame with centered FrameLayout
			// params; later calls only make it visible again.
			loadingView = LayoutInflater.from(parentActivity).inflate(R.layout.progressbar_circular_layout, null);
			((TextView) loadingView.findViewById(R.id.tv_progressbar)).setText("正在加载...");
			((ViewGroup) parentActivity.findViewById(android.R.id.content)).addView(loadingView,
					new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消progessbar：请求全部返回后才隐藏
	 */
	protected void dismissProgessBar() {
		requestTimes--;
		// Tests below one rather than equal to zero, so extra dismiss calls that push the count
		// negative still hide the view.
		if (requestTimes < 1 && loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		// Subclasses that override any of these three callbacks must call super, otherwise the
		// pending count is never lowered.
		dismissProgessBar();
	}

	@Override
	public void requestError(String tag, String message, BaseResponse response) {
		dismissProgessBar();
	}

	@Override
	public void requestException(String tag, String message, BaseResponse response) {
		dismissProgessBar();
	}
}
