package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

/**
 * Envelope for a list of activities; the list is null, not empty, until set.
 */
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

	

}
