/*
 * Wraps a list of GetBusinesseGalleryData in the BaseResponse envelope; getData and getResults
 * return the same list.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetBusinesseGallery extends BaseResponse {

	private static final long serialVersionUID = 1L;

	List<GetBusinesseGalleryData> data;

	public List<GetBusinesseGalleryData> getData() {
		return data;
	}

	public void setData(List<GetBusinesseGalleryData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

	/**
	 * Held apart from the list and not derived from its length; only a getter is provided.
	 */
	int total_size;
	public int getTotal_size() { return total_size; }
	public List<GetBusinesseGalleryData> getResults() { return data; }
}
