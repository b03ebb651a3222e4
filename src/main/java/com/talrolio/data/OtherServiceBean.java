/*
 * Pairs a service_name with an image_url, both strings that stay null when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class OtherServiceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String image_url;
	String service_name;
	public String getImage_url() { return image_url; }
	public String getService_name() { return service_name; }
}
