/*
 * Response holder with a list of GetUserListData, plus isSuccess, which tests the inherited
 * getStatus value.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetUserListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;
	
	List<GetUserListData> data;

	public List<GetUserListData> getData() {
		return data;
	}

	public void setData(List<GetUserListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Putting the literal first makes equals return false instead of throwing when getStatus
	 * returns null. Any status other than exactly "1", such as "01" or " 1", counts as not
	 * successful.
	 */
	public boolean isSuccess() { return "1".equals(getStatus()); }
}
