/*
 * Adds a list of SystemMsgData to BaseResponse; the getter returns the stored list, which stays
 * null until setData fills it.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class SystemMsgResponse extends BaseResponse {
    /**
     * 获取消息列表
     */
    private static final long serialVersionUID = 1L;
    List<SystemMsgData> data;

    public List<SystemMsgData> getData() {
        return data;
    }

    public void setData(List<SystemMsgData> data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
