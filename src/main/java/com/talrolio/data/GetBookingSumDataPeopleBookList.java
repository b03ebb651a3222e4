/*
 * A bookable goods item with ids, names, a description, prices and quantity limits; goods_number
 * is its only settable field.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetBookingSumDataPeopleBookList implements Serializable {
	private static final long serialVersionUID = 1L;
	String description;
	String detail_url;
	String goods_id;
	String goods_name;
	/**
	 * setGoods_number stores the value as given, so keeping it between min_number and limit_number
	 * is up to the caller.
	 */
	int goods_number;
	int limit_number;
	String market_id;
	int min_number;
	String name;
	float price;
	String promote_message;
	/**
	 * price and promote_price are floats, so a sum such as 0.1 plus 0.2 picks up rounding error.
	 */
	float promote_price;
	String venue_id;
	public String getDescription() { return description; }
	public String getDetail_url() { return detail_url; }
	public String getGoods_id() { return goods_id; }
	public String getGoods_name() { return goods_name; }
	public int getGoods_number() { return goods_number; }
	public void setGoods_number(int goods_number) { this.goods_number = goods_number; }
	public int getLimit_number() { return limit_number; }
	public String getMarket_id() { return market_id; }
	public int getMin_number() { return min_number; }
	public String getName() { return name; }
	public float getPrice() { return price; }
	public String getPromote_message() { return promote_message; }
	public float getPromote_price() { return promote_price; }
	public String getVenue_id() { return venue_id; }
}
