/*
 * Builds a dialog with no title bar: an order summary sits above three stacked buttons. Only the
 * close button has a handler of its own, and it dismisses. The pay and cancel-order buttons do
 * nothing until the caller sets listeners, and those listeners must close the dialog if that is
 * wanted. setData needs a response whose data holds an order, because it reads straight through
 * both.
 */
package com.talrolio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.data.GetOrderDueCountResponse;
import com.talrolio.data.OrderInfoResponse;

/**
 * Shows the user's unpaid order with buttons to pay it, cancel it or close the dialog.
 */
public class UnpaidOrderDialog extends Dialog {
	private final TextView orderText;
	private final Button payButton, cancelButton;

	public UnpaidOrderDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		orderText = new TextView(context);
		orderText.setPadding(0, 0, 0, padding);
		payButton = new Button(context);
		payButton.setText("去支付");
		cancelButton = new Button(context);
		cancelButton.setText("取消订单");
		Button closeButton = new Button(context);
		closeButton.setText(android.R.string.cancel);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(orderText);
		root.addView(payButton);
		root.addView(cancelButton);
		root.addView(closeButton);
		setContentView(root);
	}

	public void setData(GetOrderDueCountResponse response) {
		OrderInfoResponse order = response.getData().getOrder();
		// The text has three lines: a fixed heading, the order name and category, then the goods
		// count and amount. For example, a list of 2 goods with amount 30 shows "2项  ￥30".
		orderText.setText("您有未支付订单\n" + order.getName() + " " + order.getCategory_name() + "\n" + order.getGoods_list().size() + "项  ￥" + order.getOrder_amount());
	}

	/**
	 * Same as setData.
	 */
	public void setDueCountResponse(GetOrderDueCountResponse response) {
		setData(response);
	}

	public void setPayListener(View.OnClickListener listener) {
		payButton.setOnClickListener(listener);
	}

	/**
	 * Uses the same button as setPayListener, so the later call replaces the earlier listener.
	 */
	public void setSelectListener(View.OnClickListener listener) {
		setPayListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
}
