/*
 * Response holder carrying a single GetUserInfoData in data, read and replaced through plain
 * accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetUserInfoResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	GetUserInfoData data;

	public GetUserInfoData getData() {
		return data;
	}

	public void setData(GetUserInfoData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
