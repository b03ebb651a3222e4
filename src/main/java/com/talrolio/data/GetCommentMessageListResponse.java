/*
 * Wraps a list of GetCommentMessageListData in the BaseResponse envelope, reached only through the
 * private field's getter and setter.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCommentMessageListResponse extends BaseResponse {
	
	private static final long serialVersionUID = 3231912080028754527L;

	private List<GetCommentMessageListData> data;

	public List<GetCommentMessageListData> getData() {
		return data;
	}

	public void setData(List<GetCommentMessageListData> data) {
		this.data = data;
	}
}
