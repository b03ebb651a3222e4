/*
 * Builds the dialog around a hidden number field that holds the digits. The KeyBoard's key presses
 * edit that field, and a text watcher mirrors its length into six boxes as dots. When the length
 * reaches six, onComplete shows the spinner, calls each listener that is set, and clears the
 * field, which empties the boxes again. The spinner stays until stopLoading or clearPassword is
 * called, so the caller hides it when its check returns. The constructor calls show, so listeners
 * must be set after construction; nothing fires until input arrives.
 */
package com.welsanor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pay-password entry: six digit boxes fed by one number field and the on-screen KeyBoard. It shows
 * itself when built; once the sixth digit is in it shows a spinner, hands the password to the
 * listeners and empties the boxes.
 */
public class PasswordDialog extends Dialog {
	/**
	 * The number of digits, used by the field filter, the boxes and the completion check.
	 */
	private static final int LENGTH = 6;

	public interface OnConfirmPasswordListener {
		void onConfirm(String password);
	}

	public interface ConfirmPasswordListener {
		void confirmPassword(String value);
	}

	private final TextView titleText, messageText;
	private final TextView[] digitTexts = new TextView[LENGTH];
	private final EditText passwordEdit;
	private final ProgressBar loading;
	private PasswordListener passwordListener;
	private OnSureListener onSureListener;
	private OnConfirmPasswordListener onConfirmListener;
	private ConfirmPasswordListener confirmListener;

	public PasswordDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER);
		titleText.setVisibility(View.GONE);
		messageText = new TextView(context);
		messageText.setGravity(Gravity.CENTER);
		passwordEdit = new EditText(context);
		passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		// No system keyboard opens; input comes from the KeyBoard below. With alpha 0 and height
		// 1, the field only stores the digits for the boxes.
		passwordEdit.setShowSoftInputOnFocus(false);
		passwordEdit.setAlpha(0f);
		passwordEdit.setHeight(1);
		LinearLayout digits = new LinearLayout(context);
		for (int i = 0; i < LENGTH; i++) {
			digitTexts[i] = new TextView(context);
			digitTexts[i].setGravity(Gravity.CENTER);
			// Each box is at least 36 dp high (three times 12 dp) with a 3 dp gap on each side.
			digitTexts[i].setMinHeight(padding * 3);
			digitTexts[i].setBackgroundColor(0xFFEEEEEE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			params.setMargins(padding / 4, 0, padding / 4, 0);
			digits.addView(digitTexts[i], params);
		}
		loading = new ProgressBar(context);
		loading.setVisibility(View.GONE);
		TextView cancelText = new TextView(context);
		cancelText.setText(android.R.string.cancel);
		cancelText.setGravity(Gravity.CENTER);
		cancelText.setPadding(0, padding, 0, 0);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onCancel so the password listener is told. Closing with the back
				// key calls Dialog.cancel directly and skips this.
				onCancel();
			}
		});
		root.addView(titleText);
		root.addView(messageText);
		root.addView(digits);
		root.addView(passwordEdit);
		root.addView(loading);
		root.addView(cancelText);
		KeyBoard keyBoard = new KeyBoard(context);
		keyBoard.setOnKeyBoardListener(new KeyBoard.KeyListener() {
			@Override
			public void onKeyPressed(View key, String label) {
				Editable text = passwordEdit.getText();
				// The KeyBoard label "C" clears everything and "X" deletes the last digit; any
				// other label is appended as typed.
				if ("C".equals(label)) {
					text.clear();
				} else if ("X".equals(label)) {
					// Backspace on an empty field does nothing.
					if (text.length() > 0) text.delete(text.length() - 1, text.length());
				} else {
					text.append(label);
				}
			}
		});
		// The keyboard is 16 × 12 dp = 192 dp high.
		root.addView(keyBoard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 16));
		setContentView(root);
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < LENGTH; i++) {
					// One dot per digit held: with 4 digits, boxes 0 to 3 show a dot and boxes 4
					// and 5 are blank.
					digitTexts[i].setText(i < s.length() ? "●" : "");
				}
				if (s.length() == LENGTH) {
					// Only the exact length triggers completion. Clearing in onComplete brings the
					// length back to 0, so completion does not repeat.
					onComplete(s.toString());
				}
			}
		});
		// Shown at the end of construction, after the content is set.
		show();
	}

	private void onComplete(String password) {
		// Stays visible until the caller stops it.
		loading.setVisibility(View.VISIBLE);
		// All four kinds of listener get the same password, in this order; any of them may be
		// null.
		if (passwordListener != null) passwordListener.onPasswordEntered(password);
		if (onSureListener != null) onSureListener.onSure(password);
		if (onConfirmListener != null) onConfirmListener.onConfirm(password);
		if (confirmListener != null) confirmListener.confirmPassword(password);
		// Re-enters afterTextChanged with empty text, which blanks the boxes.
		passwordEdit.setText("");
	}

	@Override
	public void setTitle(CharSequence title) {
		// The window has no title feature, so the title goes into this text view, which stays
		// hidden until the first call.
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void stopLoading() {
		loading.setVisibility(View.GONE);
	}

	/** Empties the boxes for a new entry. */
	public void clearPassword() {
		stopLoading();
		// Emptying the field blanks the boxes through the watcher.
		passwordEdit.setText("");
	}

	public void clearInput() {
		clearPassword();
	}

	/** Closes the dialog and tells the password listener. */
	public void onCancel() {
		// Dialog.cancel also triggers the listener set through setDialogListener.
		cancel();
		if (passwordListener != null) passwordListener.onCancel();
	}

	public void setOnPasswordListener(PasswordListener listener) {
		passwordListener = listener;
	}

	public void setOnSureListener(OnSureListener listener) {
		onSureListener = listener;
	}

	public void setOnConfirmListener(OnConfirmPasswordListener listener) {
		onConfirmListener = listener;
	}

	public void setConfirmListener(ConfirmPasswordListener listener) {
		confirmListener = listener;
	}

	/**
	 * Uses the same field as setOnConfirmListener, so the later call wins.
	 */
	public void setInputListener(OnConfirmPasswordListener listener) {
		setOnConfirmListener(listener);
	}

	/**
	 * This is Dialog's own cancel listener, so it also hears a close by the back key.
	 */
	public void setDialogListener(DialogInterface.OnCancelListener listener) {
		setOnCancelListener(listener);
	}
}
