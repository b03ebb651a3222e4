/*
 * Holds a list of RecordVenueData on a BaseResponse, with a getter and a setter that pass the list
 * reference through unchanged.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class RecordVenueResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private List<RecordVenueData> data;

    public List<RecordVenueData> getData() {
        return data;
    }

    public void setData(List<RecordVenueData> data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
