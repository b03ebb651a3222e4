/*
 * A read-only profile of an activity user: age, gender, nick name, avatar, appointment rate and
 * appointment total, all strings. GetActivityListDataPromise extends it.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetActivityInfoActivityUser implements Serializable {
	private static final long serialVersionUID = 1L;
	String age;
	String appointment_rate;
	String appointment_total;
	String avatar;
	String gender;
	String nick_name;
	public String getAge() { return age; }
	public String getAppointment_rate() { return appointment_rate; }
	public String getAppointment_total() { return appointment_total; }
	public String getAvatar() { return avatar; }
	public String getGender() { return gender; }
	public String getNick_name() { return nick_name; }
}
