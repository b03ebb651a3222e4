/*
 * A read-only serializable entry giving a category's id, its name and a small image URL; none of
 * them can be set outside the package.
 */
package com.talrolio.data;

import java.io.Serializable;

public class BusinessDetailCategories implements Serializable {
	private static final long serialVersionUID = 1L;
	String category_id;
	String category_name;
	String small_image_url;
	public String getCategory_id() { return category_id; }
	public String getCategory_name() { return category_name; }
	public String getSmall_image_url() { return small_image_url; }
}
