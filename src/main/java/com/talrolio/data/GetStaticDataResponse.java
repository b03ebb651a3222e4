/*
 * Response holder carrying a single GetStaticData in data, read and replaced through plain
 * accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetStaticDataResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	GetStaticData data;

	public GetStaticData getData() {
		return data;
	}

	public void setData(GetStaticData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
