/*
 * Wraps one GetCardListData record in the BaseResponse envelope, the same record type that the
 * card list response holds many of.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetCardDetialResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	GetCardListData data;

	public GetCardListData getData() {
		return data;
	}

	public void setData(GetCardListData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
