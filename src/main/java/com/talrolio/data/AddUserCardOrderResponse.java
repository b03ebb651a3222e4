/*
 * Response body that extends BaseResponse with a single AddUserCardOrderData payload field,
 * exposed through plain getter and setter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class AddUserCardOrderResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    AddUserCardOrderData data;

    public AddUserCardOrderData getData() {
        return data;
    }

    public void setData(AddUserCardOrderData data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
