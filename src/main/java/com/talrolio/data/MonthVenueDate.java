/*
 * Describes one venue: address, name, telephone, share and image URLs, a notice, pay_status,
 * image_count, coordinates, and lists of categories, facilities, facility images and services.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class MonthVenueDate implements Serializable {
	private static final long serialVersionUID = 1L;
	String address;
	/**
	 * Each list is null when absent and is returned by reference, so changes a caller makes to it
	 * show up in this object.
	 */
	List<BusinessDetailCategories> categories;
	List<BusinessDetailfacilities> facilities;
	List<BusinessDetailFacility> facility_list_image;
	int image_count;
	/**
	 * Coordinates here are strings, unlike the double pairs in other beans of this package.
	 * Converting them with Double.parseDouble throws on null or empty text.
	 */
	String latitude;
	String longitude;
	String name;
	List<BusinessDetailService> service_list;
	String share_url;
	String telephone;
	String image_url;
	String notice;
	int pay_status;
	public String getImage_url() { return image_url; }
	public String getNotice() { return notice; }
	public int getPay_status() { return pay_status; }
	public String getAddress() { return address; }
	public List<BusinessDetailCategories> getCategories() { return categories; }
	public List<BusinessDetailfacilities> getFacilities() { return facilities; }
	public List<BusinessDetailFacility> getFacility_list_image() { return facility_list_image; }
	public int getImage_count() { return image_count; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public String getName() { return name; }
	public List<BusinessDetailService> getService_list() { return service_list; }
	public String getShare_url() { return share_url; }
	public String getTelephone() { return telephone; }
}
