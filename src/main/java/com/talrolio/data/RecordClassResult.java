/*
 * Carries a list of RecordClassData on a BaseResponse; the list stays null until setData is
 * called.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class RecordClassResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private List<RecordClassData> data;

    public List<RecordClassData> getData() {
        return data;
    }

    public void setData(List<RecordClassData> data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
