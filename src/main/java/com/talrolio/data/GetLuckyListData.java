/*
 * Carries one lucky-list entry as five strings. status alone has a setter, so it is the one value
 * that outside code can change through a method.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetLuckyListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String status;
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	String add_time;
	String convert_id;
	String description;
	String gift_id;
	public String getAdd_time() { return add_time; }
	public String getConvert_id() { return convert_id; }
	public String getDescription() { return description; }
	public String getGift_id() { return gift_id; }
}
