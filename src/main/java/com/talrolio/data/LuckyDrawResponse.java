/*
 * Wraps one LuckyDrawData payload, public and also reachable through its getter and setter, plus a
 * public base_response field of type BaseResponseInfo.
 */
package com.talrolio.data;

import base.BaseResponse;

public class LuckyDrawResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    public LuckyDrawData data;

    public LuckyDrawData getData() {
        return data;
    }

    public void setData(LuckyDrawData data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	public BaseResponseInfo base_response;
}
