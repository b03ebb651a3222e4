/*
 * Extends BaseResponse with a PayRequestData payload, which has a getter and a setter, and a
 * pay_url string that can only be read.
 */
package com.talrolio.data;

import base.BaseResponse;

public class PayRequestResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    PayRequestData data;

    public PayRequestData getData() {
        return data;
    }

    public void setData(PayRequestData data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	String pay_url;
	public String getPay_url() { return pay_url; }
}
