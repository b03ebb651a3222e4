/*
 * Base for the app's screens. onCreate calls setLayout, then findView only for a positive layout
 * id, then initData, so views are bound before initData runs. It can place content under a
 * generated Titlebar, reports resume and pause to the Umeng and JPush libraries, and offers
 * helpers for starting activities, toasts and server requests. A counter ties requests to the
 * shared loading overlay: requestDate increments it, dismissProgessBar decrements it, and the
 * overlay hides once it drops below 1. Requests still held for the activity are cancelled in
 * onDestroy.
 */
package com.talrolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrolio.R;
import com.welsanor.widget.Titlebar;
import com.umeng.analytics.MobclickAgent;

import base.BaseResponse;
import common.ToastUtil;
import request.RequestListener;
import request.RequestManager;
import network.RequestParams;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements
		RequestListener {
	private Titlebar titleBar;
	private LinearLayout activityLayout;
	private View loadingView;
	/**
	 * Incremented per requestDate and decremented per dismissProgessBar; the overlay hides
	 * whenever it is below 1, including at negative values.
	 */
	private int requestTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = setLayout();

		// A layout id of 0 or less skips both setContentView and findView, leaving the subclass to
		// set its own content.
		if (layout > 0) {
			setContentView(layout);// 设置内容布局
			findView();// 初始化控件
		}

		initData(savedInstanceState);// 初始化数据
	}

	/**
	 * 标题：已扩展titlebar，如需使用自定义titlebar，需在所在页面重写此方法，返回true
	 */
	protected boolean requestCustomTitle() {
		// With the default false, every setContentView overload falls through to the platform
		// version.
		return false;
	}

	/**
	 * 在此方法中修改布局
	 * 
	 * @return 布局id
	 */
	protected abstract int setLayout();

	/**
	 * 初始化控件
	 */
	protected abstract void findView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData(Bundle savedInstanceState);

	@Override
	public void setContentView(int layoutResID) {
		// With a custom title, the layout is inflated into activityLayout below the Titlebar; each
		// call rebuilds that wrapper.
		if (requestCustomTitle()) {
			initContentView();
			inflate(layoutResID, activityLayout);

		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (requestCustomTitle()) {
			initContentView();
			activityLayout.addView(view);
		} else {
			super.setContentView(view);
		}
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		if (requestCustomTitle()) {
			initContentView();
			activityLayout.addView(view, params);
		} else {
			super.setContentView(view, params);
		}
	}

	/**
	 * 初始化布局
	 */
	private void initContentView() {
		// 标题已通过扩展实现，此处导入标题布局
		ViewGroup decor = (ViewGroup) findViewById(android.R.id.content);
		// Clearing the content root first means only the newest wrapper remains, with the Titlebar
		// as its first child so content stacks below it.
		decor.removeAllViews();
		activityLayout = new LinearLayout(this);
		activityLayout.setOrientation(LinearLayout.VERTICAL);

		decor.addView(activityLayout);
		titleBar = new Titlebar(this);
		activityLayout.addView(titleBar);

	}

	/**
	 * 加载Layout
	 */
	protected View inflate(int resource, ViewGroup root) {
		// With a non-null root, LayoutInflater attaches the inflated view to that root.
		return LayoutInflater.from(this).inflate(resource, root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟自定义事件根据activity进行统计
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟自定义事件根据activity进行统计
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getViewById(int resId) {
		// Unchecked cast: the caller's target type must match the view's class, or a
		// ClassCastException is thrown at the assignment.
		return (T) super.findViewById(resId);
	}

	/**
	 * 启动Activity
	 * 
	 * @param context
	 * @param cls
	 *            需要启动的class
	 * @param b
	 */
	public void startActivity(Activity context, Class<?> cls, Bundle b,
			int requestCode) {
		Intent intent = new Intent(context, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		// A request code above 0 starts for result; 0 or a negative code starts plainly.
		if (requestCode > 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	public void startActivity(Activity context, Class<?> cls, Bundle b) {
		startActivity(context, cls, b, 0);
	}

	public void startActivity(Activity context, Class<?> cls) {
		startActivity(context, cls, null, 0);
	}

	/**
	 * 关闭当前Activity
	 */
	protected void overActivity() {
		finish();
	}

	/**
	 * 退出程序：关闭当前Activity，toHome为true时回到桌面
	 */
	protected void overApp(Context context, boolean toHome) {
		if (toHome) {
			// A home intent with NEW_TASK brings up the launcher before this activity finishes.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(home);
		}
		finish();
	}

	protected void showToast(int resId) {
		ToastUtil.show(this, getString(resId));
	}

	protected void showToast(String text) {
		ToastUtil.show(this, text);
	}

	/**
	 * 向服务器请求数据
	 * 
	 * @param pRD
	 * @param cla
	 */
	protected String requestDate(RequestParams pRD, Class<?> cla) {
		return requestDate(pRD, cla, 0);
	}

	/**
	 * 向服务器请求数据
	 * 
	 * @param pRD
	 * @param cla
	 * @param queueLimit
	 */
	protected String requestDate(RequestParams pRD, Class<?> cla, int queueLimit) {
		// Each request raises the counter that a matching listener callback lowers through
		// dismissProgessBar.
		requestTimes++;
		pRD.setResultClass(cla);
		pRD.setQueueLimit(queueLimit);
		return RequestManager.getInstance().request(this, this, pRD);
	}

	/**
	 * 显示progressbar
	 */
	protected void showProgressBar() {
		ViewGroup decor = (ViewGroup) findViewById(android.R.id.content);
		showProgressBar(decor);
	}

	/**
	 * 显示progressbar
	 */
	protected void showProgressBar(ViewGroup container) {
		showProgressBar(container, "正在加载...");
	}

	protected void showProgressBar(ViewGroup container, CharSequence content) {
		// 获取加载布局
		if (loadingView == null) {
			loadingView = getLayoutInflater().inflate(
					R.layout.progressbar_circular_layout, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			loadingView.setLayoutParams(params);

			TextView textView = (TextView) loadingView
					.findViewById(R.id.tv_progressbar);
			textView.setText(content);

			container.addView(loadingView);
			return;
		}

		if (loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 取消progessbar
	 */
	protected void dismissProgessBar() {
		// Two requests followed by one dismiss leave the counter at 1, so the overlay stays until
		// the second dismiss.
		requestTimes--;
		if (requestTimes < 1 && loadingView != null
				&& loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestError(String url, String message, BaseResponse response) {
		// Each listener outcome dismisses once, balancing the increment made in requestDate.
		dismissProgessBar();

	}

	@Override
	public void requestException(String url, String message,
			BaseResponse response) {
		dismissProgessBar();

	}

	@Override
	public void requestSuccese(String url, BaseResponse response) {
		dismissProgessBar();

	}

	@Override
	protected void onDestroy() {
		// Cancels the requests RequestManager holds for this activity before the platform
		// teardown.
		RequestManager.getInstance().cancelRequests(this);
		super.onDestroy();
	}

}
