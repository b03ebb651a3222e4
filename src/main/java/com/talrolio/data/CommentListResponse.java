/*
 * Response carrying a list of CommentListResponseData entries through plain accessors; the list
 * stays null until set.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class CommentListResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
   List<CommentListResponseData> data;

public List<CommentListResponseData> getData() {
	return data;
}

public void setData(List<CommentListResponseData> data) {
	this.data = data;
}

public static long getSerialversionuid() {
	return serialVersionUID;
}
   
}
