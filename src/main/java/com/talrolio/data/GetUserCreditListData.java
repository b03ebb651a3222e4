/*
 * One credit log entry with a long add_time and string credit, description and type. add_time
 * reads 0 when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetUserCreditListData implements Serializable {
	private static final long serialVersionUID = 1L;
	long add_time;
	String credit;
	String description;
	String type;
	public long getAdd_time() { return add_time; }
	public String getCredit() { return credit; }
	public String getDescription() { return description; }
	public String getType() { return type; }
}
