// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): a WeChat whose user cancels every sign-in,
// share and payment. A PayReq and a SendAuth.Req are answered as WeChat does, by starting the app's
// wxapi.WXPayEntryActivity or wxapi.WXEntryActivity with the cancelled answer, which handleIntent hands over; a share
// gets no answer, so none completes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return Build.PAY_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(BaseReq request) {
				if (registeredAppId != null && (request instanceof PayReq || request instanceof SendAuth.Req)) {
					boolean pay = request instanceof PayReq;
					context.startActivity(new Intent().setClassName(context, context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_command_type", pay ? ConstantsAPI.COMMAND_PAY_BY_WX : ConstantsAPI.COMMAND_SENDAUTH)
							.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL));
				}
				return registeredAppId != null;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				BaseResp response = intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Resp() : new PayResp();
				response.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(response);
				return true;
			}
		};
	}
}
