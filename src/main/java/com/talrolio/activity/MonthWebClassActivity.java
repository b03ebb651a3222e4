/*
 * Shows a course page in a WebView and turns tapped links whose first eight characters contain
 * "talrolio" into native screens: business detail, a business map, or a call dialog. initData
 * reads the course extras, wraps the WebView in an EmptyLayout that shows loading, and calls
 * setupWebView, which the EmptyLayout refresh button calls again. CourseWebViewClient routes each
 * link to handleUrl and switches the EmptyLayout to success or error. The back and forward views
 * in the title bar finish or open a share dialog, and the bottom bar sends signed-out users to
 * login and others to an order screen with the same course extras.
 */
package com.talrolio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.util.Constants;
import com.talrolio.util.ShareScoreUtil;
import com.welsanor.widget.EmptyLayout;

import java.net.URLDecoder;

/**
 * Shows one course page in a WebView, opens native screens for talrolio links tapped in that page,
 * and starts sharing or ordering from the title bar and bottom bar.
 */
public class MonthWebClassActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleBar;
	private RelativeLayout bottomLayout;
	private TextView titleLeft;
	private TextView forwardView;
	private TextView priceView, priceView2;
	private WebView webView;
	EmptyLayout emptyLayout;
	com.talrolio.util.ActivityHelper helper;
	LayoutInflater inflater;
	String userId;
	String courseId = "";
	float coursePrice = 0;
	String webUrl;
	long startTime;
	long endTime;
	int status = 0;
	String shareText = "";
	String courseName = "";
	String venuesName = "";
	Dialog shareDialog = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_web_class;
	}

	@Override
	protected void findView() {
		titleBar = (RelativeLayout) getViewById(R.id.class_titlebar);
		bottomLayout = (RelativeLayout) getViewById(R.id.class_rlt_bottom);
		titleLeft = (TextView) getViewById(R.id.class_title_left);
		forwardView = (TextView) getViewById(R.id.class_forward);
		priceView = (TextView) getViewById(R.id.class_tv_sw_price);
		priceView2 = (TextView) getViewById(R.id.class_tv_sw_price2);
		webView = (WebView) getViewById(R.id.class_webview);
		helper = new com.talrolio.util.ActivityHelper(this);
		inflater = getLayoutInflater();

		bottomLayout.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		forwardView.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		// These extras are passed on unchanged in the order bundle built in onClick, under the
		// same keys, including the "couse_price" spelling, so sender and receiver must use
		// matching keys.
		courseId = this.getIntent().getStringExtra("course_id");
		webUrl = this.getIntent().getStringExtra("web_url");
		courseName = this.getIntent().getStringExtra("course_name");
		venuesName = this.getIntent().getStringExtra("venues_name");
		coursePrice = this.getIntent().getFloatExtra("couse_price", 0);
		startTime = this.getIntent().getLongExtra("start_time", 0);
		endTime = this.getIntent().getLongExtra("end_time", 0);
		userId = com.talrolio.util.AppUtils.getUserId(this);

		// The layout stays in its loading state until CourseWebViewClient reports a finished page
		// or an error.
		emptyLayout = new EmptyLayout(this, webView);
		emptyLayout.setGravity(titleBar, Gravity.LEFT);
		emptyLayout.showLoading();

		setupWebView();

		// Refreshing reruns setupWebView, which reloads webUrl and installs a fresh
		// CourseWebViewClient, so its loadFailed flag starts false again.
		emptyLayout.setRefreshButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MonthWebClassActivity.this.setupWebView();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	final void setupWebView() {
		android.webkit.WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024);// 设置缓冲大小，我设的是1M
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(false);
		settings.setAppCacheEnabled(true);
		settings.setBuiltInZoomControls(true);
		webView.loadUrl(webUrl);
		webView.setWebViewClient(new CourseWebViewClient(this));
	}

	/**
	 * 通过url跳转自定义方法
	 */
	final void handleUrl(String url) {
		if (url.substring(0, 8).contains("talrolio")) {// 拦截到gosport 开头的链接
			// The business branch is checked first, so a link carrying business_id and category_id
			// goes to business detail even if it also has map keys.
			if (url.contains("business_id") && url.contains("category_id")) {
				String paramStr = url.replace("?", ",");
				String[] params = paramStr.split(",")[1].split("&");
				String business_id = "";
				String category_id = "";
				for (int i = 0; i < params.length; i++) {
					if (params[i].contains("category_id")) {
						// With limit -1, piece 1 is the text between the first and second "=", so
						// "category_id=3" gives "3".
						category_id = params[i].split("=", -1)[1];
					} else if (params[i].contains("business_id")) {
						business_id = params[i].split("=", -1)[1];
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("business_id", business_id);
				bundle.putString("category_id", category_id);
				this.startActivity(MonthWebClassActivity.this, BusinessDetailActivity.class, bundle, 0);
				com.talrolio.util.EventTracker.track(MonthWebClassActivity.this, "month_course_detail_click_business");
			} else if (url.contains("longitude") && url.contains("latitude") && url.contains("address") && url.contains("category_id") && url.contains("name")) {
				String paramStr = url.replace("?", ",");
				String[] params = paramStr.split(",")[1].split("&");
				String longitude = "";
				String latitude = "";
				String address = "";
				String category_id = "";
				String name = "";
				// Each pair goes to the first key its text contains, in the order tested, and a
				// later pair with the same key overwrites an earlier one.
				for (int i = 0; i < params.length; i++) {
					if (params[i].contains("longitude")) {
						longitude = params[i].split("=", -1)[1];
					} else if (params[i].contains("latitude")) {
						latitude = params[i].split("=", -1)[1];
					} else if (params[i].contains("address")) {
						address = params[i].split("=", -1)[1];
					} else if (params[i].contains("category_id")) {
						category_id = params[i].split("=", -1)[1];
					} else if (params[i].contains("name")) {
						name = params[i].split("=", -1)[1];
					}
				}
				double lon = 0;
				double lat = 0;
				String decodedName = null;
				String decodedAddress = null;
				// All four conversions share one try, so a bad longitude skips the rest, leaving
				// lat at 0 and both names null; after the toast, the map screen is still started
				// with those values.
				try {
					lon = Double.parseDouble(longitude);
					lat = Double.parseDouble(latitude);
					// URLDecoder turns "+" into a space and %xx sequences into UTF-8 characters.
					decodedName = URLDecoder.decode(name, "UTF-8");
					decodedAddress = URLDecoder.decode(address, "UTF-8");
				} catch (Exception e) {
					common.ToastUtil.show(this, "无效的地址");
				}
				Bundle bundle = new Bundle();
				bundle.putString("name", decodedName);
				bundle.putDouble("lat", lat);
				bundle.putDouble("lon", lon);
				bundle.putString("address", decodedAddress);
				bundle.putString("category_id", category_id);
				this.startActivity(MonthWebClassActivity.this, BusinessDetailMapActivity.class, bundle, 0);
				com.talrolio.util.EventTracker.track(MonthWebClassActivity.this, "month_course_detail_click_address");
			} else if (url.contains("phone")) {
				String[] phoneParts = url.split("=");
				String phone = phoneParts.length > 1 && phoneParts[1].length() > 0 ? phoneParts[1] : null;
				if (phone != null) {
					common.DialogUtil.showCall(this, phone, phone);
				} else {
					common.ToastUtil.show(this, "该场馆无电话号码");
				}
				com.talrolio.util.EventTracker.track(MonthWebClassActivity.this, "month_course_detail_click_phone");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_title_left:
			finish();
			break;
		case R.id.class_forward:
			// The share text is rebuilt on each forward tap, so the dialog buttons read the
			// current course and venue names.
			shareText = "我在动Club上发现一个不错的课程,我们一起去上课吧. " + courseName + ",地址：" + venuesName;
			showShareDialog();
			break;
		case R.id.class_rlt_bottom:
			// The user id is read again here rather than taken from the userId field, so a login
			// made after the screen opened counts; an empty id means signed out.
			if (com.talrolio.util.AppUtils.getUserId(this).equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 9999);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("web_url", webUrl);
				bundle.putString("course_id", courseId);
				bundle.putString("venues_name", venuesName);
				bundle.putString("course_name", courseName);
				bundle.putFloat("couse_price", coursePrice);
				bundle.putLong("start_time", startTime);
				bundle.putLong("end_time", endTime);
				bundle.putInt("sort", 2);
				startActivity(MonthWebClassActivity.this, SeletePeopleOrderActivity.class, bundle, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The constructor argument is not kept; the inner class reaches handleUrl and emptyLayout
	 * through its enclosing activity.
	 */
	private class CourseWebViewClient extends WebViewClient {

		/**
		 * Once set, the flag stays true for this client, so a page-finished callback after an
		 * error does not replace the error view.
		 */
		private boolean loadFailed = false;

		public CourseWebViewClient(MonthWebClassActivity activity) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			handleUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!loadFailed) {
				emptyLayout.showSuccess();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadFailed = true;
			emptyLayout.showError();
		}
	}

	/**
	 * Each call builds a new dialog, replacing the field's previous one.
	 */
	private void showShareDialog() {
		shareDialog = new Dialog(MonthWebClassActivity.this);
		View contentView = inflater.inflate(R.layout.dialog_share_business_2friend, null);
		shareDialog = common.DialogUtil.createDialog(this, contentView, shareDialog, true);
		ImageButton mBtnMoments = (ImageButton) contentView.findViewById(R.id.ib_pengyouquan);
		ImageButton mBtnWX = (ImageButton) contentView.findViewById(R.id.ib_wx);
		ImageButton mBtnSinaWB = (ImageButton) contentView.findViewById(R.id.ib_sina);
		ImageButton mBtnMsg = (ImageButton) contentView.findViewById(R.id.ib_msg);

		mBtnMoments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moments gets at most the first four characters of the name; the field itself
				// stays whole for later shares and the next forward text.
				String momentsName = venuesName;
				if (momentsName.length() >= 4) {
					momentsName = momentsName.substring(0, 4);
				}
				ShareScoreUtil.shareCode(MonthWebClassActivity.this, 4, Constants.ADDRESS_TYPE_2, momentsName, courseName, shareText);
			}
		});

		mBtnWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareScoreUtil.shareCode(MonthWebClassActivity.this, 0, Constants.ADDRESS_TYPE_2, venuesName, courseName, shareText);
			}
		});

		mBtnSinaWB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareScoreUtil.shareCode(MonthWebClassActivity.this, 3, Constants.ADDRESS_TYPE_2, venuesName, courseName, shareText);
			}
		});
		mBtnMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SMS path passes the share text before the course name, the reverse of the
				// shareCode calls above.
				ShareScoreUtil.shareSMSCode(MonthWebClassActivity.this, Constants.ADDRESS_TYPE_2, venuesName, shareText, courseName);
			}
		});
	}
}
