/*
 * Response holder with a list of GetUserMoneyLogData and an int errcode.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetUserMoneyLogResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	List<GetUserMoneyLogData> data;

	public List<GetUserMoneyLogData> getData() {
		return data;
	}

	public void setData(List<GetUserMoneyLogData> data) {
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
