/*
 * Wraps one SearchStaticData in a BaseResponse; unlike its sibling classes it has no static serial
 * id accessor.
 */
package com.talrolio.data;

import base.BaseResponse;

public class SearchStaticDataResponse extends BaseResponse {
    private static final long serialVersionUID = -1788452098887221181L;
    private SearchStaticData data;

    public SearchStaticData getData() {
        return data;
    }

    public void setData(SearchStaticData data) {
        this.data = data;
    }

}
