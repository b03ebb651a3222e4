/*
 * Response body that extends BaseResponse with one GetTicketListData payload field, read and
 * written through plain accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

public class ActivateCouponResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
	GetTicketListData data;

	public GetTicketListData getData() {
		return data;
	}

	public void setData(GetTicketListData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	
}
