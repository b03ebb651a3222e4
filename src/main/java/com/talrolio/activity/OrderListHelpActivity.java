/*
 * Shows the order-list help screen: a help text whose tail is drawn in an accent colour, and a
 * zoomable WebView that loads the help URL from the app config. Tapping the text opens a phone
 * dialog built from string resources, and the title bar's back button closes the screen.
 */
package com.talrolio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.ConfigBean;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;

public class OrderListHelpActivity extends BaseActivity implements View.OnClickListener{

	Titlebar titlebar;
	private TextView helpText;
	private String customerPhone = "";
	private String helpUrl="";
	WebView webView;
	@Override
	protected int setLayout() {
		return R.layout.activity_order_list_help;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		helpText = (TextView) getViewById(R.id.text);
		webView=(WebView) getViewById(R.id.webview);
	}

	@Override
	protected void initData(Bundle bundle) {
		String text=getResources().getString(R.string.help_text2);
		SpannableString msp=new SpannableString(text);
        // Colours the help string from index 9 to its end, so the resource text must be at least 9
        // characters long or setSpan throws.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#f28f4c")),9, text.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpText.setText(msp);
		helpText.setOnClickListener(this);
		// Both values come from the stored config. When it is absent, helpUrl keeps its initial
		// value and the page loads that.
		if (AppUtils.getConfig(this) != null) {
			ConfigBean config = AppUtils.getConfig(this);
			customerPhone = config.getCustomer_phone();
			helpUrl=config.getHelp_url();
		} else {
			customerPhone = "0000-000-000";
		}
		// Zoom is enabled before loadUrl, so the settings apply to the first page shown.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(helpUrl);
		titlebar.setLeftClickListener(new HelpBackClickListener(this));
	}

	@Override
	public void onClick(View v) {
		// Only the help text is registered with this listener, so any other view reaching here is
		// ignored.
		if (v == helpText) {
			DialogUtil.showPhoneDialog(this,getString(R.string.kefu_time),getString(R.string.kefu_phone_str));
		}
	}

	/** 标题栏返回：关闭页面 */
	static class HelpBackClickListener implements View.OnClickListener {
		private final OrderListHelpActivity activity;

		HelpBackClickListener(OrderListHelpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

}
