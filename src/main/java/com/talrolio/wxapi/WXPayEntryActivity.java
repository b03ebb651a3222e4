/*
 * Receives the result of a WeChat payment. The SDK is given the launching intent and calls onResp,
 * which sends a "WXPay" broadcast with a result code and then closes the activity.
 */
package com.talrolio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrolio.util.ShareApi;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：以 "WXPay" 广播通知支付页面，data 1 成功，2 取消，3 失败
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, ShareApi.appid).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq request) {
	}

	@Override
	public void onResp(BaseResp response) {
		if (response.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// OK maps to "1" and a user cancel to "2"; every other errCode, including unknown
			// ones, maps to "3".
			String data = response.errCode == BaseResp.ErrCode.ERR_OK ? "1"
					: response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "2" : "3";
			sendBroadcast(new Intent("WXPay").putExtra("data", data));
		}
		// Finishes after any response, including ones that are not payment results.
		finish();
	}
}
