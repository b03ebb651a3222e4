package com.talrolio.activity;

import android.app.Dialog;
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

import ui.DialogUtil;

/**
 * About screen: version text, sharing, welcome replay and group-buy page.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	Titlebar		titlebar;
	GeneralListItem	shareItem;
	GeneralListItem	supportItem;
	GeneralListItem	welcomeItem;
	GeneralListItem	companyItem;
	TextView		versionText;

	Dialog dialog = null;
	LayoutInflater inflater;
	Bitmap sicon = null;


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

		versionText = (TextView) getViewById(R.id.tv1);

		inflater = getLayoutInflater();


		shareHelper = new ActivityHelper(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setLeftClickListener(this);
		shareItem.setOnClickListener(this);
		supportItem.setOnClickListener(this);
		welcomeItem.setOnClickListener(this);
		companyItem.setOnClickListener(this);

		versionText.setText(getString(R.string.about_version, getString(R.string.version)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_share:
			showShareDialog();
			break;
		case R.id.item_welcome: {
			Bundle b = new Bundle();
			b.putString("code", "");
			b.putString("value", "");
			// Replays the splash screen from About with empty code and value, flagged as not the
			// welcome launch.
			b.putBoolean("isWelcome", false);
			startActivity(this, SplashActivity.class, b, 0);
		}
			break;
		case R.id.item_company: {
			String url = AppUtils.getAppConfig(AboutActivity.this).getGroup_buy_url();
			// A missing group-buy URL becomes an empty string so WebViewActivity always receives a
			// non-null "url" extra.
			url=url==null?"":url;
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("title", getString(R.string.company_buy));
			startActivity(this, WebViewActivity.class, b, 0);
		}
			break;
		// The title bar's left click, registered in initData, arrives with this id and closes the
		// screen.
		case R.id.tv_main_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showShareDialog() {
		dialog = new Dialog(this);
		View layout = inflater.inflate(R.layout.dialog_share_web, null);
		// The field keeps the dialog returned by DialogUtil, replacing the one created above on
		// every share tap.
		dialog = DialogUtil.showDialog(this, layout, dialog, true);

		// The share buttons live in the inflated layout, so they are looked up there rather than
		// in the activity.
		ImageButton pengyouquan = (ImageButton) layout.findViewById(R.id.ib_pengyouquan);
		ImageButton wx = (ImageButton) layout.findViewById(R.id.ib_wx);
		ImageButton sina = (ImageButton) layout.findViewById(R.id.ib_sina);
		ImageButton copy = (ImageButton) layout.findViewById(R.id.ib_copy);
		wx.setOnClickListener(new WeChatShareListener(this));
		pengyouquan.setOnClickListener(new MomentsShareListener(this));
		sina.setOnClickListener(new WeiboShareListener(this));
		copy.setOnClickListener(new CopyLinkListener(this));
	}


}
