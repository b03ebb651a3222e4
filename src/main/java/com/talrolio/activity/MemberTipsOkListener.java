/*
 * Dismisses whichever dialog the host held when this listener was built; a dialog assigned to that
 * field later is not seen.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 会员卡说明弹窗的“知道了”：关闭弹窗（两处宿主的弹窗字段名不同）
 */
class MemberTipsOkListener implements View.OnClickListener {
	private final Dialog dialog;

	MemberTipsOkListener(ForgetPayPasswordActivity activity) {
		dialog = activity.tipsDialog;
	}

	MemberTipsOkListener(MemberVerifyActivity activity) {
		dialog = activity.memberTipsDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
