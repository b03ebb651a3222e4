/*
 * The About screen shows the app version and turns taps on its list items into actions: opening a
 * share dialog, replaying the splash screen, or opening the configured company URL in a web view.
 * initData attaches listeners to views that findView has already looked up, and onClick routes
 * each tap by view id. showShareDialog builds the dialog and gives each of its buttons a static
 * listener that holds this activity. Each listener first dismisses the dialog stored in the
 * activity's dialog field, then shares, opens the post editor, or copies the link.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.GeneralListItem;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;
import common.ToastUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	Titlebar		titlebar;
	GeneralListItem	shareItem;
	GeneralListItem	supportItem;
	GeneralListItem	welcomeItem;
	GeneralListItem	companyItem;
	TextView		versionText;

	/**
	 * Replaced by each call to showShareDialog, so the share listeners always dismiss the most
	 * recently shown dialog.
	 */
	Dialog dialog = null;
	LayoutInflater inflater;
	Bitmap sicon = null;


	/**
	 * Created in findView and used only by WeChatShareListener to send the share.
	 */
	ActivityHelper shareHelper;

	@Override
	protected int setLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		shareItem = (GeneralListItem) getViewById(R.id.item_share);
		supportItem = (GeneralListItem) getViewById(R.id.item_support);
		welcomeItem = (GeneralListItem) getViewById(R.id.item_welcome);
		companyItem = (GeneralListItem) getViewById(R.id.item_company);

		// Filled in initData by formatting the version string into the about_version template.
		versionText = (TextView) getViewById(R.id.tv1);

		inflater = getLayoutInflater();


		shareHelper = new ActivityHelper(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The title bar's left button reaches onClick, where the tv_main_title_left case finishes
		// the activity.
		titlebar.setLeftClickListener(this);
		shareItem.setOnClickListener(this);
		supportItem.setOnClickListener(this);
		welcomeItem.setOnClickListener(this);
		companyItem.setOnClickListener(this);

		versionText.setText(getString(R.string.about_version, getString(R.string.version)));
	}

	@Override
	public void onClick(View v) {
		// Ids with no case of their own fall to default and do nothing.
		switch (v.getId()) {
		case R.id.item_share:
			showShareDialog();
			break;
		case R.id.item_welcome: {
			Bundle b = new Bundle();
			// Empty code and value plus isWelcome false open SplashActivity for viewing from this
			// page.
			b.putString("code", "");
			b.putString("value", "");
			b.putBoolean("isWelcome", false);
			startActivity(this, SplashActivity.class, b, 0);
		}
			break;
		case R.id.item_company: {
			String url = AppUtils.getAppConfig(AboutActivity.this).getGroup_buy_url();
			// A missing group-buy URL becomes an empty string, so WebViewActivity always gets a
			// non-null url extra.
			url=url==null?"":url;
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("title", getString(R.string.company_buy));
			startActivity(this, WebViewActivity.class, b, 0);
		}
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showShareDialog() {
		// The dialog that DialogUtil.showDialog returns is the one stored, and that is the one the
		// listeners later dismiss.
		dialog = new Dialog(this);
		// Inflated with no parent; the dialog hosts the resulting view.
		View layout = inflater.inflate(R.layout.dialog_share_web, null);
		dialog = DialogUtil.showDialog(this, layout, dialog, true);

		ImageButton pengyouquan = (ImageButton) layout.findViewById(R.id.ib_pengyouquan);
		ImageButton wx = (ImageButton) layout.findViewById(R.id.ib_wx);
		ImageButton sina = (ImageButton) layout.findViewById(R.id.ib_sina);
		ImageButton copy = (ImageButton) layout.findViewById(R.id.ib_copy);
		// The first two buttons share one listener class and differ only in scene, with 1 for
		// friends and 0 for moments.
		wx.setOnClickListener(new WeChatShareListener(this));
		pengyouquan.setOnClickListener(new MomentsShareListener(this));
		sina.setOnClickListener(new WeiboShareListener(this));
		copy.setOnClickListener(new CopyLinkListener(this));
	}


	/** 分享到微信好友（scene 1），朋友圈为 scene 0 */
	static class WeChatShareListener implements View.OnClickListener {
		private final AboutActivity activity;
		private final int scene;

		WeChatShareListener(AboutActivity activity) {
			// A listener built without a scene shares with scene 1.
			this(activity, 1);
		}

		WeChatShareListener(AboutActivity activity, int scene) {
			this.activity = activity;
			this.scene = scene;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before sharing starts, so it is not left open behind the
			// share screen.
			activity.dialog.dismiss();
			activity.shareHelper.shareToWx(scene, activity.getString(R.string.share_url),
					activity.getString(R.string.share_wx_title), activity.getString(R.string.share_wx_conteent), activity.sicon);
		}
	}

	/** 分享到微信朋友圈 */
	static class MomentsShareListener extends WeChatShareListener {
		/**
		 * Only the scene changes; the link, title, text and icon are the same as the friend share.
		 */
		MomentsShareListener(AboutActivity activity) {
			super(activity, 0);
		}
	}

	/** 分享到微博：进入编辑微博页 */
	static class WeiboShareListener implements View.OnClickListener {
		private final AboutActivity activity;

		WeiboShareListener(AboutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			Bundle b = new Bundle();
			// No image path is passed, only the share link and the share_text1 text.
			b.putString("file_path", "");
			b.putString("url", activity.getString(R.string.share_url));
			b.putString("content", activity.getString(R.string.share_text1));
			activity.startActivity(activity, EditWeiboActivity.class, b, 0);
		}
	}

	/** 复制下载链接 */
	static class CopyLinkListener implements View.OnClickListener {
		private final AboutActivity activity;

		CopyLinkListener(AboutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// The share link goes onto the clipboard as a plain-text clip labelled url, and a
			// toast confirms the copy.
			clip.setPrimaryClip(ClipData.newPlainText("url", activity.getString(R.string.share_url)));
			ToastUtil.show(activity, "链接已复制");
		}
	}
}
