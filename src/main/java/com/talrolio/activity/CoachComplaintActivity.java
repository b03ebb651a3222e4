/*
 * Lets the user file a complaint about a coach. The order id, coach id and coach name arrive as
 * intent extras, and the name is displayed. The right title-bar button checks that the content is
 * non-empty, then posts add_coach_complain with the current user id. On success it shows a toast,
 * returns RESULT_OK and finishes. On error or exception it toasts the server message.
 */
package com.talrolio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;

import base.BaseResponse;
import network.RequestParams;
import common.StringUtils;
import common.ToastUtil;

public class CoachComplaintActivity extends BaseActivity implements View.OnClickListener {

	private String orderId;
	private String coachId;
	private String coachName;

	private String complainTaskId;

	private Titlebar titlebar;
	private TextView nameText;
	private EditText contentEdit;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_complaint;
	}

	@Override
	protected void findView() {
		titlebar = getViewById(R.id.titlebar_coach_complaint);
		// Both title-bar sides go to onClick, which dispatches on tv_main_title_right and
		// tv_main_title_left.
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		nameText = getViewById(R.id.tv_coach_complaint_name);
		contentEdit = getViewById(R.id.et_coach_complaint_content);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		orderId = getIntent().getStringExtra("order_id");
		coachId = getIntent().getStringExtra("coach_id");
		coachName = getIntent().getStringExtra("coach_name");

		// Relies on nameText having been found in findView.
		nameText.setText(coachName);
	}

	private void submitComplaint() {

		RequestParams params = new RequestParams();
		params.put("action", "add_coach_complain");
		params.put("user_id", AppUtils.getUserId(this));
		params.put("coach_id", coachId);
		params.put("content", contentEdit.getText().toString());
		params.put("order_id", orderId);
		params.setUrl(ApiConfig.API_URL);

		// Only the generic BaseResponse is needed, because success carries no payload and failure
		// only uses its message.
		complainTaskId = requestDate(params, BaseResponse.class);
	}

	@Override
	public void requestError(String taskId, String error, BaseResponse baseResponse) {
		super.requestError(taskId, error, baseResponse);
		if (taskId.equals(complainTaskId)) {
			ToastUtil.show(this, baseResponse.getMsg());
		}
	}

	@Override
	public void requestException(String taskId, String error, BaseResponse baseResponse) {
		super.requestException(taskId, error, baseResponse);
		if (taskId.equals(complainTaskId)) {
			ToastUtil.show(this, baseResponse.getMsg());
		}
	}

	@Override
	public void requestSuccese(String taskId, BaseResponse baseResponse) {
		super.requestSuccese(taskId, baseResponse);

		if (taskId.equals(complainTaskId)) {
			ToastUtil.show(this, "投诉提交成功，我们将尽快处理");
			// RESULT_OK tells the calling screen that the complaint was accepted.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_right:
			// Empty content never reaches submitComplaint, so no request is sent.
			if (StringUtils.isEmpty(contentEdit.getText())) {
				ToastUtil.show(this, "请先填写投诉内容");
			} else {
				submitComplaint();
			}
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		}

	}

}
