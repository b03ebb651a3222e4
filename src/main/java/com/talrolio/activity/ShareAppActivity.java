/*
 * Offers four share targets for the app. findView reads the share text and builds the share
 * helper, initData registers this activity as the click listener, and onClick picks the target by
 * the id of the clicked view.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.talrolio.R;
import com.talrolio.util.ActivityHelper;
import com.welsanor.widget.Titlebar;

//分享app
public class ShareAppActivity extends BaseActivity implements OnClickListener {
	private ImageButton sinaButton;
	private ImageButton wxButton;
	private ImageButton messageButton;
	private ImageButton pengyouquanButton;
	Titlebar titlebar;
	ActivityHelper shareHelper;
	String shareText="";
	@Override
	protected int setLayout() {
		return R.layout.activity_share_app;
	}

	@Override
	protected void findView() {
		// Read here and used later by both the SMS branch and the Weibo branch of onClick.
		shareText = getResources().getString(R.string.share_text1);
		titlebar=(Titlebar) getViewById(R.id.titlebar);
		sinaButton = (ImageButton) getViewById(R.id.img_sina);
		messageButton = (ImageButton) getViewById(R.id.img_message);
		pengyouquanButton = (ImageButton) getViewById(R.id.img_pengyouquan);
		wxButton = (ImageButton) getViewById(R.id.img_wx);
		shareHelper=new ActivityHelper(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		wxButton.setOnClickListener(this);
		pengyouquanButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		titlebar.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.img_wx:
			// The WeChat button passes 1 and the moments button passes 0 as the first argument;
			// both send the same URL, title and content strings.
			shareHelper.shareToWx(1,getString(R.string.share_url),
					getString(R.string.share_wx_title),getString(R.string.share_wx_conteent), null);
			break;
		case R.id.img_pengyouquan:
			shareHelper.shareToWx(0, getString(R.string.share_url),
					getString(R.string.share_wx_title), getString(R.string.share_wx_conteent), null);
			break;
		case R.id.img_message:
			// An "smsto:" URI with no number leaves the recipient for the user to choose, while
			// "sms_body" pre-fills the message with shareText.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", shareText);
			startActivity(intent);
			break;
		case R.id.img_sina:
			// The Weibo editor gets shareText as its content, with empty file_path and url values.
			Bundle b=new Bundle();
			b.putString("file_path", "");
			b.putString("url", "");
			b.putString("content", shareText);
			startActivity(this, EditWeiboActivity.class, b, 0);
			break;
		default:
			break;
		}
	}
}
