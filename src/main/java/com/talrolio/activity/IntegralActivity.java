/*
 * Shows either the user's balance (type 0) or credit (any other type) from the locally stored user
 * info, with a matching icon sized to a quarter of the screen width. The help link opens a web
 * page with the rule URL from the app config and a record link opens MyCreditUseActivity with the
 * same type. Help and record act only for types 0 and 1. The bottom bar, which opens
 * MyCreditActivity, is hidden in balance mode.
 */
package com.talrolio.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;

/**
 * 积分余额页面
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout parentLayout, bottomLayout;
	private Titlebar titlebar;
	private TextView amountView, helpView, typeView, recordView;
	private int type;// 0: 余额；1：积分

	@Override
	protected int setLayout() {
		return R.layout.activity_integral;
	}

	@Override
	protected void findView() {
		typeView = this.getViewById(R.id.tv_type);
		amountView = this.getViewById(R.id.tv_amount);
		helpView = this.getViewById(R.id.tv_help);
		recordView = this.getViewById(R.id.tv_record);

		titlebar = this.getViewById(R.id.titlebar);
		bottomLayout = this.getViewById(R.id.relative_bottom);
		parentLayout = this.getViewById(R.id.relative_parent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Defaults to 0, so an intent without "type" shows the balance.
		type = this.getIntent().getIntExtra("type", 0);
		if (type == 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.mywallet_balance);
			// The icon is square with a side of a quarter of the screen width, e.g. 270 by 270
			// pixels on a screen 1080 pixels wide.
			drawable.setBounds(0, 0, AppUtils.getScreenWidth(this) / 4,
					AppUtils.getScreenWidth(this) / 4);
			typeView.setCompoundDrawables(null, drawable, null, null);
			typeView.setText("星跃余额");
			// The balance is passed through PriceFormatter with a "¥ " prefix, while the credit
			// below is shown as a plain number.
			amountView.setText("¥ " + PriceFormatter.formatPrice(AppUtils.getUserInfo(this).getUser_money()));
			bottomLayout.setVisibility(View.GONE);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.mywallet_credit);
			drawable.setBounds(0, 0, AppUtils.getScreenWidth(this) / 4,
					AppUtils.getScreenWidth(this) / 4);
			typeView.setCompoundDrawables(null, (drawable), null, null);
			typeView.setText("积分");
			amountView.setText("" + AppUtils.getUserInfo(this).getCredit());
			titlebar.setTitle("积分");
		}
		titlebar.tv_main_title_left.setOnClickListener(this);
		titlebar.tv_main_title_right.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		helpView.setOnClickListener(this);
		recordView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right:
			DialogUtil.showCallDialog(IntegralActivity.this,
					IntegralActivity.this.getString(R.string.kefu_time),
					getString(R.string.kefu_phone_str));
			break;
		case R.id.tv_help:
			if (type == 0) {
				Bundle balBundle = new Bundle();
				// With no app config the web page is opened with an empty URL rather than skipped.
				if (AppUtils.getAppConfig(this) != null) {
					balBundle.putString("url", AppUtils.getAppConfig(this)
						.getUser_money_rule_url());
				} else {
					balBundle.putString("url","");
				}
				balBundle.putString("title", "余额说明");
				this.startActivity(IntegralActivity.this,
					WebViewActivity.class, balBundle, 0);
			} else if (type == 1) {
				Bundle balBundle = new Bundle();
				if (AppUtils.getAppConfig(this) != null) {
					balBundle.putString("url", AppUtils.getAppConfig(this)
						.getCredit_rule_url());
				} else {
					balBundle.putString("url","");
				}
				balBundle.putString("title", "积分说明");
				this.startActivity(IntegralActivity.this,
					WebViewActivity.class, balBundle, 0);
			}
			break;
		case R.id.tv_record:
			Bundle bundle = new Bundle();
			// The type is passed on so the record page lists balance or credit entries to match
			// this page.
			if(type == 0){
				bundle.putInt("type", 0);
				this.startActivity(IntegralActivity.this,
						MyCreditUseActivity.class, bundle, 0);			
			}else if(type == 1){
				bundle.putInt("type", 1);
				this.startActivity(IntegralActivity.this,
						MyCreditUseActivity.class, bundle, 0);		
			}
			break;
		case R.id.relative_bottom:
			this.startActivity(IntegralActivity.this,
					MyCreditActivity.class, null,
					Constant.RequestCode.Code_10006);
			break;
		default:
			break;
		}
	}
}
