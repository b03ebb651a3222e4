/*
 * Response holder carrying a single GetSmsCodeData in data, read and replaced through plain
 * accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetSmsCodeResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	GetSmsCodeData data;

	public GetSmsCodeData getData() {
		return data;
	}

	public void setData(GetSmsCodeData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
