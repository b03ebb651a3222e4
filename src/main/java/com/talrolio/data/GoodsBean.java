/*
 * Describes one booked goods line: book_date, course and goods names, goods_number, hour, start
 * and end times and a float shop_price.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GoodsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String book_date;
	String course_name;
	/**
	 * end_time and start_time are longs that read 0 when unset, while book_date and hour stay
	 * strings.
	 */
	long end_time;
	String goods_name;
	String goods_number;
	String hour;
	long start_time;
	float shop_price;
	public String getBook_date() { return book_date; }
	public String getCourse_name() { return course_name; }
	public long getEnd_time() { return end_time; }
	public String getGoods_name() { return goods_name; }
	public String getGoods_number() { return goods_number; }
	public String getHour() { return hour; }
	public long getStart_time() { return start_time; }
	public float getShop_price() { return shop_price; }
}
