/*
 * Receives the result of a WeChat login started elsewhere. onCreate hands the incoming intent to
 * the SDK, which calls onResp. onResp turns the result into a "WXLogin" broadcast limited to this
 * app, and the activity finishes.
 */
package com.talrolio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrolio.util.ShareApi;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录结果回调：以 "WXLogin" 广播通知账号页面，data 1 成功（附 code），0 取消
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent dispatches to onReq or onResp on this activity.
		WXAPIFactory.createWXAPI(this, ShareApi.appid).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq request) {
	}

	@Override
	public void onResp(BaseResp response) {
		if (response.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// Any errCode other than OK gives "0", not only a user cancel.
			Intent intent = new Intent("WXLogin").putExtra("data", response.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
			if (response.errCode == BaseResp.ErrCode.ERR_OK) {
				intent.putExtra("code", ((SendAuth.Resp) response).code);
			}
			// Limits delivery to receivers in this app's package.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		// Finishes after any response, whether or not it was a login.
		finish();
	}
}
