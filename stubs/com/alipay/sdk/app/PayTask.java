// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): the user cancels, so pay answers resultStatus 6001 and
// nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
