/*
 * Serializable entry holding fifteen strings for venue, category, course, contact and location
 * details, plus an onShow integer; SportsAssistantRequest carries a list of these. Every field is
 * private and reached only through its getter and setter, so nothing is computed or checked here.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SportsAssistantData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as an unparsed string; this class does no date handling.
     */
    private String date;
    private String venues_name;
    private String venues_id;
    private String category_id;
    private String category_img_url;
    /**
     * Start and end times are plain strings with no format enforced here, so any ordering or
     * comparison has to be done by callers.
     */
    private String course_start_time;
    private String course_end_time;
    private String course_name;
    private String course_id;
    private String address;
    private String phone;
    /**
     * Latitude and longitude are stored as strings, so callers must parse them before numeric use,
     * and a null or non-numeric value passes through without any check.
     */
    private String latitude;
    private String longitude;
    private String notice;
    private String moncard_course_url;
    /**
     * Starts at 0, the same as the int default; setOnShow accepts any integer without a range
     * check.
     */
    private int onShow = 0;

    public int getOnShow() {
        return onShow;
    }

    public void setOnShow(int onShow) {
        this.onShow = onShow;
    }

    public String getMoncard_course_url() {
        return moncard_course_url;
    }

    public void setMoncard_course_url(String moncard_course_url) {
        this.moncard_course_url = moncard_course_url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVenues_name() {
        return venues_name;
    }

    public void setVenues_name(String venues_name) {
        this.venues_name = venues_name;
    }

    public String getVenues_id() {
        return venues_id;
    }

    public void setVenues_id(String venues_id) {
        this.venues_id = venues_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCourse_start_time() {
        return course_start_time;
    }

    public void setCourse_start_time(String course_start_time) {
        this.course_start_time = course_start_time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_end_time() {
        return course_end_time;
    }

    public void setCourse_end_time(String course_end_time) {
        this.course_end_time = course_end_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Static accessor for the constant stream id, usable without an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getCategory_img_url() {
        return category_img_url;
    }

    public void setCategory_img_url(String category_img_url) {
        this.category_img_url = category_img_url;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }
}
