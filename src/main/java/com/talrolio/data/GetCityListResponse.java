/*
 * Wraps a list of GetCityListData in the BaseResponse envelope, plus a separate cityHot list of
 * GetCityListCityData that has a getter but no setter.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCityListResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	List<GetCityListData> data;

	public List<GetCityListData> getData() {
		return data;
	}

	public void setData(List<GetCityListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	

	List<GetCityListCityData> cityHot;
	public List<GetCityListCityData> getCityHot() { return cityHot; }
}
