/*
 * Serializable data holder for a mixed set of values: a float version number, keyword strings,
 * many URL strings, description texts and two pay titles. It also keeps lists of CategoriesBean,
 * CitiesBean and ProjectBean plus one ConfigBean. Every field is private and has a plain getter
 * and setter with no validation, so any value, null included, passes through unchanged. List
 * getters return the stored reference, not a copy, so edits through them change this object. No
 * field depends on another; each is set and read on its own.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetStaticData implements Serializable {

    /**
     * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored as a float, so a value like 1.10 is held as 1.1 and trailing zeros are lost; it
     * defaults to 0.0 when unset.
     */
    private float forum_search_data_ver;
    /**
     * Stored and returned exactly as given; no trimming or case change happens here.
     */
    private String alipay_keyword;
    private String qyd_keyword;

    /**
     * These URL fields are plain strings, not java.net.URL, so setting one does no format check;
     * each is null until set.
     */
    private String credit_rule_url;
    private String coupon_rule_url;
    private String user_protocol_url;
    private String user_money_rule_url;
    private String refund_rule_url;

    /**
     * Free text returned exactly as stored.
     */
    private String comment_description;

    /**
     * Two separate texts with their own accessor pairs; nothing here combines them.
     */
    private String recommend_remark;
    private String recommend_description;
    private String credit_description;

    /**
     * Success and failure titles are independent strings; neither has a default.
     */
    private String wap_pay_success_title;
    private String wap_pay_fail_title;

    /**
     * Another block of URL strings, each with its own getter and setter and no format check.
     */
    private String user_card_url;
    private String coach_recruit_url;
    private String moncard_index_url;
    private String moncard_help_url;
    private String moncard_introduce_url;
    private String   moncard_course_url;
    private String group_buy_url;
    /**
     * Holds the same element type as GetIndexData's categories list, but the two lists are
     * separate objects.
     */
    private List<CategoriesBean> categories;
    private List<CitiesBean> cities;
    /**
     * A single ConfigBean, null until setConfig assigns one.
     */
    private ConfigBean config;
    /**
     * Holds a list of ProjectBean despite the singular name; getProject returns the stored
     * reference.
     */
    private List<ProjectBean> project;

    public String getGroup_buy_url() {
        return group_buy_url;
    }

    public void setGroup_buy_url(String group_buy_url) {
        this.group_buy_url = group_buy_url;
    }

    public String getCoach_recruit_url() {
        return coach_recruit_url;
    }

    public void setCoach_recruit_url(String coach_recruit_url) {
        this.coach_recruit_url = coach_recruit_url;
    }

    public String getMoncard_index_url() {
        return moncard_index_url;
    }

    public void setMoncard_index_url(String moncard_index_url) {
        this.moncard_index_url = moncard_index_url;
    }

    public String getMoncard_help_url() {
        return moncard_help_url;
    }

    public void setMoncard_help_url(String moncard_help_url) {
        this.moncard_help_url = moncard_help_url;
    }

    public String getMoncard_course_url() {
        return moncard_course_url;
    }

    public void setMoncard_course_url(String moncard_course_url) {
        this.moncard_course_url = moncard_course_url;
    }

    public float getForum_search_data_ver() {
        return forum_search_data_ver;
    }

    public void setForum_search_data_ver(float forum_search_data_ver) {
        this.forum_search_data_ver = forum_search_data_ver;
    }

    public String getUser_card_url() {
        return user_card_url;
    }

    public void setUser_card_url(String user_card_url) {
        this.user_card_url = user_card_url;
    }

    public String getAlipay_keyword() {
        return alipay_keyword;
    }

    public void setAlipay_keyword(String alipay_keyword) {
        this.alipay_keyword = alipay_keyword;
    }

    public String getQyd_keyword() {
        return qyd_keyword;
    }

    public void setQyd_keyword(String qyd_keyword) {
        this.qyd_keyword = qyd_keyword;
    }

    public String getWap_pay_success_title() {
        return wap_pay_success_title;
    }

    public void setWap_pay_success_title(String wap_pay_success_title) {
        this.wap_pay_success_title = wap_pay_success_title;
    }

    public String getWap_pay_fail_title() {
        return wap_pay_fail_title;
    }

    public void setWap_pay_fail_title(String wap_pay_fail_title) {
        this.wap_pay_fail_title = wap_pay_fail_title;
    }

    public String getRefund_rule_url() {
        return refund_rule_url;
    }

    public void setRefund_rule_url(String refund_rule_url) {
        this.refund_rule_url = refund_rule_url;
    }

    public String getUser_money_rule_url() {
        return user_money_rule_url;
    }

    public void setUser_money_rule_url(String user_money_rule_url) {
        this.user_money_rule_url = user_money_rule_url;
    }

    public String getUser_protocol_url() {
        return user_protocol_url;
    }

    public void setUser_protocol_url(String user_protocol_url) {
        this.user_protocol_url = user_protocol_url;
    }

    public String getCredit_description() {
        return credit_description;
    }

    public void setCredit_description(String credit_description) {
        this.credit_description = credit_description;
    }

    public String getRecommend_description() {
        return recommend_description;
    }

    public void setRecommend_description(String recommend_description) {
        this.recommend_description = recommend_description;
    }

    public String getRecommend_remark() {
        return recommend_remark;
    }

    public void setRecommend_remark(String recommend_remark) {
        this.recommend_remark = recommend_remark;
    }

    public String getComment_description() {
        return comment_description;
    }

    public void setComment_description(String comment_description) {
        this.comment_description = comment_description;
    }

    public String getCoupon_rule_url() {
        return coupon_rule_url;
    }

    public void setCoupon_rule_url(String coupon_rule_url) {
        this.coupon_rule_url = coupon_rule_url;
    }

    public String getCredit_rule_url() {
        return credit_rule_url;
    }

    public void setCredit_rule_url(String credit_rule_url) {
        this.credit_rule_url = credit_rule_url;
    }

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoriesBean> categories) {
        this.categories = categories;
    }

    public List<CitiesBean> getCities() {
        return cities;
    }

    public void setCities(List<CitiesBean> cities) {
        this.cities = cities;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public List<ProjectBean> getProject() {
        return project;
    }

    public void setProject(List<ProjectBean> project) {
        this.project = project;
    }

    /**
     * Static accessor that returns the serialVersionUID constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * The accessors for moncard_introduce_url come after the serial getter, apart from the other
     * moncard ones; member order has no effect on behaviour.
     */
    public String getMoncard_introduce_url() {
        return moncard_introduce_url;
    }

    public void setMoncard_introduce_url(String moncard_introduce_url) {
        this.moncard_introduce_url = moncard_introduce_url;
    }
}
