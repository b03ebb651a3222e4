/*
 * Response body that extends BaseResponse with one AddMonCardOrderData payload, read and written
 * through plain accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

public class AddMonCardOrderResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
	AddMonCardOrderData data;

	public AddMonCardOrderData getData() {
		return data;
	}

	public void setData(AddMonCardOrderData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
