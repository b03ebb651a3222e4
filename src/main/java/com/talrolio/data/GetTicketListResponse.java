/*
 * Extends BaseResponse with a list of GetTicketListData plus account figures: credit, usable_days,
 * club status and user_money.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.util.List;

public class GetTicketListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	int credit;
	/**
	 * Null when absent. The getter hands out the stored list itself.
	 */
	List<GetTicketListData> data;
	String usable_days;
	String user_club_status;
	float user_money;
	public int getCredit() { return credit; }
	public List<GetTicketListData> getData() { return data; }
	public String getUsable_days() { return usable_days; }
	public String getUser_club_status() { return user_club_status; }
	public float getUser_money() { return user_money; }
}
