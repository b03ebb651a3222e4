/*
 * A read-only coach order row: order ids, the coach's profile and phone, the category, the
 * address, timing, the amount and status strings.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCoachOrderListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String address;
	String category_name;
	/**
	 * Coach age, height and weight are strings, unlike the numeric fields in
	 * GetCoachInfoResponse.CoachInfo.
	 */
	String coach_age;
	String coach_avatar;
	String coach_gender;
	String coach_height;
	String coach_id;
	String coach_name;
	String coach_phone;
	String coach_weight;
	/**
	 * The status fields are strings and this class defines no codes for them, so compare them as
	 * text.
	 */
	String comment_status;
	String complain_status;
	/**
	 * datetime and start_time are separate longs, and nothing here links them to each other or to
	 * time_range.
	 */
	long datetime;
	int duration;
	/**
	 * A float, so amounts such as 0.1 are held inexactly.
	 */
	float goods_amount;
	String is_can_cancel;
	String order_id;
	String order_no;
	String show_status;
	long start_time;
	String time_range;
	public String getAddress() { return address; }
	public String getCategory_name() { return category_name; }
	public String getCoach_age() { return coach_age; }
	public String getCoach_avatar() { return coach_avatar; }
	public String getCoach_gender() { return coach_gender; }
	public String getCoach_height() { return coach_height; }
	public String getCoach_id() { return coach_id; }
	public String getCoach_name() { return coach_name; }
	public String getCoach_phone() { return coach_phone; }
	public String getCoach_weight() { return coach_weight; }
	public String getComment_status() { return comment_status; }
	public String getComplain_status() { return complain_status; }
	public long getDatetime() { return datetime; }
	public int getDuration() { return duration; }
	public float getGoods_amount() { return goods_amount; }
	public String getIs_can_cancel() { return is_can_cancel; }
	public String getOrder_id() { return order_id; }
	public String getOrder_no() { return order_no; }
	public String getShow_status() { return show_status; }
	public long getStart_time() { return start_time; }
	public String getTime_range() { return time_range; }
}
