/*
 * Response holder with a list of GetPostListData and an int errcode.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetPostListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	List<GetPostListData> data;

	public List<GetPostListData> getData() {
		return data;
	}

	public void setData(List<GetPostListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Defaults to 0 and has no setter here, so only same-package code can change it.
	 */
	int errcode;
	public int getErrcode() { return errcode; }
}
