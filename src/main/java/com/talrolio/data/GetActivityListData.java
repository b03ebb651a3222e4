/*
 * One activity in a list: its id, name, address, cost, people count and times, a profile of age,
 * avatar, gender and nick name, pro_name, and the list of promises.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetActivityListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String act_address;
	String act_cost;
	String act_id;
	String act_name;
	/**
	 * Kept apart from the promise list, so this count and the list size may differ.
	 */
	int act_people_number;
	/**
	 * act_time and add_time are longs whose unit this class does not fix.
	 */
	long act_time;
	long add_time;
	String age;
	String avatar;
	String gender;
	String nick_name;
	String pro_name;
	/**
	 * Each entry adds status and ids to a user profile; the list is returned by reference.
	 */
	List<GetActivityListDataPromise> promise;
	public String getAct_address() { return act_address; }
	public String getAct_cost() { return act_cost; }
	public String getAct_id() { return act_id; }
	public String getAct_name() { return act_name; }
	public int getAct_people_number() { return act_people_number; }
	public long getAct_time() { return act_time; }
	public long getAdd_time() { return add_time; }
	public String getAge() { return age; }
	public String getAvatar() { return avatar; }
	public String getGender() { return gender; }
	public String getNick_name() { return nick_name; }
	public String getPro_name() { return pro_name; }
	public List<GetActivityListDataPromise> getPromise() { return promise; }
}
