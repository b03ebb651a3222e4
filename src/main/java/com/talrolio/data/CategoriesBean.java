/*
 * A read-only category entry with an id, a name, a normal image URL and an active image URL.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CategoriesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String active_image_url;
	String category_id;
	String category_name;
	String image_url;
	/**
	 * An int, the same type as BusinessBean's field of this name, so the two compare directly.
	 */
	int is_support_club;
	public String getActive_image_url() { return active_image_url; }
	public String getCategory_id() { return category_id; }
	public String getCategory_name() { return category_name; }
	public String getImage_url() { return image_url; }
	public int getIs_support_club() { return is_support_club; }
}
