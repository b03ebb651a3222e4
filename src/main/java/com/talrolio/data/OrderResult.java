/*
 * Holds a list of OrderInfoResponse plus page and totalPage counters on a BaseResponse.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class OrderResult extends BaseResponse {

    private static final long serialVersionUID = 1L;
    private List<OrderInfoResponse> order_list;

    public List<OrderInfoResponse> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(List<OrderInfoResponse> order_list) {
        this.order_list = order_list;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	int page;
	int totalPage;
	public int getPage() { return page; }
	public int getTotalPage() { return totalPage; }
	/**
	 * Returns the same list as getOrder_list, so both names see any change made through
	 * setOrder_list.
	 */
	public List<OrderInfoResponse> getOrders() { return order_list; }
}
