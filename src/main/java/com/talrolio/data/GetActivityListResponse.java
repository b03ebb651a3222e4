/*
 * Wraps a list of GetActivityListData in the BaseResponse envelope; getActivity and getData both
 * return that list, and a nested Error carries error text.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetActivityListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	List<GetActivityListData> activity;

	public List<GetActivityListData> getActivity() {
		return activity;
	}

	public void setActivity(List<GetActivityListData> activity) {
		this.activity = activity;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

	Error error;
	public Error getError() { return error; }
	public List<GetActivityListData> getData() { return activity; }
	/**
	 * Success means getCode, inherited from BaseResponse, equals exactly 1; every other code,
	 * including 0, counts as failure.
	 */
	public boolean isSuccessful() { return getCode() == 1; }

	/**
	 * Holds only error text, and with no setter errstr is filled only by code that writes the
	 * field directly.
	 */
	public static class Error implements java.io.Serializable {
		String errstr;
		public String getErrstr() { return errstr; }
	}
}
