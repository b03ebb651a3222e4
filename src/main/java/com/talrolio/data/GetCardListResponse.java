/*
 * Wraps a list of GetCardListData in the BaseResponse envelope; the list is private and reached
 * only through getData and setData.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCardListResponse extends BaseResponse {

	private static final long serialVersionUID = -2277020147664332911L;

	private List<GetCardListData> data;

	public List<GetCardListData> getData() {
		return data;
	}

	public void setData(List<GetCardListData> data) {
		this.data = data;
	}

}
