/*
 * Carries the details of one activity: ids, names, costs and headcount, venue flag, status, three
 * timestamps, address, integral settings, description, age and level limits, gender, a user id, a
 * list of GetActivityInfoPromise entries and a GetActivityInfoActivityUser record. It is a plain
 * serializable holder, and each getter and setter returns or stores its value unchanged. Most
 * numeric-looking values arrive as Strings, so callers must parse them and handle null or
 * non-numeric text. The times are primitive longs that read 0 when absent.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetActivityInfoActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	String act_id;

	String pro_name;
	
	String act_name;

	/**
	 * Both costs are text, so totalling or comparing them needs parsing first.
	 */
	String act_cost_total;

	String act_cost;

	/**
	 * Also text rather than a number; parse it before any arithmetic, allowing for null.
	 */
	String act_people_number;

	String is_venues;

	String status;

	/**
	 * The three times are primitive longs, so a missing value reads 0 rather than null; this class
	 * fixes no unit for them.
	 */
	long add_time;

	long act_time;

	String act_address;

	String give_integral;

	String integral_type;

	String act_desc;

	long end_time;

	/**
	 * The age bounds are separate Strings, and nothing here checks that min_age is not above
	 * max_age.
	 */
	String min_age;

	String max_age;

	String sport_level;

	String gender;

	String user_id;
	
	/**
	 * Null until set; the getter hands back the stored list itself, so edits to it change this
	 * object.
	 */
	List<GetActivityInfoPromise> promise;
	
	/**
	 * Nested user record; null unless one was supplied.
	 */
	GetActivityInfoActivityUser user_info;
	

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}
	
	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}


	public String getAct_name() {
		return act_name;
	}

	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	public String getAct_cost_total() {
		return act_cost_total;
	}

	public void setAct_cost_total(String act_cost_total) {
		this.act_cost_total = act_cost_total;
	}

	public String getAct_cost() {
		return act_cost;
	}

	public void setAct_cost(String act_cost) {
		this.act_cost = act_cost;
	}

	public String getAct_people_number() {
		return act_people_number;
	}

	public void setAct_people_number(String act_people_number) {
		this.act_people_number = act_people_number;
	}

	public String getIs_venues() {
		return is_venues;
	}

	public void setIs_venues(String is_venues) {
		this.is_venues = is_venues;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public long getAct_time() {
		return act_time;
	}

	public void setAct_time(long act_time) {
		this.act_time = act_time;
	}

	public String getAct_address() {
		return act_address;
	}

	public void setAct_address(String act_address) {
		this.act_address = act_address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGive_integral() {
		return give_integral;
	}

	public void setGive_integral(String give_integral) {
		this.give_integral = give_integral;
	}

	public String getIntegral_type() {
		return integral_type;
	}

	public void setIntegral_type(String integral_type) {
		this.integral_type = integral_type;
	}

	public String getAct_desc() {
		return act_desc;
	}

	public void setAct_desc(String act_desc) {
		this.act_desc = act_desc;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public String getMin_age() {
		return min_age;
	}

	public void setMin_age(String min_age) {
		this.min_age = min_age;
	}

	public String getMax_age() {
		return max_age;
	}

	public void setMax_age(String max_age) {
		this.max_age = max_age;
	}

	public String getSport_level() {
		return sport_level;
	}

	public void setSport_level(String sport_level) {
		this.sport_level = sport_level;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public List<GetActivityInfoPromise> getPromise() {
		return promise;
	}

	public void setPromise(List<GetActivityInfoPromise> promise) {
		this.promise = promise;
	}

	public GetActivityInfoActivityUser getUser_info() {
		return user_info;
	}

	public void setUser_info(GetActivityInfoActivityUser user_info) {
		this.user_info = user_info;
	}

	/**
	 * Returns the serialization version constant and has no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

	

}
