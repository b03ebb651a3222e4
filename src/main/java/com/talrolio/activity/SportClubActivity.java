/*
 * Shows a club introduction web page. findView wires the title bar and the bottom buy bar, turns
 * on JavaScript and zoom, and reads the page URL from AppUtils static data. initData then loads
 * that URL after 200 ms and shows or hides a loading view as the page loads. Tapping the bottom
 * bar logs a tracking event and opens MonthlyPayCommitActivity, and the title's left button closes
 * the screen.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.Titlebar;

public class SportClubActivity extends BaseActivity implements View.OnClickListener {

	Titlebar titlebar;
	RelativeLayout buyClubLayout;
	WebView webView;
	LoadingView loadingView;
	private TextView buyClubText;
	/**
	 * Starts empty and stays empty when no static data is available, so the delayed load is then
	 * given an empty URL.
	 */
	String clubIntroUrl = "";

	@Override
	protected int setLayout() {
		return R.layout.activity_wallet_sportclub;
	}

	@Override
	protected void findView() {


		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		buyClubText = (TextView) getViewById(R.id.tv_buy_club);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		buyClubLayout = (RelativeLayout) getViewById(R.id.rlt_bottom);
		buyClubLayout.setOnClickListener(this);
		webView = (WebView) getViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		if(AppUtils.getStaticData(this) != null && !AppUtils.getStaticData(this).equals("")){
			clubIntroUrl = AppUtils.getStaticData(this).getMoncard_introduce_url();
		}
		loadingView = (LoadingView) getViewById(R.id.pb_loading);
	

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// The load runs 200 ms later, after initData has returned with both clients below
		// installed, so this load already reports progress to the chrome client.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(clubIntroUrl);
			}
		}, 200);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading view is hidden only at 100 percent; any lower value, including the
				// start of a new load, shows it again.
				if (newProgress == 100) {
					loadingView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_bottom:
			EventTracker.trackEvent(this, "click_club_introduce_buy_club_button");

			startActivity(new Intent(this, MonthlyPayCommitActivity.class));
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		default:
			break;
		}

	}
}
