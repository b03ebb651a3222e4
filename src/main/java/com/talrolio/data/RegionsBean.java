/*
 * Pairs a region_id with a region_name, both read-only strings that start null.
 */
package com.talrolio.data;

import java.io.Serializable;

public class RegionsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String region_id;
	String region_name;
	public String getRegion_id() { return region_id; }
	public String getRegion_name() { return region_name; }
}
