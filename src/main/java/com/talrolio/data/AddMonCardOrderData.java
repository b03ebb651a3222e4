/*
 * Carries only an order id, readable but not settable outside this package.
 */
package com.talrolio.data;

import java.io.Serializable;

public class AddMonCardOrderData implements Serializable {
	private static final long serialVersionUID = 1L;
	String order_id;
	public String getOrder_id() { return order_id; }
}
