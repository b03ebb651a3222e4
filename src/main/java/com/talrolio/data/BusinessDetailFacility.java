/*
 * A read-only facility entry with a name, an icon, a thumbnail, an image count and a list of
 * strings.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class BusinessDetailFacility implements Serializable {
	private static final long serialVersionUID = 1L;
	String icon_url;
	/**
	 * Stored separately from list, so nothing here keeps the count and the list size in step.
	 */
	int image_count;
	List<String> list;
	String name;
	String thumb_url;
	public String getIcon_url() { return icon_url; }
	public int getImage_count() { return image_count; }
	public List<String> getList() { return list; }
	public String getName() { return name; }
	public String getThumb_url() { return thumb_url; }
}
