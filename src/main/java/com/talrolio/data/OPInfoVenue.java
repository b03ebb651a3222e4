/*
 * Serializable holder of four private strings and the integer hour_cnt, each reached through a
 * matching getter and setter; UserBean keeps a list of these as been_court_list.
 */
package com.talrolio.data;

import java.io.Serializable;

public class OPInfoVenue implements Serializable {
    private static final long serialVersionUID = 135272423758778549L;
    private String business_id;
    private String category_id;
    /**
     * Primitive int, so an instance that never had it set reports 0 rather than null.
     */
    private int hour_cnt;
    private String name;
    private String sub_region_name;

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

    public int getHour_cnt() {
        return hour_cnt;
    }

    public void setHour_cnt(int hour_cnt) {
        this.hour_cnt = hour_cnt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSub_region_name() {
        return sub_region_name;
    }

    public void setSub_region_name(String sub_region_name) {
        this.sub_region_name = sub_region_name;
    }

    /**
     * Static, so the constant can be read without an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
