/*
 * Response holder carrying one GetGiftListData in data, plus a separate public base_response field
 * of type BaseResponseInfo.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetGiftListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	public GetGiftListData data;

	public GetGiftListData getData() {
		return data;
	}

	public void setData(GetGiftListData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Public with no accessor; read and assigned directly.
	 */
	public BaseResponseInfo base_response;
}
