/*
 * Response holder with a list of GetLuckyListData and a totalRecord string.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetLuckyListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	List<GetLuckyListData> data;

	public List<GetLuckyListData> getData() {
		return data;
	}

	public void setData(List<GetLuckyListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Has a getter but no setter, so only same-package code assigns it.
	 */
	String totalRecord;
	public String getTotalRecord() { return totalRecord; }
}
