/*
 * Holds a list of MessageCountData and an order count on top of BaseResponse; the list has a
 * getter and a setter, while the count has only a getter.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class MessageCountResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    List<MessageCountData> data;

    public List<MessageCountData> getData() {
        return data;
    }

    public void setData(List<MessageCountData> data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	int orderCount;
	public int getOrderCount() { return orderCount; }
}
