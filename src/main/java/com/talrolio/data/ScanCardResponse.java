/*
 * Adds a single ScanCardData payload to BaseResponse, with a fixed non-default stream version id
 * and plain accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

/**
 * 扫码返回数据
 *
 */
public class ScanCardResponse extends BaseResponse {
    private static final long serialVersionUID = -6683140860988120315L;
    private ScanCardData data;

    public ScanCardData getData() {
        return data;
    }

    public void setData(ScanCardData data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
