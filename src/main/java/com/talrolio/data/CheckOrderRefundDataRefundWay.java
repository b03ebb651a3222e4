/*
 * A read-only refund way with an id, a title and a description; is_paypassword is a string, so
 * callers compare it as text rather than test a boolean.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CheckOrderRefundDataRefundWay implements Serializable {
	private static final long serialVersionUID = 1L;
	String description;
	String id;
	String is_paypassword;
	String title;
	public String getDescription() { return description; }
	public String getId() { return id; }
	public String getIs_paypassword() { return is_paypassword; }
	public String getTitle() { return title; }
}
