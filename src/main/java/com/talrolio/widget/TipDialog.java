/*
 * Builds a dialog with no title bar: a centred message sits above a row of cancel and OK buttons
 * that split the width equally. Cancel only dismisses. OK is handled by this dialog's onClick,
 * which dismisses first and then calls the stored click listener and then the OnOkListener.
 * setListener, setOnConfirmListener and setLoginListener all write the same field, so the last one
 * called wins.
 */
package com.talrolio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a confirm and a cancel button. Either button closes it; confirm then tells the
 * listener.
 */
public class TipDialog extends Dialog implements View.OnClickListener {
	public interface OnOkListener {
		void onOK();
	}

	private final TextView messageText;
	private final Button okButton;
	private View.OnClickListener clickListener;
	private OnOkListener onOkListener;

	public TipDialog(Context context) {
		super(context);
		// This must run before setContentView, because window features cannot be changed once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is 16 dp in pixels; at density 2.0 it is 32 px.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		messageText = new TextView(context);
		messageText.setGravity(Gravity.CENTER);
		messageText.setPadding(0, 0, 0, padding);
		LinearLayout buttons = new LinearLayout(context);
		Button cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(this);
		// Both buttons have width 0 and weight 1, so each gets half the row whatever the length of
		// its label.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(messageText);
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// The dialog is already dismissed when the listeners below run.
		dismiss();
		// v is the OK button, passed through unchanged.
		if (clickListener != null) clickListener.onClick(v);
		if (onOkListener != null) onOkListener.onOK();
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	/**
	 * Same as setMessage.
	 */
	public void setTipText(String text) {
		setMessage(text);
	}

	public void setListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setLoginListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnOkListener(OnOkListener listener) {
		onOkListener = listener;
	}
}
