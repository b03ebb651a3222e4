/*
 * Wraps a list of GetCoterieListData in the BaseResponse envelope; the list stays null until
 * setData is called.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCoterieListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	List<GetCoterieListData> data;

	public List<GetCoterieListData> getData() {
		return data;
	}

	public void setData(List<GetCoterieListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

	
}
