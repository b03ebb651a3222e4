/*
 * Shows the page named by the "url" extra in a WebView and routes app links to native screens.
 * handleUrl is the central router: it runs for the start URL, for every link the page tries to
 * open (through WebPageClient), and for each http page start, including back, forward and reload.
 * URLs beginning with "talrolio" have their query parsed by hand and open a matching screen or the
 * share dialog, while http URLs can carry an is_share flag and an encoded share_info that turn on
 * the title-bar share button. parseShareParams fills the shared share fields and starts loading
 * the share images. The listeners attached in showShareDialog read those fields when tapped.
 */
package com.talrolio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.DialogUtil;
import common.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows the "url" extra in a WebView. URLs starting with "talrolio" open native screens, and http
 * URLs may turn on the share button.
 */
@SuppressLint("NewApi")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	Titlebar titlebar;
	WebView webView;
	LayoutInflater inflater;

	LinearLayout backBtn, reloadBtn, goBtn;

	ActivityHelper helper;

	String url = "";
	String title = "";

	/**
	 * Share state below is filled by handleUrl and parseShareParams and read by the share-dialog
	 * listeners at tap time.
	 */
	String shareText = "";

	/**
	 * Controls the title-bar share button; handleUrl resets it for each http URL.
	 */
	boolean is_share = false;
	String share_info = "";
	String shareUrl = "";
	String thumb_url = "";
	String img_url = "";
	String subject = "";
	String description = "";
	/**
	 * Set by showShareDialog; each share listener dismisses it before acting.
	 */
	Dialog dialog = null;
	/**
	 * Filled asynchronously by the image listeners; it stays null until a share image finishes
	 * loading.
	 */
	Bitmap bitmapThumb = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_webview;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		webView = (WebView) getViewById(R.id.webview);
		backBtn = (LinearLayout) getViewById(R.id.back);
		reloadBtn = (LinearLayout) getViewById(R.id.reflash);
		goBtn = (LinearLayout) getViewById(R.id.go);
		helper = new ActivityHelper(this);
		inflater = getLayoutInflater();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		titlebar.setTitle(title);
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		backBtn.setOnClickListener(this);
		reloadBtn.setOnClickListener(this);
		goBtn.setOnClickListener(this);

		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are enabled for pages that use html5 storage; file access is
		// off and the app cache is capped at 1 MB in the app's cache dir.
		settings.setJavaScriptEnabled(true);

		// Enable DomStorage. html5 localStorage(sessionStorage) used, required
		// setting DomStorage.
		settings.setDomStorageEnabled(true); // enable dom storage APIs.
		settings.setAppCacheMaxSize(1024 * 1024 * 1);
		String appCacheDir = this.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		settings.setAppCachePath(appCacheDir);
		settings.setAllowFileAccess(false);
		settings.setAppCacheEnabled(true);
		settings.setBuiltInZoomControls(true);
		// A null URL skips loading, and handleUrl then treats it as "" so neither branch matches.
		if (url != null)
			webView.loadUrl(url);

		// Routes the start URL too, so a "talrolio" start URL opens its native screen and an http
		// start URL sets the share button.
		handleUrl(url);

		// Installed after the first load call; from then on link taps and page starts go through
		// handleUrl.
		webView.setWebViewClient(new WebPageClient(this));
	}

	private void handleUrl(String url) {
		if (url == null)
			url = "";
		// Matching below uses contains on the whole URL, so the first branch whose word appears
		// anywhere wins and the order of branches matters.
		if (url.startsWith("talrolio")) {

			if (url.contains("business_id") && url.contains("category_id")) {
				String temp0 = url.replace("?", ",");

				String[] temp1 = temp0.split(",");

				String[] temp = temp1[1].split("&");

				String business_id = "", category_id = "";
				for (int i = 0; i < temp.length; i++) {

					// category_id is tested before business_id, so a pair whose text contains both
					// goes to category_id.
					if (temp[i].contains("category_id")) {
						category_id = temp[i].split("=")[1];
					} else if (temp[i].contains("business_id")) {
						business_id = temp[i].split("=")[1];
					}
				}
				Bundle b = new Bundle();
				b.putString("business_id", business_id);
				b.putString("category_id", category_id);
				
				startActivity(this, BusinessDetailActivity.class, b, 0);
				
			} else if (url.contains("register")) {
				// A logged-in user gets a toast instead of the register screen.
				if(AppUtils.getLoginUser(this) != null){
					Toast.makeText(this, "您已登录！", Toast.LENGTH_SHORT).show();
				}else{
				Bundle b = new Bundle();
				b.putInt(RegisterActivity.TYPE_EXTRA, RegisterActivity.TYPE_REGISTER);
				startActivity(this, RegisterActivity.class, b, 0);
				}
				
			} else if (url.contains("order_info")) {

				String temp0 = url.replace("?", ",");

				// The query is split on "&" as well, so each element holds a single pair.
				String[] temp = temp0.split("[,&]");
				String order_id = "";
				for (int i = 0; i < temp.length; i++) {

					if (temp[i].contains("order_id")) {
						order_id = temp[i].split("=")[1];
					}
				}
				// The order id is parsed before the login check, but it is used only when a user
				// is logged in; otherwise the login screen opens.
				if(AppUtils.getLoginUser(this) != null ){
					Bundle b = new Bundle();
					b.putString("order_id", order_id);
					startActivity(this, OrderDetialActivity.class, b, 0);
				}else{
					goToLogin();
			    }
			} else if (url.contains("invite")) {
				if(AppUtils.getLoginUser(this) != null ){
					startActivity(this, ShareToFriendActivity.class, null, 0);
				}else{
					goToLogin();
				}
			}else if(url.contains("coupon")){
				if(AppUtils.getLoginUser(this) != null ){
					startActivity(this, MyWalletActivity.class, null, 0);
				}else{
					goToLogin();
				}
			}else if(url.contains("sale_detail")){
				 String temp0 = url.replace("?", ",");

					// Splitting on both "," and "&" walks the path and every query pair in one
					// pass; only a pair containing "goods_id" is used.
					String[] temp = temp0.split("[,&]");
					String goods_id = "";
					for (int i = 0; i < temp.length; i++) {

						if (temp[i].contains("goods_id")) {
							goods_id = temp[i].split("=")[1];
						}
					}
				Bundle b = new Bundle();
				b.putInt("type", 1);
				b.putString("goods_id", goods_id);
				startActivity(this, PromotionWebViewActivity.class, b, 0);
			}else if (url.contains("business_list")){
				 String temp0 = url.replace("?", ",");
				 String[] temp1 = temp0.split(",");

					String[] temp = temp1[1].split("&");
					String category_id="",region_id= "",sort="",sub_region="",fromString="";
					// Defaults used when the URL leaves out page or count.
					int page = 1;
					int count = 20;
					for (int i = 0; i < temp.length; i++) {

						if (temp[i].contains("category_id")) {
							category_id = temp[i].split("=")[1];
						}else if(temp[i].contains("region_id")){
							region_id = temp[i].split("=")[1];
						}else if(temp[i].contains("sort")){
							sort = temp[i].split("=")[1];
						}
						else if(temp[i].contains("page")){
							String [] ts = temp[i].split("=");
							// An empty value keeps the default instead of being parsed.
							if(ts[1] != null && !ts[1].equals("")){
								page = Integer.valueOf(ts[1]);
							}
						}
						else if(temp[i].contains("count")){
							String [] ts = temp[i].split("=");
							if(ts[1] != null && !ts[1].equals("")){
								count = Integer.valueOf(ts[1]);
							}
						}
						else if(temp[i].contains("sub_region")){
							sub_region = temp[i].split("=")[1];
						}else if(temp[i].contains("from")){
							fromString = temp[i].split("=")[1];
						}
					}
				Bundle b = new Bundle();
				b.putString("category_id", category_id);
				b.putString("region_id", region_id);
				b.putString("sort", sort);
				b.putInt("page", page);
				b.putInt("count", count);
				b.putString("sub_region", sub_region);
				b.putString("from", fromString);
				startActivity(this, BusinessListActivity.class, b, 0);
			}else if (url.contains("sale_list")){
				startActivity(this, PromotionListActivity.class,null,0);
			}else if(url.contains("share_info")) {
				 String temp0 = url.replace("?", ",");

					String[] temp = temp0.split(",");

					String[] temp1 = temp[1].split("&");
					
					parseShareParams(temp1);
					
					showShareDialog();
			}
		} else if (url.startsWith("http")) {
			is_share = false;
			if (url.contains("is_share") && url.contains("share_info")) {

				String temp0 = url.replace("?", ",");

				String[] temp = temp0.split(",");

				String[] temp1 = temp[1].split("&");

				for (int i = 0; i < temp1.length; i++) {

					if (temp1[i].contains("is_share")) {
						if (temp1[i].split("=")[1].equals("1")) {
							// is_share is reset for every http URL and set here only when requested.
							is_share = true;
						}
					} else if (temp1[i].contains("share_info")) {

						// Takes the text after the first "=", then URL-decodes it; the decoded
						// share_info is itself a set of "&"-joined pairs.
						String encodedShareInfo = temp1[i].split("=")[1];
						try {
							share_info = URLDecoder.decode(encodedShareInfo, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						if (!TextUtils.isEmpty(share_info)) {
							// The decoded text is parsed only if it contains "&", so a share_info
							// with a single pair sets no share fields.
							if (share_info.contains("&")) {
								String[] params = share_info.split("&");
								parseShareParams(params);
							}
						}

					}

				}
			}

			// The share button follows the flag for every http URL, so moving to a page without
			// is_share=1 hides it again.
			if (is_share) {
				titlebar.tv_main_title_right.setVisibility(View.VISIBLE);
				titlebar.setRightIcon(R.drawable.forward_bg);
			} else {
				titlebar.tv_main_title_right.setVisibility(View.GONE);
			}

		}

	}
	
	/**
	 * Decodes recognised keys (url, thumb_url, img_url, title, description) into the share fields.
	 * Entries without "=" are skipped, and unknown keys are ignored.
	 */
	private void parseShareParams(String [] params){
		for (int i = 0; i < params.length; i++) {
			
			if(params[i].contains("=")){
				String temp = params[i];
				// The -1 limit keeps a trailing empty value, so "title=" yields ["title", ""] and
				// index 1 exists; a value holding its own "=" keeps only the part before it.
				String [] paramsTemp = temp.split("=", -1);
				// This check stands apart from the else-if chain below, which never matches "url",
				// so the result is the same.
				if(paramsTemp[0].equals("url")){
					try {
						shareUrl = URLDecoder.decode(paramsTemp[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
			}
			if(paramsTemp[0].equals("thumb_url")){
				try {
					thumb_url = URLDecoder.decode(paramsTemp[1], "UTF-8");
					// Loading is asynchronous; bitmapThumb is set only when ThumbLoadListener
					// completes, which may be after the dialog is shown.
					ImageLoader.getInstance().loadImage(thumb_url, new ThumbLoadListener(WebViewActivity.this));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(paramsTemp[0].equals("img_url")){
				try {
					img_url = URLDecoder.decode(paramsTemp[1], "UTF-8");
					// The large image is only a fallback thumbnail; see ImageLoadListener.
					ImageLoader.getInstance().loadImage(img_url, new ImageLoadListener(WebViewActivity.this));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(paramsTemp[0].equals("title")){
				try {
					subject = URLDecoder.decode(paramsTemp[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(paramsTemp[0].equals("description")){
				try {
					description = URLDecoder.decode(paramsTemp[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			}
			
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.back:
			// The bottom bar drives the WebView's own history and reload, and onPageStarted then
			// re-runs handleUrl for the page reached.
			webView.goBack();
			break;
		case R.id.reflash:
			webView.reload();
			break;
		case R.id.go:
			webView.goForward();
			break;

		case R.id.tv_main_title_right:

			showShareDialog();

			break;
		default:
			break;

		}

	}

	private void goToLogin() {
		startActivity(this, LoginActivity.class, null, 0);
	}

	private void showShareDialog() {
		// Each call builds a new dialog and stores it in the field, which the share listeners
		// dismiss.
		dialog = new Dialog(this);
		View share_view = inflater.inflate(R.layout.dialog_share_web, null);
		dialog = DialogUtil.showDialog(this, share_view, dialog, true);

		ImageButton pengyouquan = (ImageButton) share_view
				.findViewById(R.id.ib_pengyouquan);
		ImageButton weixin = (ImageButton) share_view.findViewById(R.id.ib_wx);
		ImageButton weibo = (ImageButton) share_view
				.findViewById(R.id.ib_sina);
		ImageButton copylink = (ImageButton) share_view.findViewById(R.id.ib_copy);

		((TextView)share_view.findViewById(R.id.tv_msg)).setText("复制链接");
		copylink.setBackgroundResource(R.drawable.share_copy);
		
		weixin.setOnClickListener(new WeChatShareListener2(WebViewActivity.this));
		pengyouquan.setOnClickListener(new MomentsShareListener2(
				WebViewActivity.this));
		weibo.setOnClickListener(new SinaShareListener(this));
		copylink.setOnClickListener(new CopyLinkListener2(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown.
		webView.destroy();
	}

	/** 网页内点击的链接交给handleUrl：本应用的链接打开对应页面，其余照常加载 */
	static class WebPageClient extends WebViewClient {
		final WebViewActivity activity;

		WebPageClient(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			activity.handleUrl(url);
			// Returning true only for "talrolio" links stops the WebView from loading them,
			// because handleUrl has already opened a native screen; http and other links load
			// normally.
			return url.startsWith("talrolio");
		}

		/** 后退、前进、刷新不经过shouldOverrideUrlLoading，分享按钮按所到页面重新设置 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// An http link tapped in the page passes through handleUrl twice, first in
			// shouldOverrideUrlLoading and then here.
			if (url.startsWith("http")) {
				activity.handleUrl(url);
			}
		}
	}

	/** 分享缩略图读完后留作分享图 */
	static class ThumbLoadListener extends SimpleImageLoadingListener {
		final WebViewActivity activity;

		ThumbLoadListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The thumbnail always overwrites bitmapThumb, even if the large image arrived first.
			activity.bitmapThumb = loadedImage;
		}
	}

	/** 分享大图：没有缩略图时代作分享图 */
	static class ImageLoadListener extends ThumbLoadListener {
		ImageLoadListener(WebViewActivity activity) {
			super(activity);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Fills bitmapThumb only while it is still empty, so a thumbnail that finishes later
			// still replaces it.
			if (activity.bitmapThumb == null) {
				activity.bitmapThumb = loadedImage;
			}
		}
	}

	/** 分享到微信好友 */
	static class WeChatShareListener2 implements View.OnClickListener {
		final WebViewActivity activity;

		WeChatShareListener2(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			// The WeChat friend share passes 1 as the first argument, and MomentsShareListener2
			// passes 0. That argument is the only difference between the two.
			activity.helper.shareToWx(1, activity.shareUrl, activity.subject, activity.description, activity.bitmapThumb);
		}
	}

	/** 分享到微信朋友圈 */
	static class MomentsShareListener2 extends WeChatShareListener2 {
		MomentsShareListener2(WebViewActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			activity.helper.shareToWx(0, activity.shareUrl, activity.subject, activity.description, activity.bitmapThumb);
		}
	}

	/** 分享到新浪微博：进入编辑微博页 */
	static class SinaShareListener implements View.OnClickListener {
		final WebViewActivity activity;

		SinaShareListener(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			Bundle b = new Bundle();
			// No local file is attached; the editor gets the share link and the title as its text.
			b.putString("file_path", "");
			b.putString("url", activity.shareUrl);
			b.putString("content", activity.subject);
			activity.startActivity(activity, EditWeiboActivity.class, b, 0);
		}
	}

	/** 复制分享链接 */
	static class CopyLinkListener2 implements View.OnClickListener {
		final WebViewActivity activity;

		CopyLinkListener2(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies shareUrl, which stays "" if no share params named "url" were parsed.
			clip.setPrimaryClip(ClipData.newPlainText("url", activity.shareUrl));
			ToastUtil.show(activity, "链接已复制");
		}
	}
}
