/*
 * Describes one sale item: names, image and detail URLs, a regular and a promote price, dates and
 * an int status.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetSaleListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String description;
	String goods_name;
	String image_url;
	/**
	 * Prices are floats holding about seven significant digits. For example, 123456.78 is stored
	 * as 123456.78125, so round before display or comparison.
	 */
	float price;
	String promote_end_date;
	float promote_price;
	long start_date;
	int status;
	String goods_id;
	String detail_url;
	public String getDescription() { return description; }
	public String getGoods_name() { return goods_name; }
	public String getImage_url() { return image_url; }
	public float getPrice() { return price; }
	public String getPromote_end_date() { return promote_end_date; }
	public float getPromote_price() { return promote_price; }
	public long getStart_date() { return start_date; }
	public int getStatus() { return status; }
	public String getGoods_id() { return goods_id; }
	public String getDetail_url() { return detail_url; }
}
