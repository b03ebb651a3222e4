/*
 * A read-only service entry with a name, an icon URL and a list of strings; getList returns the
 * stored list itself.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class BusinessDetailService implements Serializable {
	private static final long serialVersionUID = 1L;
	String icon_url;
	List<String> list;
	String name;
	public String getIcon_url() { return icon_url; }
	public List<String> getList() { return list; }
	public String getName() { return name; }
}
