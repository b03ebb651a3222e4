/*
 * Dialog helpers built around two paths. Most public methods pass a content view to the private
 * show, and differ only in the cancelable flag and in whether the window sits centred or stretches
 * across the bottom. Message dialogs go through showConfirmDialog. It builds and shows an
 * AlertDialog, then bind replaces each button's click handling so the dialog is dismissed before
 * the caller's listener runs. The call dialogs wrap a confirm whose positive button opens the
 * dialer.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows dialogs: a given content view in a plain dialog (the passed one is reused when not null), message
 * confirms, and a confirm that opens the dialer.
 */
public class DialogUtil {
	public static final int DEFAULT_STYLE = 0;

	/** Puts the view into the dialog (a new one when null), shows it and returns it. */
	private static Dialog show(Context context, View view, Dialog dialog, boolean cancelable, int gravity) {
		// A dialog passed in is reused, so the same dialog can be shown again with new content.
		if (dialog == null) {
			dialog = new Dialog(context);
		}
		// requestWindowFeature must come before the window's decor exists. A reused dialog that
		// has been shown before already has a decor view, so this step is skipped for it.
		if (dialog.getWindow().peekDecorView() == null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// A view that still has a parent, for example from an earlier show, must be detached
		// first, or adding it again throws.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// Bottom dialogs stretch to full width. Centred dialogs keep the window's default size.
		if (gravity == Gravity.BOTTOM) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
		return dialog;
	}

	public static Dialog createDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	public static Dialog createDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	/** A spinner with the message. */
	public static Dialog createDialog(Context context, String message) {
		// ProgressDialog.show builds the dialog and shows it at once, with no title.
		return ProgressDialog.show(context, null, message);
	}

	public static Dialog showDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	public static Dialog showDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog showDialog(Context context, View view, int style) {
		// Always a new dialog built with the given theme.
		return show(context, view, new Dialog(context, style), true, Gravity.CENTER);
	}

	/** The message with one button, which closes it and then calls the listener if any. */
	public static Dialog showDialog(Context context, String message, View.OnClickListener listener) {
		// An empty sureText gives the system OK text. A null cancelText means no cancel button, so
		// the dialog has one button.
		return showConfirmDialog(context, null, message, "", null, null, listener);
	}

	public static void showDialog(Context context, String message, String title, String sureText, String cancelText,
			View.OnClickListener cancelListener, View.OnClickListener sureListener) {
		showConfirmDialog(context, title, message, sureText, cancelText, cancelListener, sureListener);
	}

	/**
	 * Title and message with a sure button and, when cancelText is not null, a cancel button; blank texts take the
	 * system's ok/cancel. Each button closes the dialog and calls its listener with the button.
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message, String sureText,
			String cancelText, final View.OnClickListener cancelListener, final View.OnClickListener sureListener) {
		// The buttons get null listeners here. bind attaches the real handlers after show, because
		// the buttons can only be fetched once the dialog is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(
				TextUtils.isEmpty(sureText) ? context.getString(android.R.string.ok) : sureText, null);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// Null means no cancel button, while an empty text means the system Cancel label.
		// showCallDialog passes an empty text, so it gets both buttons.
		if (cancelText != null) {
			builder.setNegativeButton(
					cancelText.length() == 0 ? context.getString(android.R.string.cancel) : cancelText, null);
		}
		final AlertDialog dialog = builder.show();
		bind(dialog, DialogInterface.BUTTON_POSITIVE, sureListener);
		bind(dialog, DialogInterface.BUTTON_NEGATIVE, cancelListener);
		return dialog;
	}

	private static void bind(final AlertDialog dialog, int which, final View.OnClickListener listener) {
		// getButton returns null for a button that was never set, such as the negative button when
		// cancelText was null.
		if (dialog.getButton(which) != null) {
			dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener runs only after the dismiss.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
		}
	}

	public static Dialog showConfirmDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog showCustomDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog showCustomDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	public static Dialog showTipsDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog showTipsDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	/**
	 * This and the next two methods are the only ones that use bottom gravity.
	 */
	public static Dialog showBottomDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.BOTTOM);
	}

	public static Dialog createBottomDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.BOTTOM);
	}

	public static Dialog createChoiceDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.BOTTOM);
	}

	public static Dialog buildDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	public static Dialog createTipsDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	public static Dialog setupDialog(Context context, View view, Dialog dialog, boolean cancelable) {
		return show(context, view, dialog, cancelable, Gravity.CENTER);
	}

	public static Dialog buildCustomDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog createExitDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog createViewDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	public static Dialog showListDialog(Context context, View view, Dialog dialog) {
		return show(context, view, dialog, true, Gravity.CENTER);
	}

	/** Asks with the text whether to call the phone number; yes opens the dialer with it. */
	public static void showCallDialog(final Context context, String text, final String phone) {
		// The empty sure and cancel texts give the system OK and Cancel labels. Cancel only closes
		// the dialog.
		showConfirmDialog(context, null, text, "", "", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in. It does not place the
				// call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
	}

	public static void showPhoneDialog(Context context, String text, String phone) {
		showCallDialog(context, text, phone);
	}

	public static void showServiceDialog(Context context, String text, String phone) {
		showCallDialog(context, text, phone);
	}

	public static void showCall(Context context, String text, String phone) {
		showCallDialog(context, text, phone);
	}
}
