/*
 * Wraps an order type and a list of GetBookingSumDataBookList entries in the BaseResponse
 * envelope; the list stays null until set, and getData returns it uncopied.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetBookingSumResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	String order_type;

	List<GetBookingSumDataBookList> data;

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public List<GetBookingSumDataBookList> getData() {
		return data;
	}

	public void setData(List<GetBookingSumDataBookList> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

	
}
