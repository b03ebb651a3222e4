package com.talrolio.data;

/**
 * A joined user of an activity, with the promise's own id, user id and status.
 */
public class GetActivityListDataPromise extends GetActivityInfoActivityUser {
	private static final long serialVersionUID = 1L;
	String status;
	String promise_id;
	String promise_user_id;
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getPromise_id() { return promise_id; }
	public String getPromise_user_id() { return promise_user_id; }
}
