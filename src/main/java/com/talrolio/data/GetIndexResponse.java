/*
 * Response holder whose getData lazily creates an empty GetIndexData, so callers never get null
 * from it.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetIndexResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	private GetIndexData data  = null;

	public GetIndexData getData() {
		// Also covers setData(null): the next getData call replaces it with a fresh empty object.
		if(data == null){
			data = new GetIndexData();
		}
		return data;
	}

	public void setData(GetIndexData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
