/*
 * Describes a venue with its ids, rating, coordinates, prices, promotions and contact fields, and
 * gets its creator from a helper inherited from ParcelableBean. Most fields have both a getter and
 * a setter; a few flags and the promotion list can only be read.
 */
package com.talrolio.data;

import java.util.List;

public class BusinessBean extends ParcelableBean {
	private static final long serialVersionUID = 1L;
	String business_id;
	String category_id;
	/**
	 * A float average, so an unset rating and a genuine zero both read as 0 and can't be told
	 * apart.
	 */
	float comment_avg;
	String is_card_user;
	String is_often;
	int is_support_club;
	/**
	 * Coordinates are strings here, unlike the double fields of GetIndexDataVenueList, so callers
	 * must parse them before any arithmetic.
	 */
	String latitude;
	String longitude;
	String name;
	String price;
	/**
	 * Has no setter; getPromote_list returns the stored reference, which is null if it was never
	 * assigned.
	 */
	List<String> promote_list;
	String promote_price;
	String sub_region;
	String address;
	String business_address;
	String business_name;
	String business_phone;
	String business_site;
	String evaluate_num;
	String like_num;
	public String getBusiness_id() { return business_id; }
	public void setBusiness_id(String business_id) { this.business_id = business_id; }
	public String getCategory_id() { return category_id; }
	public void setCategory_id(String category_id) { this.category_id = category_id; }
	public float getComment_avg() { return comment_avg; }
	public void setComment_avg(float comment_avg) { this.comment_avg = comment_avg; }
	public String getIs_card_user() { return is_card_user; }
	public String getIs_often() { return is_often; }
	public int getIs_support_club() { return is_support_club; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public List<String> getPromote_list() { return promote_list; }
	public String getPromote_price() { return promote_price; }
	public void setPromote_price(String promote_price) { this.promote_price = promote_price; }
	public String getSub_region() { return sub_region; }
	public void setSub_region(String sub_region) { this.sub_region = sub_region; }
	/**
	 * The setters from address through like_num store values that no getter in this class reads
	 * back.
	 */
	public void setAddress(String address) { this.address = address; }
	public void setBusiness_address(String business_address) { this.business_address = business_address; }
	public void setBusiness_name(String business_name) { this.business_name = business_name; }
	public void setBusiness_phone(String business_phone) { this.business_phone = business_phone; }
	public void setBusiness_site(String business_site) { this.business_site = business_site; }
	public void setEvaluate_num(String evaluate_num) { this.evaluate_num = evaluate_num; }
	public void setLike_num(String like_num) { this.like_num = like_num; }
	/**
	 * Built by the inherited creator helper from this class object; Creator is not imported, so it
	 * resolves through the superclass or this package.
	 */
	public static final Creator<BusinessBean> CREATOR = creator(BusinessBean.class);
}
