/*
 * Runs a web payment page and reports whether it succeeded. After each page load,
 * PageFinishedClient injects JavaScript that sends the body HTML to JsBridge.showSource. That
 * method sets paySuccess when the HTML contains the configured keyword. Back, by key or by title
 * bar, goes through finishWithResult, which returns the flag to the caller as RESULT_OK with a
 * "paySuccess" extra.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrolio.R;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;

import common.Logger;

public class PayViewActivity extends BaseActivity {
	private String logTag = this.getClass().getSimpleName();
	Titlebar titlebar;
	WebView webView;
	String pageUrl = "";
	String pageTitle = "";
	String alipayKeyword = "";
	String paySuccessTitle = "";
	String payFailTitle = "";
	boolean paySuccess = false;
	boolean payConfirmed = false;

	@Override
	protected int setLayout() {
		return R.layout.activity_webview;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		webView = (WebView) getViewById(R.id.webview);
		// Reads the pay config once per field. Any value still empty afterwards gets the built-in
		// default below, so the keyword match never runs against an empty keyword.
		if (AppUtils.getPayConfig(this) != null) {
			alipayKeyword = AppUtils.getPayConfig(this).getAlipay_keyword();
			paySuccessTitle = AppUtils.getPayConfig(this).getWap_pay_success_title();
			payFailTitle = AppUtils.getPayConfig(this).getWap_pay_fail_title();
		}
		if (alipayKeyword.equals("")) {
			alipayKeyword = "付款成功";
		}
		if (paySuccessTitle.equals("")) {
			paySuccessTitle = "示例支付成功";
		}
		if (payFailTitle.equals("")) {
			payFailTitle = "示例支付失败";
		}
		Logger.log(logTag, "ali_keyword ====== " + alipayKeyword);
	}

	@Override
	protected void initData(Bundle bundle) {
		pageUrl = getIntent().getStringExtra("url");
		pageTitle = getIntent().getStringExtra("title");

		titlebar.setTitle(pageTitle);
		titlebar.setLeftClickListener(new PayViewBackClickListener(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(), "local_obj");
		webView.setWebViewClient(new PageFinishedClient());
		webView.loadUrl(pageUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity and returns the current pay result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		// Returns false even after finishing, so the key event is not reported as handled.
		return false;
	}

	final void finishWithResult() {
		Intent done = new Intent();
		// The expression is true whenever either paySuccess or payConfirmed is true. For example,
		// paySuccess true and payConfirmed false matches the middle term.
		done.putExtra("paySuccess", paySuccess && payConfirmed || paySuccess
				&& !payConfirmed || !paySuccess && payConfirmed);
		setResult(RESULT_OK, done);
		finish();
	}

	// Object exposed to the page as "local_obj": a page body holding the Alipay keyword marks the payment as done.
	final class JsBridge {
		@JavascriptInterface
		public void showSource(String html) {
			// The flag is only ever set here, never cleared, so once a page matches, the result
			// stays true.
			if (html.contains(alipayKeyword)) {
				paySuccess = true;
			}
		}
	}

	/** 标题栏返回：带上支付结果关闭页面 */
	static class PayViewBackClickListener implements View.OnClickListener {
		private final PayViewActivity activity;

		PayViewBackClickListener(PayViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finishWithResult();
		}
	}

	class PageFinishedClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Wraps the body's innerHTML in '<head>' text and passes it to the "local_obj"
			// interface registered in initData. This runs for every finished page, so any later
			// page that shows the keyword also sets the flag.
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}

	}

}
