/*
 * Aggregates a user profile: avatar strings, city, gender, nick_name and signature, a list of
 * GetUserInfoDataCoterie entries, one GetUserInfoDataPost and a nested UserBean.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetUserInfoData implements Serializable {
	private static final long serialVersionUID = 1L;
	String avatar;
	String avatar_original;
	List<GetUserInfoDataCoterie> been_coterie;
	String city_name;
	String gender;
	String nick_name;
	/**
	 * Nested objects and the list are null when absent. A chained call such as
	 * getPost().getContent() needs a null check at each step.
	 */
	GetUserInfoDataPost post;
	String signature;
	UserBean user_info;
	public String getAvatar() { return avatar; }
	public String getAvatar_original() { return avatar_original; }
	public List<GetUserInfoDataCoterie> getBeen_coterie() { return been_coterie; }
	public String getCity_name() { return city_name; }
	public String getGender() { return gender; }
	public String getNick_name() { return nick_name; }
	public GetUserInfoDataPost getPost() { return post; }
	public String getSignature() { return signature; }
	public UserBean getUser_info() { return user_info; }
}
