/*
 * Response holder carrying a list of GetMapBusinessListData in data; getData returns null until
 * setData assigns a list.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetMapBusinessListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	List<GetMapBusinessListData> data;

	public List<GetMapBusinessListData> getData() {
		return data;
	}

	public void setData(List<GetMapBusinessListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
