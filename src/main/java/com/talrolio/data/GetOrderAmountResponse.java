/*
 * Response holder carrying a single GetOrderAmountData in data, read and replaced through a plain
 * getter and setter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetOrderAmountResponse extends BaseResponse {
	
private static final long serialVersionUID = 1L;
	
	GetOrderAmountData data;

	public GetOrderAmountData getData() {
		return data;
	}

	public void setData(GetOrderAmountData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}


}
