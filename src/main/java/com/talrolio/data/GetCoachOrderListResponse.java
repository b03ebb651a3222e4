/*
 * Wraps a list of GetCoachOrderListData in the BaseResponse envelope; the list stays null until
 * set, and getData returns it uncopied.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCoachOrderListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	List<GetCoachOrderListData> data;

	public List<GetCoachOrderListData> getData() {
		return data;
	}

	public void setData(List<GetCoachOrderListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
