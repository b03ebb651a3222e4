/*
 * Extends BaseResponse with a list of SportsAssistantData, passed through its getter and setter
 * without copying or null checks.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class SportsAssistantRequest extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private List<SportsAssistantData> data;

    public List<SportsAssistantData> getData() {
        return data;
    }

    public void setData(List<SportsAssistantData> data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
