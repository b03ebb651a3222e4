/*
 * Shows a chosen venue and time slot with an estimated price, and collects a surname, salutation
 * and mobile number to submit a phone booking. findView reads the intent extras "dateBean",
 * "businessBean" and "category_id", and initData fills the labels from them. A commit click
 * validates the form, submitOrder copies the inputs into fields, and OrderSubmitTask sends them
 * through MyssxfApi on a background thread, leaving the response in orderResult for taskListener.
 * A 200 code shows success and closes the screen; a 400 code shows the server's message.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import base.BaseResponse;
import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessDetail;
import com.talrolio.data.DateBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppRunningUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import common.ToastUtil;

public class SelectOrderByCallActivity extends BaseActivity implements
		View.OnClickListener {

	Button commitButton; // 提交按钮
	TextView nameText; // 场馆名称
	TextView addressText; // 地址
	TextView dateText; // 时间
	TextView priceText; // 预计价格
	Titlebar titlebar;
	EditText phoneEdit; // 手机

	private RadioGroup mailRadioGroup;
	RadioButton radioMale;
	RadioButton radioOther;
	EditText nameEdit;
	DateBean dateBean;
	BusinessDetail businessDetail;
	BaseResponse orderResult;
	OrderSubmitTask orderTask;

	String phone = "";
	String contactName = "";
	String startTime = "";
	String stopDateTime = "";
	String businessId = "";
	String categoryId = "";
	/**
	 * Appended to the surname; it starts with this value and then follows the radio group's
	 * selection.
	 */
	String salutation = "先生";

	@Override
	protected int setLayout() {
		return R.layout.activity_select_order_by_call;
	}

	@Override
	protected void findView() {
		dateBean = (DateBean) getIntent().getSerializableExtra("dateBean");
		businessDetail = (BusinessDetail) getIntent().getSerializableExtra(
				"businessBean");
		categoryId = getIntent().getStringExtra("category_id");
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		commitButton = (Button) getViewById(R.id.btn_callorder_commit);
		addressText = (TextView) getViewById(R.id.tv_callorder_business_address);
		nameText = (TextView) getViewById(R.id.tv_callorder_business_name);
		dateText = (TextView) getViewById(R.id.tv_callorder_date);
		priceText = (TextView) getViewById(R.id.tv_callorder_business_money);
		phoneEdit = (EditText) getViewById(R.id.et_callorder_business_userphone);
		nameEdit = (EditText) getViewById(R.id.et_callorder_business_username);
		mailRadioGroup = (RadioGroup) getViewById(R.id.mail_radiogroup);
		radioMale = (RadioButton) getViewById(R.id.m_btn);
		radioOther = (RadioButton) getViewById(R.id.l_btn);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// initData dereferences both serialized extras, so both must be present in the intent.
		addressText.setText(businessDetail.getAddress());
		nameText.setText(businessDetail.getName());
		dateText.setText(dateBean.getStartTime() + "-" + dateBean.getStopTime());
		final float price = dateBean.getPrice();
		// The estimate is unit price × duration: price 50 and duration 2 give
		// PriceFormatter.format(100) + "元". A zero or negative duration shows "暂无报价" instead.
		if (dateBean.getDuration() > 0) {
			priceText.setText((PriceFormatter.format(price
					* dateBean.getDuration()))
					+ "元");
		} else {
			priceText.setText("暂无报价");
		}
		commitButton.setOnClickListener(this);
		mailRadioGroup.setOnCheckedChangeListener(checkedListener);
		titlebar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The salutation is the checked button's label text, so the label in the layout is
			// what gets sent.
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			salutation = rb.getText().toString();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_callorder_commit:
			String name = nameEdit.getText().toString().trim();
			// The phone number is validated untrimmed; submitOrder trims it before sending.
			String telPhone = phoneEdit.getText().toString();
			// The surname check uses trimmed text, so whitespace alone is rejected.
			if (name.length() <= 0) {
				ToastUtil.show(this, "请填写姓氏");
			} else if (!AppRunningUtils.isValidPhone(telPhone)) {
				ToastUtil.show(this, "请填写正确的手机号");
			} else {
				submitOrder();
			}
			break;
		}
	}

	public void submitOrder() {
		phone = phoneEdit.getText().toString().trim();
		// The contact name is the trimmed surname followed directly by the salutation, with no
		// space between them.
		contactName = nameEdit.getText().toString().trim() + salutation;
		startTime = dateBean.getStartTime().trim();
		// The stop time holds only a clock time, so the date part of the start time is placed
		// before it: start "D T1" and stop "T2" become stop "D T2". Only the text before the first
		// space is used.
		String[] date = dateBean.getStartTime().split(" ");
		stopDateTime = date[0] + " " + dateBean.getStopTime().trim();
		businessId = businessDetail.getBusiness_id();
		// The fields are set before execute because the background task reads them instead of
		// taking parameters.
		orderTask = new OrderSubmitTask();
		orderTask.setListener(taskListener);
		orderTask.execute();
	}

	private TaskListener taskListener = new TaskListener() {
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// On FAILED, the server's message is shown if a response exists; otherwise a generic
			// failure toast is shown.
			if (result == TaskResult.FAILED) {
				if (orderResult == null) {
					ToastUtil.show(SelectOrderByCallActivity.this, "提交失败");
					return;
				}
				ToastUtil.show(SelectOrderByCallActivity.this,
						orderResult.getMsg());
				return;
			}
			// Codes other than 200 and 400 leave the screen open with no message.
			if (orderResult.getCode() == 400) {
				ToastUtil.show(SelectOrderByCallActivity.this,
						orderResult.getMsg());
			} else if (orderResult.getCode() == 200) {
				ToastUtil.show(SelectOrderByCallActivity.this, "提交成功");
				SelectOrderByCallActivity.this.finish();
			}

		}
	};

	class OrderSubmitTask extends BaseTask {
		private OrderSubmitTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(SelectOrderByCallActivity.this);
			// The response is stored in the activity field for taskListener to read after the task
			// completes.
			orderResult = api.addCallBooking(phone, contactName, startTime,
					stopDateTime, businessId, categoryId);
			return TaskResult.OK;
		}
	}

}
