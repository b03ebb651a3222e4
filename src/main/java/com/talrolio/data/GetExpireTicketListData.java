/*
 * A read-only ticket with a description, a password string and an int status.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetExpireTicketListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String description;
	String password;
	int status;
	public String getDescription() { return description; }
	public String getPassword() { return password; }
	public int getStatus() { return status; }
}
