/*
 * Wraps an order type and a list of GetBookingSumDataPeopleBookList entries in the BaseResponse
 * envelope; it has the same shape as GetBookingSumResponse but a different entry type, so the two
 * lists are not interchangeable.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetBookingSumPeopleResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	String order_type;

	List<GetBookingSumDataPeopleBookList> data;

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public List<GetBookingSumDataPeopleBookList> getData() {
		return data;
	}

	public void setData(List<GetBookingSumDataPeopleBookList> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
