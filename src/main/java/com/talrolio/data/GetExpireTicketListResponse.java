/*
 * Response holder carrying a list of GetExpireTicketListData in data; getData returns the stored
 * list reference itself, or null if setData was never called.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetExpireTicketListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	List<GetExpireTicketListData> data;

	public List<GetExpireTicketListData> getData() {
		return data;
	}

	public void setData(List<GetExpireTicketListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
