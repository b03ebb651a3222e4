/*
 * Wraps one WebClassCourse, a type with no data fields, in a BaseResponse with plain accessors.
 */
package com.talrolio.data;

import base.BaseResponse;

public class WebCourseResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private WebClassCourse data;

    public WebClassCourse getData() {
        return data;
    }

    public void setData(WebClassCourse data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
