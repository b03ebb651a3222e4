/*
 * Response holder carrying a single GetSaleListData in data, the same type GetSaleListResponse
 * keeps as list elements.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetSaleInfoResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	GetSaleListData data;

	public GetSaleListData getData() {
		return data;
	}

	public void setData(GetSaleListData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
