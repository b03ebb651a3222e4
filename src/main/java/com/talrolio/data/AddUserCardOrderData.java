/*
 * A read-only serializable holder for the business, category and order ids of a card order;
 * nothing outside the package can set them.
 */
package com.talrolio.data;

import java.io.Serializable;

public class AddUserCardOrderData implements Serializable {
	private static final long serialVersionUID = 1L;
	String business_id;
	String category_id;
	String order_id;
	public String getBusiness_id() { return business_id; }
	public String getCategory_id() { return category_id; }
	public String getOrder_id() { return order_id; }
}
