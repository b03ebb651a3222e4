/*
 * Carries one MonthVenueDate payload on a BaseResponse; the value that getData returns is the one
 * stored by setDate.
 */
package com.talrolio.data;

import base.BaseResponse;

public class MonthVenueResult extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private MonthVenueDate data;

    public MonthVenueDate getData() {
        return data;
    }

    public void setDate(MonthVenueDate data) {
        this.data = data;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
