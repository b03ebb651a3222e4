/*
 * Holds one img_url string, null until assigned.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetVenuesListDataCategories implements Serializable {
	private static final long serialVersionUID = 1L;
	String img_url;
	public String getImg_url() { return img_url; }
}
