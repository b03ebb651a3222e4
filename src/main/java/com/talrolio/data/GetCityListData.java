/*
 * A province's id and name with its list of cities; the list getter returns the stored list, or
 * null if none was set.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetCityListData implements Serializable {
	private static final long serialVersionUID = 1L;
	List<GetCityListCityData> city_list;
	String province_id;
	String province_name;
	public List<GetCityListCityData> getCity_list() { return city_list; }
	public String getProvince_id() { return province_id; }
	public String getProvince_name() { return province_name; }
}
