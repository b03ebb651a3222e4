/*
 * Serializable holder for one business's detail: identity and location, contact, booking settings,
 * pricing and promotion, ratings, facilities, services, categories and refund terms. Every member
 * is a direct getter or setter over one field, with no checks or conversion, so nulls and unparsed
 * strings pass straight through. Getters hand back the stored list objects themselves, so a caller
 * that changes a returned list changes this object's state. Several values appear twice in
 * different shapes, such as other_service beside other_service_list, and category_id beside
 * category_id_list and categories. Nothing here keeps these pairs in step.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class BusinessDetail implements Serializable {
    /**
     * Fixed explicit version id. Java serialization compares it on reading, so changing it makes
     * previously serialized instances fail to load.
     */
    private static final long serialVersionUID = -2804578042747175692L;

    /**
     * Order flag kept as a string rather than a boolean, so callers compare its text; it is null
     * until a value is set.
     */
    private String can_order;
    private String telephone;
    private String business_id;
    private String image_url;
    /**
     * Promotion text. Together with promote_start_date, promote_end_date and promote_price it
     * describes a promotion, but nothing here checks that the dates are ordered or that the price
     * parses.
     */
    private String promote_message;
    private String notice;
    /**
     * Booking cycle and interval are strings with no unit recorded here, so any conversion to
     * numbers or durations must be done by callers.
     */
    private String book_cycle;
    private String book_interval;
    /**
     * Facility images use one element type, while facilities below uses another. The two lists are
     * set independently of each other.
     */
    private List<BusinessDetailFacility> facility_list_image;// 设施
    private String name;
    /**
     * Price is text, so numeric use needs parsing first.
     */
    private String price;
    private String category_id;
    private String city_id;
    private String region_id;
    private String address;
    private String price_desc;// 价格
    private String other_service;// 其它服务
    private List<String> characteristic_list;// 特色标签
    private String description;// 简介
    /**
     * Coordinates are strings. Parse them with Double.parseDouble or similar before using them for
     * maps or distances, and guard against null.
     */
    private String latitude;// 纬度
    private String longitude;// 经度
    /**
     * A string flag like can_order, not a boolean, so its values are compared as text.
     */
    private String is_collect;// 是否已经收藏
    /**
     * image_count is an int and comment_avg a float, so both default to 0 when unset. The string
     * count field comment_count defaults to null instead.
     */
    private int image_count;// 图片的数量
    private float comment_avg;// 评论平均分
    private String promote_start_date;// 优惠开始时间
    private String promote_end_date;// 优惠结束时间
    private String promote_price;// 优惠金额
    private String sub_region;
    private String venues_desc;// 场地描述
    private String comment_count;// 评论数
    private List<BusinessDetailfacilities> facilities;
    private List<OtherServiceBean> other_service_list;
    /**
     * Several category ids as plain strings, held next to the single category_id and the
     * categories objects.
     */
    private List<String> category_id_list;
    /**
     * Transit and metro directions are free text strings, with no structure enforced.
     */
    private String transit_info;
    private String metro_info;
    private List<BusinessDetailService> service_list;
    /**
     * An int flag that defaults to 0 when unset; its allowed values are not defined here.
     */
    private int is_refund ;
    /**
     * Refund message text is stored independently of is_refund, so the two may disagree.
     */
    private String refund_message;
    private List<BusinessDetailCategories> categories;

    public String getRefund_message() {
        return refund_message;
    }

    public void setRefund_message(String refund_message) {
        this.refund_message = refund_message;
    }

    public List<BusinessDetailService> getService_list() {
        return service_list;
    }
    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * object.
     */
    public void setService_list(List<BusinessDetailService> service_list) {
        this.service_list = service_list;
    }
    public List<BusinessDetailFacility> getFacility_list_image() {
        return facility_list_image;
    }

    public void setFacility_list_image(List<BusinessDetailFacility> facility_list_image) {
        this.facility_list_image = facility_list_image;
    }
    public String getTransit_info() {
        return transit_info;
    }

    public void setTransit_info(String transit_info) {
        this.transit_info = transit_info;
    }

    public String getMetro_info() {
        return metro_info;
    }

    public void setMetro_info(String metro_info) {
        this.metro_info = metro_info;
    }
    public int getIs_refund() {
        return is_refund;
    }
    public void setIs_refund(int is_refund) {
        this.is_refund = is_refund;
    }
    public String getVenues_desc() {
        return venues_desc;
    }

    public void setVenues_desc(String venues_desc) {
        this.venues_desc = venues_desc;
    }

    public String getSub_region() {
        return sub_region;
    }

    public void setSub_region(String sub_region) {
        this.sub_region = sub_region;
    }

    public String getCan_order() {
        return can_order;
    }

    public void setCan_order(String can_order) {
        this.can_order = can_order;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPromote_start_date() {
        return promote_start_date;
    }

    /**
     * The date is kept as the raw string given; no format is parsed or checked here.
     */
    public void setPromote_start_date(String promote_start_date) {
        this.promote_start_date = promote_start_date;
    }

    public String getPromote_end_date() {
        return promote_end_date;
    }

    public void setPromote_end_date(String promote_end_date) {
        this.promote_end_date = promote_end_date;
    }

    public String getBook_cycle() {
        return book_cycle;
    }

    public void setBook_cycle(String book_cycle) {
        this.book_cycle = book_cycle;
    }

    public String getBook_interval() {
        return book_interval;
    }

    public void setBook_interval(String book_interval) {
        this.book_interval = book_interval;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public float getComment_avg() {
        return comment_avg;
    }

    /**
     * No range check is made, so any float passed in is kept, including values outside a rating
     * scale.
     */
    public void setComment_avg(float comment_avg) {
        this.comment_avg = comment_avg;
    }

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public String getIs_collect() {
        return is_collect;
    }

    /**
     * Stores the favourite flag text; changing it here changes only this object, not any stored
     * favourite.
     */
    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public List<BusinessDetailfacilities> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<BusinessDetailfacilities> facilities) {
        this.facilities = facilities;
    }

    public String getPromote_price() {
        return promote_price;
    }

    public void setPromote_price(String promote_price) {
        this.promote_price = promote_price;
    }

    public List<OtherServiceBean> getOther_service_list() {
        return other_service_list;
    }
    public void setOther_service_list(List<OtherServiceBean> other_service_list) {
        this.other_service_list = other_service_list;
    }
    public List<BusinessDetailCategories> getCategories() {
        return categories;
    }
    public void setCategories(List<BusinessDetailCategories> categories) {
        this.categories = categories;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return the promote_message
     */
    public String getPromote_message() {
        return promote_message;
    }

    /**
     * @param promote_message the promote_message to set
     */
    public void setPromote_message(String promote_message) {
        this.promote_message = promote_message;
    }

    /**
     * @return the comment_count
     */
    public String getComment_count() {
        return comment_count;
    }

    /**
     * @return the price
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @param comment_count the comment_count to set
     */
    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOther_service() {
        return other_service;
    }

    public void setOther_service(String other_service) {
        this.other_service = other_service;
    }

    public String getPrice_desc() {
        return price_desc;
    }

    public void setPrice_desc(String price_desc) {
        this.price_desc = price_desc;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    /**
     * @return the characteristic_list
     */
    public List<String> getCharacteristic_list() {
        return characteristic_list;
    }

    /**
     * @param characteristic_list the characteristic_list to set
     */
    public void setCharacteristic_list(List<String> characteristic_list) {
        this.characteristic_list = characteristic_list;
    }

    /**
     * @return the category_id_list
     */
    public List<String> getCategory_id_list() {
        return category_id_list;
    }

    /**
     * @param category_id_list the category_id_list to set
     */
    public void setCategory_id_list(List<String> category_id_list) {
        this.category_id_list = category_id_list;
    }

}
