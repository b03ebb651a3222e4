/*
 * Holds a single read-only title string for a refund cause.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CheckOrderRefundDataRefundCause implements Serializable {
	private static final long serialVersionUID = 1L;
	String title;
	public String getTitle() { return title; }
}
