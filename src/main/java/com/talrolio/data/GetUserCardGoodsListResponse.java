/*
 * Response holder carrying a list of GetUserCardGoodsListData in data; getData returns null until
 * setData assigns a list.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetUserCardGoodsListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	List<GetUserCardGoodsListData> data;

	public List<GetUserCardGoodsListData> getData() {
		return data;
	}

	public void setData(List<GetUserCardGoodsListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
