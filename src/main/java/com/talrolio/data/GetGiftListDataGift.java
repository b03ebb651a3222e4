/*
 * A read-only gift entry with an id, a name, a type, descriptions, an image URL, a convert time
 * string, a credit and an original credit.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetGiftListDataGift implements Serializable {
	private static final long serialVersionUID = 1L;
	String convert_time;
	/**
	 * credit and original_credit are independent ints; their difference, for example 100 minus 80
	 * giving 20, is left for callers to compute.
	 */
	int credit;
	String description;
	String gift_id;
	String images_url;
	String name;
	int original_credit;
	String short_description;
	String type;
	public String getConvert_time() { return convert_time; }
	public int getCredit() { return credit; }
	public String getDescription() { return description; }
	public String getGift_id() { return gift_id; }
	public String getImages_url() { return images_url; }
	public String getName() { return name; }
	public int getOriginal_credit() { return original_credit; }
	public String getShort_description() { return short_description; }
	public String getType() { return type; }
}
