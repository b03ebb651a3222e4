/*
 * Serializable data holder for the index payload. It keeps lists of GetIndexDataVenueList and
 * GetIndexDataAdList, two CategoriesBean lists, an ArrayList of RecommendCourseData and an int
 * has_more_course. Getters return the stored references rather than copies, so changes made
 * through a returned list show up in this object.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetIndexData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts at 0 even when nothing is set; only setHas_more_course changes it.
     */
    private int has_more_course = 0;
    private List<GetIndexDataVenueList> venue_list;
    private List<GetIndexDataAdList> ad_list;
    private List<CategoriesBean> categories;
    /**
     * Kept apart from categories although the element type is the same; each list has its own
     * getter and setter.
     */
    private List<CategoriesBean> moncard_categories;
    /**
     * Declared as ArrayList rather than List, so setRecommend_course_list accepts only an
     * ArrayList; other List implementations must be copied into one first.
     */
    private ArrayList<RecommendCourseData> recommend_course_list;

    public int getHas_more_course() {
        return has_more_course;
    }

    public void setHas_more_course(int has_more_course) {
        this.has_more_course = has_more_course;
    }

    public List<CategoriesBean> getMoncard_categories() {
        return moncard_categories;
    }

    public void setMoncard_categories(List<CategoriesBean> moncard_categories) {
        this.moncard_categories = moncard_categories;
    }

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoriesBean> categories) {
        this.categories = categories;
    }

    public List<GetIndexDataAdList> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<GetIndexDataAdList> ad_list) {
        this.ad_list = ad_list;
    }

    public List<GetIndexDataVenueList> getVenue_list() {
        return venue_list;
    }

    public void setVenue_list(List<GetIndexDataVenueList> venue_list) {
        this.venue_list = venue_list;
    }


    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public ArrayList<RecommendCourseData> getRecommend_course_list() {
        return recommend_course_list;
    }

    public void setRecommend_course_list(ArrayList<RecommendCourseData> recommend_course_list) {
        this.recommend_course_list = recommend_course_list;
    }


}
