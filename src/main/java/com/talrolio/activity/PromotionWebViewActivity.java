/*
 * Shows a sale detail page in a WebView, chosen by the type extra of the intent. Type 1 fetches
 * sale info by goods_id and then loads its detail URL, type 2 loads a given URL directly, and any
 * other value loads nothing. Both loads are deferred with a Handler, by 400 ms and 200 ms.
 * LoadSaleInfoTask stores its result in saleInfoResponse, which SaleInfoTaskListener reads to fill
 * the price text and saleListData, and the bottom buy bar later passes saleListData on. The web
 * clients drive the loading view and the refresh layout, whose button retries whichever load the
 * type selects.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetSaleInfoResponse;
import com.talrolio.data.GetSaleListData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.Titlebar;

/**
 * 描述: 特价详情
 */
public class PromotionWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	RelativeLayout bottomLayout;
	
	Titlebar titlebar;

	WebView webView;

	TextView priceText;
	
	LoadingView loadingView;
	
	RelativeLayout reflashLayout;
	private ImageView reflashButton;
	
	int retryCount = 0;

	int type = 0; // 1按商品ID加载，2加载url

	String url = ""; // 如果type为1，则url为空

	String goodsId = ""; // 商品ID

	GetSaleListData saleListData;
	GetSaleInfoResponse saleInfoResponse;

	Animation animation; // 动画

	@Override
	protected int setLayout() {
		return R.layout.activity_promotion_webview;
	}

	@Override
	protected void findView() {

		titlebar = (Titlebar) getViewById(R.id.titlebar);
		bottomLayout = (RelativeLayout) getViewById(R.id.rlt_bottom);
		webView = (WebView) getViewById(R.id.webview);
		priceText = (TextView) getViewById(R.id.tv_sw_price);

		WebSettings _WebSettings = webView.getSettings();
		_WebSettings.setJavaScriptEnabled(true);

		// 设置可以支持缩放
		_WebSettings.setBuiltInZoomControls(true);

		loadingView = (LoadingView) getViewById(R.id.pb_loading);
		reflashLayout = (RelativeLayout) getViewById(R.id.reflash_layout);
		reflashButton = (ImageView) getViewById(R.id.reflash_btn);
		
		// Records an analytics event each time the views are set up.
		EventTracker.onEvent(this, "enter_promotion_detail");

	}

	@Override
	protected void initData(Bundle _Bundle) {

		// A missing type extra gives 0, which matches neither branch, so nothing is loaded.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			goodsId = getIntent().getStringExtra("goods_id");
			new Handler().postDelayed(new DelayedGoodsLoadRunnable(this), 400);

		} else if (type == 2) {
			url = getIntent().getStringExtra("url");
			// In URL mode no sale info is fetched, and the buy bar is hidden.
			bottomLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new DelayedUrlLoadRunnable(this), 200);
		}
		
		reflashButton.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);

		titlebar.setLeftClickListener(new WebTitlebarBackListener(this));

		webView.setWebChromeClient(new WebChromeClientListener(this));
		webView.setWebViewClient(new WebViewClientListener(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_bottom:
			// Without a logged-in user, this opens the login screen with request code 10111
			// instead of going on to ordering.
			if (AppUtils.getLoginUser(this) == null) {
				startActivity(this, FastLoginActivity.class, null, 10111);
			} else {
				Bundle bundle = new Bundle();
				// Only a successful result in SaleInfoTaskListener sets saleListData.
				bundle.putSerializable("data", saleListData);
				bundle.putInt("sort", 1);
				startActivity(this, SeletePeopleOrderActivity.class, bundle, 0);
			}
			break;
		case R.id.reflash_btn:
			
			// 设置刷新按钮动画
			if (animation == null) {
				animation = AnimationHelper.getRefreshAnimation();
			}
			reflashButton.startAnimation(animation);
			// URL mode reloads the URL; otherwise retries the sale-info request by goodsId.
			if (type == 2) {
				// URL mode has no task to wait for, so the animation stops at once and the WebView
				// reloads with the loading view showing.
				reflashButton.clearAnimation();
				reflashLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				break;
			}
			// SaleInfoTaskListener clears the button animation when this task finishes.
			LoadSaleInfoTask _LoadSaleInfoTask = new LoadSaleInfoTask();
			_LoadSaleInfoTask.setListener(saleInfoListener);
			_LoadSaleInfoTask.execute();
			
			break;
		}

	}
	
	/**
	 * 获取特价详情
	 */
	class LoadSaleInfoTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(PromotionWebViewActivity.this);
			// Writes the shared field that SaleInfoTaskListener reads on completion. The field is
			// not reset before a retry.
			saleInfoResponse = api.getSaleInfo(goodsId);

			return TaskResult.OK;

		}

	}

	TaskListener saleInfoListener = new SaleInfoTaskListener(this);
	
	/**
	 * Counts secs down once per second on its own thread and posts each step to CountdownHandler
	 * on the main looper. For example, secs 3 posts arg1 1 at 2 and at 1, then arg1 0 at 0, and
	 * then stops.
	 */
	public class CountdownThread extends Thread {
		
		int secs = 0;
		String hint = "";
		// 是否进行中 
		private boolean running = true; 
		
		public CountdownThread(int secs){
			this.secs = secs;
		}
		
		@Override
		public void run() {
			while(running && secs > 0){
				secs--;
				// 告诉主线程执行任务
				Message m = new Message();
				// arg1 1 means the count is still running and 0 means it is finished, and
				// CountdownHandler picks its text from this value.
				if(secs > 0){
					m.arg1 = 1;
				} else {
					running = false;
					m.arg1 = 0;
				}
				handler.sendMessage(m);
				
				try{
					sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				if(secs == 0){
					break;
				}
			}
		}
		
		/**
		 * Each thread instance builds its own handler, bound to the main looper, so the UI updates
		 * run off this thread.
		 */
		private Handler handler = new CountdownHandler(this);
	}

	/** 按商品ID读取特价详情 */
	static class DelayedGoodsLoadRunnable implements Runnable {
		final PromotionWebViewActivity activity;

		DelayedGoodsLoadRunnable(PromotionWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// LoadSaleInfoTask is an inner class, so it has to be created through the activity
			// instance.
			LoadSaleInfoTask task = activity.new LoadSaleInfoTask();
			task.setListener(activity.saleInfoListener);
			task.execute();
		}
	}

	static class DelayedUrlLoadRunnable implements Runnable {
		final PromotionWebViewActivity activity;

		DelayedUrlLoadRunnable(PromotionWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.webView.loadUrl(activity.url);
		}
	}

	/** 返回：网页能后退时后退，否则关闭 */
	static class WebTitlebarBackListener implements View.OnClickListener {
		final PromotionWebViewActivity activity;

		WebTitlebarBackListener(PromotionWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			} else {
				activity.finish();
			}
		}
	}

	static class WebChromeClientListener extends WebChromeClient {
		final PromotionWebViewActivity activity;

		WebChromeClientListener(PromotionWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Passes each load progress value to the loading view.
			activity.loadingView.setProgress(progress);
		}
	}

	/** 页面读完隐藏加载；出错显示刷新布局 */
	static class WebViewClientListener extends WebViewClient {
		final PromotionWebViewActivity activity;

		WebViewClientListener(PromotionWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only the refresh layout is shown here, and the loading view is left as it is.
			activity.reflashLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 特价详情：记下商品，显示价格并打开详情页；失败时显示刷新布局 */
	static class SaleInfoTaskListener implements TaskListener {
		final PromotionWebViewActivity activity;

		SaleInfoTaskListener(PromotionWebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			PromotionWebViewActivity a = activity;
			a.reflashButton.clearAnimation();
			// Failure covers a null response, a status other than "0000", or missing data. The
			// refresh layout lets the user retry.
			if (a.saleInfoResponse == null || !"0000".equals(a.saleInfoResponse.getStatus())
					|| a.saleInfoResponse.getData() == null) {
				a.loadingView.setVisibility(View.GONE);
				a.reflashLayout.setVisibility(View.VISIBLE);
				return;
			}
			a.reflashLayout.setVisibility(View.GONE);
			a.saleListData = a.saleInfoResponse.getData();
			// The formatted promote price is followed by a fixed suffix on the buy bar text.
			a.priceText.setText(PriceFormatter.format(a.saleListData.getPromote_price()) + "元  立即购买");
			// The loading view stays visible until WebViewClientListener.onPageFinished hides it.
			a.webView.loadUrl(a.saleListData.getDetail_url());
		}
	}

	/** 倒计时：进行中显示提示和剩余秒数，结束时只显示提示 */
	class CountdownHandler extends Handler {
		final CountdownThread thread;

		CountdownHandler(CountdownThread thread) {
			// Bound to the main looper, so messages from CountdownThread are handled on the UI
			// thread.
			super(Looper.getMainLooper());
			this.thread = thread;
		}

		@Override
		public void handleMessage(Message msg) {
			// Reads hint and secs when the message is handled, not at the time it was sent.
			priceText.setText(msg.arg1 == 1 ? thread.hint + thread.secs : thread.hint);
		}
	}
}
