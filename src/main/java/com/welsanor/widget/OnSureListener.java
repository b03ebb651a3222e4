package com.welsanor.widget;

/** Told when all six digits of the pay password are in. */
public interface OnSureListener {
	void onSure(String password);
}
