/*
 * Serializable data holder with strings order_promote, order_amount and act_id, a float
 * total_amount and a list of ActivityBean. Each is read and replaced through plain accessors with
 * no checks.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetOrderPromoteData implements Serializable {

	private static final long serialVersionUID = 1L;

	String order_promote;
	/**
	 * Held as a String while total_amount is a float; nothing here converts between the two.
	 */
	String order_amount;

	List<ActivityBean> activity_list;
	/**
	 * Defaults to 0.0 when never set.
	 */
	float total_amount;

	public float getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(float total_amount) {
		this.total_amount = total_amount;
	}

	String act_id;


	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public List<ActivityBean> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<ActivityBean> activity_list) {
		this.activity_list = activity_list;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getOrder_promote() {
		return order_promote;
	}

	public void setOrder_promote(String order_promote) {
		this.order_promote = order_promote;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
