/*
 * Response holder carrying a single GetOrderPromoteData in data, read and replaced through a plain
 * getter and setter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetOrderPromoteResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	GetOrderPromoteData data;

	public GetOrderPromoteData getData() {
		return data;
	}

	public void setData(GetOrderPromoteData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
