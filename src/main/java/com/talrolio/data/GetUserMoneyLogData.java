/*
 * One money log entry. amount is a string, and the long add_time reads 0 when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetUserMoneyLogData implements Serializable {
	private static final long serialVersionUID = 1L;
	long add_time;
	String amount;
	String description;
	String type;
	public long getAdd_time() { return add_time; }
	public String getAmount() { return amount; }
	public String getDescription() { return description; }
	public String getType() { return type; }
}
