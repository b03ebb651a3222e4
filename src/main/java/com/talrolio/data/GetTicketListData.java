/*
 * Describes one ticket: float amount, id, sn, type, an enable flag and its message, a string
 * min_amount and two end dates.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetTicketListData implements Serializable {
	private static final long serialVersionUID = 1L;
	float amount;
	String description;
	String disable_msg;
	String end_date;
	String id;
	/**
	 * is_enable is a string rather than a boolean, so it is tested by comparing text. min_amount
	 * likewise needs parsing before it can be compared with amount.
	 */
	String is_enable;
	String min_amount;
	String sn;
	String ticket_type;
	long use_end_date;
	public float getAmount() { return amount; }
	public String getDescription() { return description; }
	public String getDisable_msg() { return disable_msg; }
	public String getEnd_date() { return end_date; }
	public String getId() { return id; }
	public String getIs_enable() { return is_enable; }
	public String getMin_amount() { return min_amount; }
	public String getSn() { return sn; }
	public String getTicket_type() { return ticket_type; }
	public long getUse_end_date() { return use_end_date; }
}
