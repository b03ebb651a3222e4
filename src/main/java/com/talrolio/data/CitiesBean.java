/*
 * A city with an id, a name, string coordinates and a list of regions; the select flag is its only
 * settable field.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class CitiesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String city_id;
	String city_name;
	String latitude;
	String longitude;
	List<RegionsBean> regions;
	/**
	 * Starts false on each new instance.
	 */
	boolean select;
	public String getCity_id() { return city_id; }
	public String getCity_name() { return city_name; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public List<RegionsBean> getRegions() { return regions; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
