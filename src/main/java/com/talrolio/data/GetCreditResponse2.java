/*
 * Response holder carrying one GetCreditResponseData in data, set and read through plain accessors
 * on top of BaseResponse.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetCreditResponse2 extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until setData runs.
	 */
	GetCreditResponseData data;

	public GetCreditResponseData getData() {
		return data;
	}

	public void setData(GetCreditResponseData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
