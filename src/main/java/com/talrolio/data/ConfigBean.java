/*
 * Serializable bag of app configuration values: payment method settings, customer phone, help and
 * website links, a download address, share text, an update profile, an activity image, coach city
 * ids, an app version string, a forum search data version and a refund rule link. Each member is a
 * bare field accessor, so values are kept exactly as supplied, null included.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class ConfigBean  implements Serializable{
    /**
     * Fixed version id; changing it stops earlier serialized ConfigBean instances from
     * deserializing.
     */
    private static final long serialVersionUID = 8535413068802783163L;
    /**
     * The payment method text sits beside payment_method_payid, a list of PayIdBean. The two are
     * set separately, and nothing keeps them consistent.
     */
    private String payment_method;
    private String customer_phone;
    private String help_url;
    private String android_download_address;
    private String business_cooperation;
    private String share_app_text;
    private String website;
    private ConfigBeanUpdateProfile update_profile;
    private String activity_image_url;
    /**
     * Kept as a single string rather than a list, so any per-city check must parse it in the
     * caller.
     */
    private String coach_open_city_ids;
    /**
     * As a string it does not order numerically: for example, "1.10" sorts before "1.9" as text.
     */
    private String android_app_version_v;
    private List<PayIdBean> payment_method_payid;

    public String getAndroid_app_version_v() {
        return android_app_version_v;
    }

    public void setAndroid_app_version_v(String android_app_version_v) {
        this.android_app_version_v = android_app_version_v;
    }

    public List<PayIdBean> getPayment_method_payid() {
        return payment_method_payid;
    }

    public void setPayment_method_payid(List<PayIdBean> payment_method_payid) {
        this.payment_method_payid = payment_method_payid;
    }

    public ConfigBeanUpdateProfile getUpdate_profile() {
        return update_profile;
    }

    public void setUpdate_profile(ConfigBeanUpdateProfile update_profile) {
        this.update_profile = update_profile;
    }

    public String getActivity_image_url() {
        return activity_image_url;
    }

    public void setActivity_image_url(String activity_image_url) {
        this.activity_image_url = activity_image_url;
    }

    public String getPayment_method() {
        return payment_method;
    }
    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }
    public String getCustomer_phone() {
        return customer_phone;
    }
    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }
    public String getHelp_url() {
        return help_url;
    }
    public void setHelp_url(String help_url) {
        this.help_url = help_url;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
	public String getAndroid_download_address() {
		return android_download_address;
	}
	public void setAndroid_download_address(String android_download_address) {
		this.android_download_address = android_download_address;
	}
	public String getBusiness_cooperation() {
		return business_cooperation;
	}
	public void setBusiness_cooperation(String business_cooperation) {
		this.business_cooperation = business_cooperation;
	}
	public String getShare_app_text() {
		return share_app_text;
	}
	public void setShare_app_text(String share_app_text) {
		this.share_app_text = share_app_text;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}

    public String getCoach_open_city_ids() {
        return coach_open_city_ids;
    }

    public void setCoach_open_city_ids(String coach_open_city_ids) {
        this.coach_open_city_ids = coach_open_city_ids;
    }

	/**
	 * Float version number with no setter, so it stays 0 unless filled by field access. Equality
	 * checks on a float are fragile.
	 */
	float forum_search_data_ver;
	String refund_rule_url;
	public float getForum_search_data_ver() { return forum_search_data_ver; }
	public String getRefund_rule_url() { return refund_rule_url; }
}
