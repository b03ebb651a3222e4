/*
 * Response wrapping an ApplyRefundData payload and, beside it, a refund_info string that has a
 * getter but no setter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class ApplyRefundResponse extends BaseResponse{
    private static final long serialVersionUID = 1L;
   ApplyRefundData data;
public ApplyRefundData getData() {
    return data;
}
public void setData(ApplyRefundData data) {
    this.data = data;
}
public static long getSerialversionuid() {
    return serialVersionUID;
}
   

	String refund_info;
	public String getRefund_info() { return refund_info; }
}
