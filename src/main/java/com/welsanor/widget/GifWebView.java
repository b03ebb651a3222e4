/*
 * Wraps a WebView inflated from a layout resource and sets it up to show animated content on a
 * black, uncached page with no scroll bars. The WebView is sized to half the screen height and
 * placed in the vertical middle of the screen. Callers load content through loadUrl or the exposed
 * WebView, and can snapshot the current frame as a bitmap.
 */
package com.welsanor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welsanor.R;

import common.ScreenUtil;

public class GifWebView extends RelativeLayout {

	private Context context;
	private WebView webView;

	public GifWebView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public GifWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		getGifView();
	}

	private void getGifView() {
		LayoutInflater.from(context).inflate(R.layout.webview_gif, this);
		webView = (WebView) findViewById(R.id.webview_gif);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不读缓存
		webView.setBackgroundColor(Color.parseColor("#000000"));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 高度为屏幕一半，上边距为屏幕四分之一，使其垂直居中
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight() / 2);
		// On a 1920 px tall screen the view is 960 px high and starts 480 px down, so it spans 480
		// to 1440.
		layoutParams.topMargin = ScreenUtil.getScreenHeight() / 4;
		webView.setLayoutParams(layoutParams);
	}

	public WebView getWebView() {
		return webView;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);

	}

	/** 把网页当前画面画成一张位图 */
	public Bitmap createBitmapFromWebView() {
		// Width and height are clamped to at least 1 because Bitmap.createBitmap rejects zero
		// sizes, which the view still has before its first layout; in that case a 1x1 bitmap is
		// returned.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(webView.getWidth(), 1), Math.max(webView.getHeight(), 1), Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bitmap));
		return bitmap;
	}

}
