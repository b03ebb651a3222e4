/*
 * Response holder carrying a list of GetVenuesListData in data; getData returns null until setData
 * assigns a list.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetVenuesListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	List<GetVenuesListData> data;

	public List<GetVenuesListData> getData() {
		return data;
	}

	public void setData(List<GetVenuesListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
