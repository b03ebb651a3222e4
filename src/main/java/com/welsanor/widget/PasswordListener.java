package com.welsanor.widget;

/** Told when all six digits of the pay password are in, or when the password dialog is closed. */
public interface PasswordListener {
	void onPasswordEntered(String pwd);

	void onCancel();
}
