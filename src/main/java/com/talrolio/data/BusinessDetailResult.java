package com.talrolio.data;

import base.BaseResponse;

/**
 * Wraps a single BusinessDetail under businesses, unlike BusinessResultBean whose businesses field
 * is a list.
 */
public class BusinessDetailResult extends BaseResponse{
    private static final long serialVersionUID = 1L;
private BusinessDetail businesses;

/**
 * @return the businesses
 */
public BusinessDetail getBusinesses() {
	return businesses;
}

/**
 * @param businesses the businesses to set
 */
public void setBusinesses(BusinessDetail businesses) {
	this.businesses = businesses;
}

/**
 * @return the serialversionuid
 */
public static long getSerialversionuid() {
	return serialVersionUID;
}


}
