/*
 * A read-only venue entry with ids, a name, an image, string prices, a region and double
 * coordinates, with a creator from the helper inherited from ParcelableBean.
 */
package com.talrolio.data;

public class GetIndexDataVenueList extends ParcelableBean {
	private static final long serialVersionUID = 1L;
	String business_id;
	/**
	 * A string, so test it by comparing text, not as a boolean.
	 */
	String can_order;
	String category_id;
	String index_image;
	double latitude;
	double longitude;
	String name;
	String price;
	String promote_price;
	String sub_region;
	public String getBusiness_id() { return business_id; }
	public String getCan_order() { return can_order; }
	public String getCategory_id() { return category_id; }
	public String getIndex_image() { return index_image; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getName() { return name; }
	public String getPrice() { return price; }
	public String getPromote_price() { return promote_price; }
	public String getSub_region() { return sub_region; }
	/**
	 * Built by the inherited creator helper from this class object, as in BusinessBean.
	 */
	public static final Creator<GetIndexDataVenueList> CREATOR = creator(GetIndexDataVenueList.class);
}
