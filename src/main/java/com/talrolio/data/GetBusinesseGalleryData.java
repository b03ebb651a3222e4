/*
 * A read-only gallery image with a title, a description and a thumbnail URL.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetBusinesseGalleryData implements Serializable {
	private static final long serialVersionUID = 1L;
	String img_desc;
	String img_title;
	String thumb_url;
	public String getImg_desc() { return img_desc; }
	public String getImg_title() { return img_title; }
	public String getThumb_url() { return thumb_url; }
}
