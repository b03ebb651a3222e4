/*
 * A read-only coupon with an id, a serial, a description, an amount, a minimum amount, a status
 * and two end dates.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCouponListData implements Serializable {
	private static final long serialVersionUID = 1L;
	float coupon_amount;
	String coupon_id;
	String coupon_sn;
	String description;
	/**
	 * An int, while use_end_date is a long; the two are separate and nothing here reconciles them.
	 */
	int end_date;
	float min_amount;
	int status;
	long use_end_date;
	public float getCoupon_amount() { return coupon_amount; }
	public String getCoupon_id() { return coupon_id; }
	public String getCoupon_sn() { return coupon_sn; }
	public String getDescription() { return description; }
	public int getEnd_date() { return end_date; }
	public float getMin_amount() { return min_amount; }
	public int getStatus() { return status; }
	public long getUse_end_date() { return use_end_date; }
}
