/*
 * Response wrapping a list of CardRecordData, plus its own int errcode, which has a getter but no
 * setter and defaults to 0.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class CardRecordResponse extends BaseResponse {
    private static final long serialVersionUID = 2769749015458706468L;
    private List<CardRecordData> data;

    public List<CardRecordData> getData() {
        return data;
    }

    public void setData(List<CardRecordData> data) {
        this.data = data;
    }

	int errcode;
	public int getErrcode() { return errcode; }
}
