/*
 * A read-only ad entry that pairs an image URL with a target URL.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetIndexDataAdList implements Serializable {
	private static final long serialVersionUID = 1L;
	String image_url;
	String url;
	public String getImage_url() { return image_url; }
	public String getUrl() { return url; }
}
