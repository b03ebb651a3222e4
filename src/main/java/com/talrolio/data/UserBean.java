/*
 * Holds one user's profile on a BaseResponse: identity and login strings, money and credit
 * figures, appointment statistics, and lists of pictures, open-info entries, court entries and
 * coteries, mostly as private fields with a getter and a setter each. It also has a nested
 * UserBean data field read through getData, together with login_token and city_id, which have
 * getters only, and has_password, which has only a setter. Callers may therefore read profile
 * values either from this object or from the one getData returns, depending on which one was
 * filled.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class UserBean extends BaseResponse {
    private static final long serialVersionUID = -6236085186593926441L;
    private String user_id;
    /**
     * Kept as a string; this class does not encode or decode it.
     */
    private String login_encode;
    /**
     * Flags such as this one, is_setpassword and is_quick are strings rather than booleans, so
     * callers must compare them as text, and each is null while unset.
     */
    private String is_set_paypassword;
    private int credit;
    /**
     * rc_uid, im_token, frozen_money, been_court_num, post, been_coterie and is_quick are
     * package-private, so classes in com.talrolio.data can set them without the setters.
     */
    String rc_uid;
    String im_token;
    /**
     * This and user_money are floats, which keep only about seven significant digits: 12345678.9
     * is stored as 12345679.
     */
    float frozen_money;
    String been_court_num;
    /**
     * Single nested GetUserInfoDataPost object, null until set.
     */
    GetUserInfoDataPost post;
    List<GetUserInfoDataCoterie> been_coterie;
    String is_quick;
    private String is_setpassword;
    private String phone;
    private String nick_name;
    private String birthday;
    private String gender;
    private String avatar;
    /**
     * Independent of avatar; setting one leaves the other as it was.
     */
    private String avatar_original;
    /**
     * A string like birthday, so nothing here derives one from the other.
     */
    private String age;
    private String sport_plan;
    private String interested_sport;
    private String interested_sport_level;
    private String city_name;
    private String signature;
    private String user_club_status;
    private float user_money;
    /**
     * Float with no range enforced; setAppointment_rate stores any value given.
     */
    private float appointment_rate;
    private int appointment_total;
    /**
     * Stored as a string; no day arithmetic is done in this class.
     */
    private String usable_days;
    /**
     * equipment and gallery share the OPInfoPicBean element type but are separate lists; the
     * getters return the stored lists, so changes made through them show up here.
     */
    private List<OPInfoPicBean> equipment;
    private List<OPInfoPicBean> gallery;
    /**
     * Each entry is an OPInfoBean with open_nick_name, open_type and open_user_id strings.
     */
    private List<OPInfoBean> open_info;
    /**
     * List of OPInfoVenue, each holding two ids, a name, a sub-region name and hour_cnt.
     */
    private List<OPInfoVenue> been_court_list;

    public String getIm_token() {
        return im_token;
    }

    public void setIm_token(String im_token) {
        this.im_token = im_token;
    }

    public String getRc_uid() {
        return rc_uid;
    }

    public void setRc_uid(String rc_uid) {
        this.rc_uid = rc_uid;
    }

    public String getIs_quick() {
        return is_quick;
    }

    public void setIs_quick(String is_quick) {
        this.is_quick = is_quick;
    }

    public float getFrozen_money() {
        return frozen_money;
    }

    public void setFrozen_money(float frozen_money) {
        this.frozen_money = frozen_money;
    }

    public String getBeen_court_num() {
        return been_court_num;
    }

    public void setBeen_court_num(String been_court_num) {
        this.been_court_num = been_court_num;
    }

    public GetUserInfoDataPost getPost() {
        return post;
    }

    public void setPost(GetUserInfoDataPost post) {
        this.post = post;
    }

    public List<GetUserInfoDataCoterie> getBeen_coterie() {
        return been_coterie;
    }

    public void setBeen_coterie(List<GetUserInfoDataCoterie> been_coterie) {
        this.been_coterie = been_coterie;
    }

    public String getIs_set_paypassword() {
        return is_set_paypassword;
    }

    public void setIs_set_paypassword(String is_set_paypassword) {
        this.is_set_paypassword = is_set_paypassword;
    }

    public String getIs_setpassword() {
        return is_setpassword;
    }

    public void setIs_setpassword(String is_setpassword) {
        this.is_setpassword = is_setpassword;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public List<OPInfoVenue> getBeen_court_list() {
        return been_court_list;
    }

    public void setBeen_court_list(List<OPInfoVenue> been_court_list) {
        this.been_court_list = been_court_list;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatar_original() {
        return avatar_original;
    }

    public void setAvatar_original(String avatar_original) {
        this.avatar_original = avatar_original;
    }

    public String getSport_plan() {
        return sport_plan;
    }

    public void setSport_plan(String sport_plan) {
        this.sport_plan = sport_plan;
    }

    public String getInterested_sport() {
        return interested_sport;
    }

    public void setInterested_sport(String interested_sport) {
        this.interested_sport = interested_sport;
    }

    public String getInterested_sport_level() {
        return interested_sport_level;
    }

    public void setInterested_sport_level(String interested_sport_level) {
        this.interested_sport_level = interested_sport_level;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public List<OPInfoPicBean> getGallery() {
        return gallery;
    }

    public void setGallery(List<OPInfoPicBean> gallery) {
        this.gallery = gallery;
    }

    public List<OPInfoPicBean> getEquipment() {
        return equipment;
    }

    public void setEquipment(List<OPInfoPicBean> equipment) {
        this.equipment = equipment;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin_encode() {
        return login_encode;
    }

    public void setLogin_encode(String login_encode) {
        this.login_encode = login_encode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<OPInfoBean> getOpen_info() {
        return open_info;
    }

    public void setOpen_info(List<OPInfoBean> open_info) {
        this.open_info = open_info;
    }

    public float getUser_money() {
        return user_money;
    }

    public void setUser_money(float user_money) {
        this.user_money = user_money;
    }

    public float getAppointment_rate() {
        return appointment_rate;
    }

    public void setAppointment_rate(float appointment_rate) {
        this.appointment_rate = appointment_rate;
    }

    public int getAppointment_total() {
        return appointment_total;
    }

    public void setAppointment_total(int appointment_total) {
        this.appointment_total = appointment_total;
    }

    public String getUser_club_status() {
        return user_club_status;
    }

    public void setUser_club_status(String user_club_status) {
        this.user_club_status = user_club_status;
    }

    public String getUsable_days() {
        return usable_days;
    }

    public void setUsable_days(String usable_days) {
        this.usable_days = usable_days;
    }

	/**
	 * Nested UserBean of the same type, so a response can hold a second user object inside this
	 * one; it has a getter but no setter and is null unless filled elsewhere.
	 */
	UserBean data;
	/**
	 * login_token and city_id can only be read here and has_password can only be written; none of
	 * the three is used by the other members of this class.
	 */
	String login_token;
	String has_password;
	public UserBean getData() { return data; }
	public String getLogin_token() { return login_token; }
	public void setHas_password(String has_password) { this.has_password = has_password; }

	String city_id;
	public String getCity_id() { return city_id; }
}
