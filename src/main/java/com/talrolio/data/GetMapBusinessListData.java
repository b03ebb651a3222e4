/*
 * Describes one business for a map: text fields for address, ids, name, can_order and two prices,
 * plus a coordinate pair.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetMapBusinessListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String address;
	String business_id;
	String can_order;
	String category_id;
	String name;
	String price;
	String promote_price;
	/**
	 * These are primitive doubles, so an entry never given coordinates reads as 0.0, 0.0 rather
	 * than null. The prices above are strings and need parsing before any arithmetic.
	 */
	double latitude;
	double longitude;
	public String getAddress() { return address; }
	public String getBusiness_id() { return business_id; }
	public String getCan_order() { return can_order; }
	public String getCategory_id() { return category_id; }
	public String getName() { return name; }
	public String getPrice() { return price; }
	public String getPromote_price() { return promote_price; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
}
