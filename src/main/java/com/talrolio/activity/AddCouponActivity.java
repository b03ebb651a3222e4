/*
 * Reads a coupon code, encodes it with PriceFormatter, and sends it through ActivateCouponTask
 * along with the optional goods_ids and order_type extras. The task keeps the reply in
 * activateResponse and always reports OK, so taskCallback decides the outcome from the reply's
 * code and shows the server message when the code is not 1. The title bar's right action, which
 * opens the wallet, is wired only when the launch extra "code" is 1. The tip row opens the coupon
 * rules page in a web view.
 */
package com.talrolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ActivateCouponResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import common.Logger;

/**
 * Binds a coupon by code. When both goods_ids and order_type are given, a successful bind returns
 * the bound ticket to the wallet (result 10002); otherwise it toasts and closes.
 */
public class AddCouponActivity extends BaseActivity implements OnClickListener{
	
	Titlebar titlebar;
	private Button addButton;
	EditText couponEdit;
	LinearLayout tipLayout;
	
	String couponCode = "";
	
	ActivateCouponTask activateTask;
	
	InputMethodManager inputManager = null;
	
	int entryCode = 0;
	ActivateCouponResponse activateResponse;
	
	/**
	 * Defaults to "", so the equals("") checks in taskCallback are safe when the extra is absent.
	 */
	String goodsIds = "";
	
	String orderType = "";
	@Override
	protected int setLayout() {
		return R.layout.activity_add_coupon;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		couponEdit = (EditText) getViewById(R.id.et_coupon);
		addButton = (Button) getViewById(R.id.btn_add);
		tipLayout = (LinearLayout) getViewById(R.id.llt_tip);
		tipLayout.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		titlebar.setLeftClickListener(this);
		addButton.setOnClickListener(this);
		
		// The default is replaced only when the extra is present, so a missing extra leaves ""
		// rather than null.
		if(this.getIntent().getStringExtra("goods_ids") != null) {
			goodsIds = this.getIntent().getStringExtra("goods_ids");
		}
		
		if(this.getIntent().getStringExtra("order_type") != null) {
			orderType = this.getIntent().getStringExtra("order_type");
		}
		
		entryCode = this.getIntent().getIntExtra("code", 0);
		// Only entry code 1 enables the right title action. Any other value blanks its text.
		if(entryCode == 1) {
			titlebar.setRightClickListener(this);
		} else {
			titlebar.setRightText("");
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_add:
			// The keyboard is hidden before the request, so toasts and the result are not covered.
			if(inputManager.isActive()) {// 如果开启
				inputManager.hideSoftInputFromWindow(
						couponEdit.getWindowToken(), 0);
			}
				couponCode = couponEdit.getText().toString().trim();
				// The check runs after trimming, so a code of only spaces shows the prompt toast
				// and sends nothing.
				if(!couponCode.equals("")) {
					try {
						Logger.debug("AAAA", couponCode);
						// The code is encoded before sending. If encoding throws, the raw trimmed code
						// is sent.
						couponCode = PriceFormatter.encode(couponCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					activateTask = new ActivateCouponTask();
					activateTask.setListener(taskCallback);
					activateTask.execute();
					EventTracker.track(AddCouponActivity.this, "click_bind_ticket_bind_btn");
				} else {
					Toast.makeText(AddCouponActivity.this, getString(R.string.input_coupon_code), Toast.LENGTH_SHORT).show();
				}
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right:
			bundle = new Bundle();
			// The wallet is opened with sort 2.
			bundle.putInt("sort", 2);
			this.startActivity(AddCouponActivity.this, MyWalletActivity.class, bundle, 0);
			EventTracker.track(AddCouponActivity.this, "click_bind_ticket_my_ticket");
			break;
		case R.id.llt_tip:
			//弹出优惠券使用
			String coupon_rule_url = AppUtils.getAppConfig(this) != null ? AppUtils
					.getAppConfig(this).getCoupon_rule_url() : "";
			bundle = new Bundle();
			bundle.putString("url", coupon_rule_url);
			bundle.putString("title", "使用说明");
			this.startActivity(AddCouponActivity.this, WebViewActivity.class, bundle, 0);
			EventTracker.track(AddCouponActivity.this, "click_bind_ticket_explanation");
			break;

		default:
			break;
		}
	}
	
	private TaskListener taskCallback = new TaskListener() {
		@Override
		public void onPreExecute(BaseTask task) {
		}
		
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			switch(result){
			case OK:
				// A null reply shows nothing, because the task still reports OK.
				if(activateResponse != null) {
					if(activateResponse.getCode() == 1) {
						// If either extra is missing, the bind only toasts and closes. With both
						// present, the bound ticket is returned to the caller.
						if(orderType.equals("") || goodsIds.equals("")) {
							Toast.makeText(AddCouponActivity.this, getString(R.string.add_coupon_success), Toast.LENGTH_SHORT).show();
							
							finish();
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("goods_ids", goodsIds);
							bundle.putString("order_type", orderType);
							bundle.putString("coupon_code", couponCode);
							// The caller receives result 10002 with the reply's data under the key
							// "data".
							setResult(10002, new Intent().putExtra("data", activateResponse.getData()));
							
							finish();
						}
					} else {
						Toast.makeText(AddCouponActivity.this, activateResponse.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case ERROR:
				// ERROR and UNKNOWN_HOST show the same generic toast.
				Toast.makeText(AddCouponActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
				break;
			case UNKNOWN_HOST:
				Toast.makeText(AddCouponActivity.this, "系统错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	class ActivateCouponTask extends BaseTask {

		private ActivateCouponTask() {
		}
		
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// The user id is read fresh on each run, and the encoded couponCode is what gets sent.
			MyssxfApi api = new MyssxfApi(AddCouponActivity.this);
			activateResponse = api.activateCoupon(AppUtils.getUserId(AddCouponActivity.this), 
					couponCode, goodsIds, orderType);
			return TaskResult.OK;
		}
	}
}
