/*
 * Serializable data holder for one venue. It keeps string id, name, image_url, is_recommend,
 * sub_region and category_id, double latitude and longitude, a list of GetVenuesListDataCategories
 * and a boolean isFirst. All accessors are plain, so nothing checks the coordinates or ties
 * category_id to category_list.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetVenuesListData implements Serializable {
    private static final long serialVersionUID = 1L;

    String venues_id;
    String venues_name;
    String image_url;
    /**
     * A String, not a boolean; its getter returns the raw text unchanged.
     */
    String is_recommend;
    String sub_region;
    /**
     * Defaults to 0.0 when unset, so a position that was never filled reads as 0,0 rather than as
     * missing.
     */
    double latitude;
    double longitude;
    List<GetVenuesListDataCategories> category_list;
    /**
     * Defaults to false. The accessors isFirst and setFirst follow the JavaBeans boolean pattern,
     * so tools that go by accessors see a property named first. Tools that read fields directly
     * see isFirst.
     */
    boolean isFirst;
    String category_id;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getVenues_id() {
        return venues_id;
    }

    public void setVenues_id(String venues_id) {
        this.venues_id = venues_id;
    }

    public String getVenues_name() {
        return venues_name;
    }

    public void setVenues_name(String venues_name) {
        this.venues_name = venues_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getSub_region() {
        return sub_region;
    }

    public void setSub_region(String sub_region) {
        this.sub_region = sub_region;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the stored list reference, so changes through it alter this venue.
     */
    public List<GetVenuesListDataCategories> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<GetVenuesListDataCategories> category_list) {
        this.category_list = category_list;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
