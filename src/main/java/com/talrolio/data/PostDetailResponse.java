/*
 * Wraps one GetPostListData payload in a BaseResponse subclass, with a plain getter, a setter and
 * a static accessor for the stream version id.
 */
package com.talrolio.data;

import base.BaseResponse;

public class PostDetailResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;
    GetPostListData data;

    public GetPostListData getData() {
        return data;
    }

    public void setData(GetPostListData data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
