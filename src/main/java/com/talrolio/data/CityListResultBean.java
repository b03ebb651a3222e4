/*
 * Adds a read-only list of CitiesBean to the fields BaseResponse defines.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.util.List;

public class CityListResultBean extends BaseResponse {
	private static final long serialVersionUID = 1L;
	List<CitiesBean> cities;
	public List<CitiesBean> getCities() { return cities; }
}
