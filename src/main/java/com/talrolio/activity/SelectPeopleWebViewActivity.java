/*
 * Displays a booking item's detail page in a WebView with a bottom bar to buy it, using the
 * GetBookingSumDataPeopleBookList passed as "data" and the list position passed as "index". The
 * bar shows the promote or normal price while goods_number is positive, and becomes a disabled
 * sold-out bar otherwise. Tapping it opens SeletePeopleOrderActivity for a logged-in user, or
 * FastLoginActivity when no user is logged in. Result code 10021 from request 10001 marks the item
 * purchased, and pressing back then returns 10021 with the index to the caller. A refresh overlay
 * appears when the finished page is about:blank.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.talrolio.data.GetBookingSumDataPeopleBookList;
import com.talrolio.util.AnimationHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.Titlebar;

public class SelectPeopleWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	Titlebar titlebar;
	RelativeLayout bottomLayout;
	WebView webView;
	LoadingView loadingView;
    private RelativeLayout reflashLayout;
    ImageView refreshButton;
    Animation refreshAnimation;

	GetBookingSumDataPeopleBookList bookingData;

	String detailUrl = "";
	int goodsNumber = 0;
	TextView priceText;
	/**
	 * Set only by onActivityResult; it decides whether back returns a result.
	 */
	boolean purchased = false;
	/**
	 * The caller's position for this item, sent back in the result intent.
	 */
	int index = 0;

	@Override
	protected int setLayout() {
		return R.layout.activity_select_people_webview;
	}

	@Override
	protected void findView() {
		bookingData = (GetBookingSumDataPeopleBookList) getIntent()
				.getSerializableExtra("data");
		index = getIntent().getIntExtra("index", 0);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		bottomLayout = (RelativeLayout) getViewById(R.id.rlt_bottom);
		bottomLayout.setOnClickListener(this);
		webView = (WebView) getViewById(R.id.webview);
		priceText = (TextView) getViewById(R.id.tv_sw_price);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled so the detail page's scripts run.
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		loadingView = (LoadingView) getViewById(R.id.pb_loading);
        reflashLayout = (RelativeLayout)getViewById(R.id.reflash_layout);
        refreshButton = (ImageView)getViewById(R.id.reflash_btn);
        refreshButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (bookingData != null) {
			detailUrl = bookingData.getDetail_url();
			// Posted to this thread's Handler with a 200 ms delay, so the load starts only after
			// initData returns and the WebChromeClient and WebViewClient below are in place.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(detailUrl);
				}
			}, 200);
			goodsNumber = bookingData.getGoods_number();
			if (goodsNumber > 0) {
				// The promote price is used when it is above zero; otherwise the normal price is
				// shown.
				if (bookingData.getPromote_price() > 0) {
					priceText.setText(PriceFormatter.format(bookingData
							.getPromote_price())
							+ "元  立即购买");
				} else {
					priceText.setText(PriceFormatter.format(bookingData
							.getPrice())
							+ "元  立即购买");
				}
			} else {
				// Sold out: grey background, the label "已售完", and a bar that no longer takes
				// clicks.
				bottomLayout.setBackgroundResource(R.drawable.btn_gray_select_place_corner);
				priceText.setText("已售完");
				bottomLayout.setClickable(false);
			}
		}
		titlebar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress values from 0 to 100 drive the loading bar.
				loadingView.setProgress(progress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
                // A finished URL of about:blank shows the refresh overlay and any other URL hides
                // it; the loading view is hidden in both cases.
                if(url.equals("about:blank")){
                    reflashLayout.setVisibility(View.VISIBLE);
                }else{
                    reflashLayout.setVisibility(View.GONE);
                }
				loadingView.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_bottom:
			// The purchase flow opens only while stock remains.
			if (goodsNumber > 0) {
				if (AppUtils.getLoginUser(this) != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("GetBookingSumDataPeopleBookList",
							bookingData);
					// Request code 10001 is the one onActivityResult checks; the login request
					// 10111 is not handled there.
					bundle.putInt("sort", 0);
					startActivity(this, SeletePeopleOrderActivity.class,
							bundle, 10001);
				} else {
					startActivity(this, FastLoginActivity.class, null, 10111);
				}
			}
			break;
        case R.id.reflash_btn:
            // The animation is created on the first refresh and reused after that.
            if(refreshAnimation ==null){
                refreshAnimation = AnimationHelper.createAnimation();
            }
            refreshButton.startAnimation(refreshAnimation);
            webView.reload();
            break;
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the same sold-out treatment as at load time and also sets purchased.
        if (requestCode == 10001 && resultCode == 10021) {
            bottomLayout.setBackgroundResource(R.drawable.btn_gray_select_place_corner);
			priceText.setText("已售完");
			bottomLayout.setClickable(false);
			purchased = true;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 10021 with the index only after a purchase, then finishes; other keys
		// go straight to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (purchased) {
				Intent intent = new Intent();
				intent.putExtra("index", index);
				setResult(10021, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
