/*
 * Response wrapping a CheckOrderRefundData payload, plus a refund_info string readable through a
 * getter but with no setter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class CheckOrderRefundResponse extends BaseResponse{
    private static final long serialVersionUID = 1L;
CheckOrderRefundData data;
public CheckOrderRefundData getData() {
    return data;
}
public void setData(CheckOrderRefundData data) {
    this.data = data;
}
public static long getSerialversionuid() {
    return serialVersionUID;
}

	String refund_info;
	public String getRefund_info() { return refund_info; }
}
