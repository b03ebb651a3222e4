// Stand-in for the UnionPay plug-in's UPPayAssistEx (com.unionpay): opens the payment activity, whose result comes back
// to the calling activity's onActivityResult with the "pay_result" extra.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvide, String tn,
			String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode), 10);
	}
}
