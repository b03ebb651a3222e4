/*
 * A read-only city id and name; GetCityListData groups these under a province.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCityListCityData implements Serializable {
	private static final long serialVersionUID = 1L;
	String city_id;
	String city_name;
	public String getCity_id() { return city_id; }
	public String getCity_name() { return city_name; }
}
