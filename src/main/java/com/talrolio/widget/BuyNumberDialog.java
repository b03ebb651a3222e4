/*
 * Builds its whole layout in code: a minus button, the count and a plus button in one row, with an
 * OK button below. Every change of the count goes through setNumber, which clamps it and updates
 * the text and button states together. OK dismisses the dialog and then reports the final count to
 * whichever of the two listeners are set. setLimitNumber can change the upper bound later, and the
 * current count is clamped again.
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
 * Picks how many to buy, from 1 up to the limit, with minus and plus buttons; confirm hands the
 * number to the listeners.
 */
public class BuyNumberDialog extends Dialog implements View.OnClickListener {
	public interface OnFinishListener {
		void onFinish(int number);
	}

	public interface OnNumberChangeListener {
		void onNumberChange(int number);
	}

	private final TextView numberText;
	private final Button minusButton, plusButton, okButton;
	/**
	 * The count starts at 1; limitNumber is the upper bound that setNumber enforces.
	 */
	private int number = 1, limitNumber;
	private OnFinishListener onFinishListener;
	private OnNumberChangeListener onNumberChangeListener;

	public BuyNumberDialog(Context context, int limitNumber, String orderType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.limitNumber = limitNumber;
		// Converts 16 dp to pixels, so a density of 2 gives 32; the count's minimum width is three
		// times this.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		minusButton = new Button(context);
		minusButton.setText("-");
		minusButton.setOnClickListener(this);
		numberText = new TextView(context);
		numberText.setGravity(Gravity.CENTER);
		numberText.setMinWidth(padding * 3);
		plusButton = new Button(context);
		plusButton.setText("+");
		plusButton.setOnClickListener(this);
		row.addView(minusButton);
		row.addView(numberText);
		row.addView(plusButton);
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(this);
		root.addView(row);
		root.addView(okButton);
		setContentView(root);
		// Applies the initial count through setNumber so the text and the enabled state of both
		// buttons are right from the start.
		setNumber(number);
	}

	@Override
	public void onClick(View v) {
		if (v == minusButton) {
			setNumber(number - 1);
		} else if (v == plusButton) {
			setNumber(number + 1);
		} else {
			// The dialog closes before the listeners run. Both listeners receive the same final
			// count, the finish listener first; the change listener fires only here, not on each
			// plus or minus.
			dismiss();
			if (onFinishListener != null) onFinishListener.onFinish(number);
			if (onNumberChangeListener != null) onNumberChangeListener.onNumberChange(number);
		}
	}

	/** Kept between 1 and the limit. */
	public void setNumber(int number) {
		// Clamps the count into the range 1 to limitNumber: with a limit of 5, 7 becomes 5 and 0
		// becomes 1. With a limit below 1, the count is still 1 and both buttons end up disabled.
		this.number = Math.max(1, Math.min(number, limitNumber));
		numberText.setText(String.valueOf(this.number));
		// Disabling the buttons at the ends stops further clicks from pushing against the clamp.
		minusButton.setEnabled(this.number > 1);
		plusButton.setEnabled(this.number < limitNumber);
	}

	public void setLimitNumber(int limitNumber) {
		this.limitNumber = limitNumber;
		// Clamps the current count to the new limit; for example, a count of 4 with a new limit of
		// 2 becomes 2.
		setNumber(number);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		onFinishListener = listener;
	}

	public void setOnNumberChangeListener(OnNumberChangeListener listener) {
		onNumberChangeListener = listener;
	}
}
