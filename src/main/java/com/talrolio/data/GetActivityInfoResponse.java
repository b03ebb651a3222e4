/*
 * Wraps a single GetActivityInfoActivity in the BaseResponse envelope; getActivity and
 * getActivity_info both return that same field, so either name reads the same value.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetActivityInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	GetActivityInfoActivity activity;

	public GetActivityInfoActivity getActivity() {
		return activity;
	}

	public void setActivity(GetActivityInfoActivity activity) {
		this.activity = activity;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public GetActivityInfoActivity getActivity_info() { return activity; }
}
