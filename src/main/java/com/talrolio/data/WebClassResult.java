/*
 * Carries one WebClassData payload on a BaseResponse, passed through its getter and setter without
 * copying or checks.
 */
package com.talrolio.data;

import base.BaseResponse;

public class WebClassResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private WebClassData data;

    public WebClassData getData() {
        return data;
    }

    public void setData(WebClassData data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
