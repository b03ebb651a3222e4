/*
 * Response holder whose public data list of GetLuckyTop20Data and public base_response can be read
 * either through accessors or directly as fields.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetLuckyTop20Response extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	public List<GetLuckyTop20Data> data;

	public List<GetLuckyTop20Data> getData() {
		return data;
	}

	public void setData(List<GetLuckyTop20Data> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public BaseResponseInfo base_response;
}
