/*
 * Holds one picture's id, image_url and thumb_url, plus a nested PicBean.
 */
package com.talrolio.data;

import java.io.Serializable;

public class OPInfoPicBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id and image_url have setters, so code outside the package can change them after the object
	 * is built.
	 */
	String id;
	String image_url;
	String thumb_url;
	PicBean pic;
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getImage_url() { return image_url; }
	public void setImage_url(String image_url) { this.image_url = image_url; }
	public String getThumb_url() { return thumb_url; }
	public void setPic(PicBean pic) { this.pic = pic; }
}
