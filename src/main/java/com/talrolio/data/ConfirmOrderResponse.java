/*
 * Wraps one ConfirmOrderData payload in the shared BaseResponse envelope; the payload stays null
 * until setData is called.
 */
package com.talrolio.data;

import base.BaseResponse;

public class ConfirmOrderResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	
	ConfirmOrderData data;

	public ConfirmOrderData getData() {
		return data;
	}

	public void setData(ConfirmOrderData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
