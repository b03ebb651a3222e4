/*
 * Response holder carrying a list of GetSaleListData in data; getData returns null until setData
 * assigns a list.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetSaleListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	List<GetSaleListData> data;

	public List<GetSaleListData> getData() {
		return data;
	}

	public void setData(List<GetSaleListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
