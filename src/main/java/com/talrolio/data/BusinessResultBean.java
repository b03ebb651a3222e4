/*
 * Response listing businesses: BaseResponse plus a list of BusinessBean. Its getter returns the
 * stored list itself, which is null when the field was never set.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class BusinessResultBean extends BaseResponse{
    private static final long serialVersionUID = 1L;
    private List<BusinessBean> businesses;
    public List<BusinessBean> getBusinesses() {
        return businesses;
    }
    public void setBusinesses(List<BusinessBean> businesses) {
        this.businesses = businesses;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
}
