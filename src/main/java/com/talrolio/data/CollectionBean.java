/*
 * A read-only record of a collected venue, with its ids, name, address, phone, site, counts and
 * coordinates all held as strings.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CollectionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String business_address;
	String business_id;
	String business_name;
	String business_phone;
	String business_site;
	String category_id;
	/**
	 * The counts are strings, so callers must parse them before arithmetic and handle null when
	 * unset.
	 */
	String evaluate_num;
	String like_num;
	String latitude;
	String longitude;
	/**
	 * Each getter here has a same-named String setter in BusinessBean, so a collected entry can be
	 * copied into a BusinessBean field by field.
	 */
	public String getBusiness_address() { return business_address; }
	public String getBusiness_id() { return business_id; }
	public String getBusiness_name() { return business_name; }
	public String getBusiness_phone() { return business_phone; }
	public String getBusiness_site() { return business_site; }
	public String getCategory_id() { return category_id; }
	public String getEvaluate_num() { return evaluate_num; }
	public String getLike_num() { return like_num; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
}
