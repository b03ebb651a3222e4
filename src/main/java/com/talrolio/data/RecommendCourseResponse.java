/*
 * Adds a list of RecommendCourseData to BaseResponse; getData returns the stored list itself, so
 * callers share it with this response.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class RecommendCourseResponse extends BaseResponse {
    /**
     * 获取推荐课程
     */
    private static final long serialVersionUID = 1L;
    List<RecommendCourseData> data;

    public List<RecommendCourseData> getData() {
        return data;
    }

    public void setData(List<RecommendCourseData> data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
