/*
 * Holds one s_image_url string that can be set through its setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class PicBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String s_image_url;
	public void setS_image_url(String s_image_url) { this.s_image_url = s_image_url; }
}
