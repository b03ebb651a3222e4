/*
 * Wraps one GetCoachOrderListData record in the BaseResponse envelope, the same type that the
 * coach order list response returns as a list.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetCoachOrderInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	GetCoachOrderListData data;

	public GetCoachOrderListData getData() {
		return data;
	}

	public void setData(GetCoachOrderListData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	
}
