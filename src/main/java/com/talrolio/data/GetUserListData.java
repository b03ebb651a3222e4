/*
 * Describes one user in a list: age and gender as strings, avatar, nick_name, sport fields,
 * user_id and a coordinate pair.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetUserListData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Because age is a string, sorting by it compares text, so "9" sorts after "10".
	 */
	String age;
	String avatar;
	String gender;
	String interested_sport;
	/**
	 * Primitive doubles, so a user without coordinates reads 0.0, 0.0.
	 */
	double latitude;
	double longitude;
	String nick_name;
	String sport_plan;
	String user_id;
	public String getAge() { return age; }
	public String getAvatar() { return avatar; }
	public String getGender() { return gender; }
	public String getInterested_sport() { return interested_sport; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getNick_name() { return nick_name; }
	public String getSport_plan() { return sport_plan; }
	public String getUser_id() { return user_id; }
}
