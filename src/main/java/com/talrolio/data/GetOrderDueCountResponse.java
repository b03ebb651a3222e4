/*
 * Response holder carrying a single GetOrderDueCountData in data, read and replaced through a
 * plain getter and setter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetOrderDueCountResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	GetOrderDueCountData data;

	public GetOrderDueCountData getData() {
		return data;
	}

	public void setData(GetOrderDueCountData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
