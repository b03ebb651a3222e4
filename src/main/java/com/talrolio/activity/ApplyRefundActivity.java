/*
 * Shows one of two screens for an order refund, chosen by the "code" extra. With 0 it builds a
 * form of selectable reasons and refund ways from the CheckOrderRefundData passed in; with any
 * other value it shows an already applied refund from ApplyRefundData. Committing the form runs
 * SubmitRefundTask in the background. If the selected way needs a pay password and none is stored,
 * a PasswordDialog first lets the user set one through SetPayPasswordTask. Both tasks store their
 * reply in a field and report to taskCallback, which picks the reply to read by which field is
 * set. On success the activity reopens itself in the applied mode with the returned data and
 * finishes.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ApplyRefundData;
import com.talrolio.data.ApplyRefundResponse;
import com.talrolio.data.CheckOrderRefundData;
import com.talrolio.data.CheckOrderRefundDataRefundCause;
import com.talrolio.data.CheckOrderRefundDataRefundWay;
import com.talrolio.data.GetStaticData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.PasswordListener;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import common.DialogUtil;
import base.BaseResponse;

public class ApplyRefundActivity extends BaseActivity implements
		OnClickListener {
	ReboundScrollView scrollView;
	RelativeLayout refundedLayout;
	Titlebar titlebar;
	TextView phoneText;
	EditText reasonEdit;
	TextView moneyText;
	LinearLayout reasonLayout;
	LinearLayout wayLayout;
	Button commitButton;
	/**
	 * Id of the selected refund way. It is set to the first way's id when the way rows are built
	 * and updated by WayCheckListener, so it stays empty only when no ways were supplied.
	 */
	String wayId = "";
	/**
	 * Comma-separated zero-based positions of the checked reason rows, with a trailing comma,
	 * rebuilt by submitRefund. For example, checking the first and third rows gives "0,2,".
	 */
	String reasonIds = "";
	String remarkContent = "";
	/**
	 * Order id from the "id" extra, or -1 when the extra is missing; it is sent as text with the
	 * refund request.
	 */
	int orderId = -1;
	/**
	 * Replies written by the background tasks and read in taskCallback. payPasswordStatus is
	 * cleared before each refund submit and after a successful password set, so an old password
	 * reply never takes the place of a refund reply.
	 */
	ApplyRefundResponse applyRefundResponse;
	BaseResponse payPasswordStatus;
	/**
	 * Parallel lists indexed by reason row position: the check icon of each row, and that row's
	 * state held as the string "true" or "false".
	 */
	List<ImageView> reasonCheckIcons = new ArrayList<ImageView>();
	List<String> reasonChecked = new ArrayList<String>();
	/**
	 * Check icons of the way rows, indexed like checkOrderData's refund ways; WayCheckListener
	 * keeps exactly one of them showing the pressed image.
	 */
	List<ImageView> wayCheckIcons = new ArrayList<ImageView>();
	CheckOrderRefundData checkOrderData;// 退款原因和方式
	String refundRuleUrl = "";
	// 退款后
	TextView tipsText;
	TextView amountText;
	TextView wayText;
	TextView statusText;
	TextView status2Text;
	private TextView phone2Text;

	/**
	 * Taken from the "code" extra: 0 shows the form, and any other value shows the applied-refund
	 * panel.
	 */
	int requestCode = 0;
	int resultCode = 0;
	ApplyRefundData applyRefundData;
	GetStaticData staticData;
	String responseCode;
	String responseMessage;

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected int setLayout() {

		return R.layout.activity_apply_refund;
	}

	@Override
	protected void findView() {
		// Views of both modes are bound here. The phone text in each mode goes to the same onClick
		// branch, which opens the call dialog.
		scrollView = getViewById(R.id.sv_re);
		reasonEdit = getViewById(R.id.et_content);
		titlebar = getViewById(R.id.titlebar);
		phoneText = getViewById(R.id.tv_phone);
		moneyText = getViewById(R.id.tv_money);
		wayLayout = getViewById(R.id.llt_way);
		reasonLayout = getViewById(R.id.llt_reason);
		commitButton = getViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		titlebar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refundedLayout = getViewById(R.id.rlt_refunded);
		tipsText =getViewById(R.id.tv_tips);
		amountText = getViewById(R.id.tv_amount);
		wayText = getViewById(R.id.tv_way);
		statusText = getViewById(R.id.tv_status);
		status2Text = getViewById(R.id.tv_status2);
		phone2Text=getViewById(R.id.tv_phone2);
		phone2Text.setOnClickListener(this);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		// Static data may be null, in which case the rule URL stays empty.
		staticData = AppUtils.getStaticData(this);

		if (staticData != null) {
			refundRuleUrl = staticData.getRefund_rule_url();
		}

		orderId = getIntent().getIntExtra("id", -1);
		requestCode = getIntent().getIntExtra("code", 0);

		if (requestCode == 0) {
			refundedLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);

			checkOrderData = (CheckOrderRefundData) getIntent()
					.getSerializableExtra("data");
			if (checkOrderData != null) {
				moneyText.setText(PriceFormatter.formatAmount(checkOrderData
						.getRefund_amount()) + "元");

				// One row per cause. Passing i keeps each row's index aligned with its slot in
				// reasonCheckIcons and reasonChecked.
				for (int i = 0; i < checkOrderData.getRefund_cause().size(); i++) {
					reasonLayout
							.addView(createReasonItem(
									checkOrderData.getRefund_cause().get(i), i));
				}

				// Building these rows also selects the first way, through the index 0 branch of
				// createWayItem.
				for (int i = 0; i < checkOrderData.getRefund_way().size(); i++) {

					wayLayout
							.addView(createWayItem(checkOrderData
									.getRefund_way().get(i), i));

				}
			}

		} else {
			refundedLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			applyRefundData = (ApplyRefundData) getIntent()
					.getSerializableExtra("data");
			if (applyRefundData != null) {
				amountText.setText(PriceFormatter.formatAmount(applyRefundData
						.getRefund_amount()) + "元");
				wayText.setText(applyRefundData.getRefund_way());
				// Status 1 shows statusText and the tips; status 2 shows status2Text only. Any
				// other status leaves the layout's default visibility.
				if (applyRefundData.getStatus() == 1) {
					status2Text.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					tipsText.setVisibility(View.VISIBLE);
				} else if (applyRefundData.getStatus() == 2) {
					status2Text.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					tipsText.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Inflates one unchecked reason row, appends its icon, stores "false" at the row's index and
	 * binds a toggle listener to that index. Rows must be created in order 0, 1, 2…, because
	 * List.add(index, …) throws for an index past the current size.
	 */
	private RelativeLayout createReasonItem(
			CheckOrderRefundDataRefundCause obj, int index) {

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_refund_reason, null);
		TextView textView = (TextView) layout.findViewById(R.id.tv_name);
		ImageView icon = (ImageView) layout
				.findViewById(R.id.iv_checkbox_common_pay);
		reasonCheckIcons.add(icon);
		reasonChecked.add(index, "false");
		textView.setText(obj.getTitle());

		layout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);

		// Vertical padding of 10dp, converted to pixels for the screen density.
		layout.setPadding(0, PriceFormatter.dip2px(this, 10),
				0, PriceFormatter.dip2px(this, 10));

		layout.setOnClickListener(new ReasonToggleListener(index));

		layout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);

		return layout;
	}

	/**
	 * Inflates one way row showing its title and description. Row 0 starts pressed and copies the
	 * first way's id and pay-password flag; every other row starts unpressed. needPayPassword
	 * therefore becomes true here only when the first way's flag is "1".
	 */
	private RelativeLayout createWayItem(CheckOrderRefundDataRefundWay obj,
			int index) {

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_refund_way, null);
		TextView wayText = (TextView) layout.findViewById(R.id.tv_way);
		TextView contentText = (TextView) layout.findViewById(R.id.tv_content);

		ImageView icon = (ImageView) layout.findViewById(R.id.checkBox);

		if (index == 0) {
			icon.setImageResource(R.drawable.rbn_circle_pressed);
			wayId = checkOrderData.getRefund_way().get(0).getId();
			if (checkOrderData.getRefund_way().get(0).getIs_paypassword()
					.equals("1")) {
				needPayPassword = true;

			}
		} else {
			icon.setImageResource(R.drawable.rbn_circle_normal);
		}
		wayCheckIcons.add(icon);
		wayText.setText(obj.getTitle());
		contentText.setText(obj.getDescription());

		layout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);

		layout.setPadding(0, PriceFormatter.dip2px(this, 10),
				0, PriceFormatter.dip2px(this, 10));
		layout.setOnClickListener(new WayCheckListener(index));

		return layout;
	}

	@Override
	public void onClick(View v) {

		// Both phone texts open the call dialog. Commit asks for a new pay password only when the
		// selected way needs one and none is stored; otherwise it submits directly. After a
		// password is set, the user must tap commit again to submit.
		switch (v.getId()) {
		case R.id.tv_phone:
		case R.id.tv_phone2:
			DialogUtil.showCallDialog(this, getString(R.string.kefu_time),
					getString(R.string.kefu_phone_str));
			break;
		case R.id.btn_commit:
			if (needPayPassword) {
				if (!AppUtils.hasPayPassword(this)) {
					showPayPasswordDialog();
				}else{
					submitRefund();
				}

			}else{
				submitRefund();
			}

			break;

		}

	}
	/**
	 * needPayPassword follows the selected way, and passwordInputCount limits how many failures
	 * clear the dialog input. payPassword first holds the entered password, then its encoded form
	 * once setPassword runs.
	 */
	PasswordDialog passwordDialog;
	boolean needPayPassword = false;
	int passwordInputCount = 0;
	String payPassword = "";

	/**
	 * Resets the failure count and opens the dialog. Each entry starts a SetPayPasswordTask that
	 * reports to taskCallback; cancelling does nothing here.
	 */
	private void showPayPasswordDialog() {
		passwordInputCount = 0;

		passwordDialog = new PasswordDialog(this);
		passwordDialog.setMessage("您没有设置支付密码\n请设置密码");
		passwordDialog.setOnPasswordListener(new PasswordListener() {
			public void onPasswordEntered(String pwd) {
				payPassword = pwd;

				SetPayPasswordTask task = new SetPayPasswordTask();
				task.setPassword(pwd);
				task.setListener(taskCallback);
				task.execute();

			}

			public void onCancel() {

			}
		});
	}

	/**
	 * Sends the user token and the encoded password kept in the activity's payPassword field; the
	 * reply lands in payPasswordStatus.
	 */
	class SetPayPasswordTask extends BaseTask {

		public void setPassword(String password) {
			try {
				// If encoding throws, payPassword keeps the raw value assigned in
				// onPasswordEntered.
				payPassword = PriceFormatter.encodePassword(password);

			} catch (Exception ex) {

			}

		}

		@Override
		protected TaskResult doInBackground(TaskParams... arg0) {
			MyssxfApi mApi = new MyssxfApi(ApplyRefundActivity.this);
			payPasswordStatus = mApi.setPayPassword(
					AppUtils.getUserToken(ApplyRefundActivity.this),
					payPassword);
			// OK is returned whatever the call produced; the callback judges the stored reply
			// itself.
			return TaskResult.OK;
		}
	}

	TaskListener taskCallback = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {
			showProgressBar(findViewById(R.id.rlt_container));
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			dismissProgessBar();

			if (result == TaskResult.OK) {

				String mResultCode = "";
				String mResultMessage = "";

				// The password reply is read second, so it wins whenever both fields are set. With
				// neither set, the code stays empty and the error branch shows a toast with an
				// empty message.
				if (applyRefundResponse != null) {
					mResultCode = applyRefundResponse.getResultCode();
					mResultMessage = applyRefundResponse.getResultMessage();
				}

				if (payPasswordStatus != null) {
					mResultCode = payPasswordStatus.getResultCode();
					mResultMessage = payPasswordStatus.getResultMessage();
				}
				if (mResultCode.equals("0")) {

					
					// Password set: save the status, clear the field so the next commit reads the
					// refund reply, and close the dialog without submitting.
					if (payPasswordStatus!=null) {
						Toast.makeText(ApplyRefundActivity.this, "密码设置成功", 0).show();
						AppUtils.savePayPasswordStatus(ApplyRefundActivity.this, mResultCode);
						payPasswordStatus = null;
						passwordDialog.onCancel();
						return;
					}
					// 成功了
					Bundle bundle = new Bundle();
					if (applyRefundResponse != null) {
						bundle.putSerializable("data",
								applyRefundResponse.getData());
					}
					// code 1 makes the new instance open in the applied-refund mode with the
					// returned data.
					bundle.putInt("code", 1);

					startActivity(ApplyRefundActivity.this,
							ApplyRefundActivity.class, bundle, 0);
					// The result is 11114 when the returned status is 2, and 11113 otherwise.
					setResult(applyRefundResponse.getData().getStatus() == 2 ? 11114 : 11113);
					finish();

				} else {
					// A non-zero result of setting the password returns here without a toast.
					// Only the first three failures clear the input.
					if (passwordDialog != null && task instanceof SetPayPasswordTask) {
						if (passwordInputCount < 3) {
							passwordDialog.clearInput();
							passwordInputCount++;
						}
						return;
					}
					// Refund failures show the server message followed by its code in parentheses.
					Toast.makeText(ApplyRefundActivity.this,
							mResultMessage + "(" + mResultCode + ")", 0).show();

				}

			} else {
				Toast.makeText(ApplyRefundActivity.this, "请求失败,请重试", 0).show();

			}
		}
	};

	/**
	 * Flips the flag at its row's position between "false" and "true" and swaps the icon to match.
	 * Removing and then adding at the same index leaves every other row's position unchanged.
	 */
	class ReasonToggleListener implements OnClickListener {
		int position;

		public ReasonToggleListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (reasonChecked.get(position).equals("false")) {
				reasonCheckIcons.get(position).setImageResource(
						R.drawable.common_multi_check_icon);
				reasonChecked.remove(position);
				reasonChecked.add(position, "true");
			} else {
				reasonCheckIcons.get(position).setImageResource(
						R.drawable.comman_multi_uncheck_icon);
				reasonChecked.remove(position);
				reasonChecked.add(position, "false");
			}
		}

	}

	/**
	 * Marks its own row as the only pressed one and copies that way's id into wayId. It also sets
	 * needPayPassword to true when the way's flag is "1" and to false otherwise.
	 */
	class WayCheckListener implements OnClickListener {

		int position;

		public WayCheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {

			for (int i = 0; i < wayCheckIcons.size(); i++) {
				if (i == position) {
					wayCheckIcons.get(i).setImageResource(
							R.drawable.rbn_circle_pressed);
					wayId = checkOrderData.getRefund_way().get(i).getId();
					if (checkOrderData.getRefund_way().get(i).getIs_paypassword().equals("1")) {
						needPayPassword = true;

					}else{
						needPayPassword = false;
					}

				} else {

					wayCheckIcons.get(i)
							.setImageResource(R.drawable.rbn_circle_normal);
				}
			}
		}

	}

	/**
	 * Requires at least one checked reason. It builds reasonIds from the checked positions, so
	 * flags [true, false, true] give "0,2,", then reads the trimmed remark and starts
	 * SubmitRefundTask.
	 */
	final void submitRefund() {
		reasonIds = "";
		for (int i = 0; i < reasonCheckIcons.size(); i++) {
			if (reasonChecked.get(i).equals("true")) {
				reasonIds = reasonIds + i + ",";
			}
		}

		if (reasonIds.equals("")) {
			Toast.makeText(this, "请选择原因", 0).show();
			return;
		}

		remarkContent = reasonEdit.getText().toString().trim();
		payPasswordStatus = null;
		SubmitRefundTask task = new SubmitRefundTask();
		task.setListener(taskCallback);
		task.execute();
	}

	/**
	 * Posts the token, the order id as text, the way id, the reason positions and the remark; the
	 * reply is stored in applyRefundResponse for taskCallback.
	 */
	class SubmitRefundTask extends BaseTask {

		private SubmitRefundTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(ApplyRefundActivity.this);
			applyRefundResponse = mApi.applyRefund(
					AppUtils.getUserToken(ApplyRefundActivity.this),
					orderId + "", wayId, reasonIds, remarkContent);
			return TaskResult.OK;
		}
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sets resultCode as the result before finishing, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(resultCode);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
