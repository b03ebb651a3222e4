/*
 * One bookable hour: goods_id, an hour label, a float price and a status string.
 */
package com.talrolio.data;

import java.io.Serializable;

public class HourBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String status;
	String goods_id;
	String hour;
	float price;
	/**
	 * select and status are the only fields with setters. select starts false and is written out
	 * with the rest when serialized.
	 */
	boolean select;
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getGoods_id() { return goods_id; }
	public String getHour() { return hour; }
	public float getPrice() { return price; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
