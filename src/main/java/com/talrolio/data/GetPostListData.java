/*
 * Holds one post for a list: author and circle strings, content, two long times, a comment count
 * and a list of GetPostListDataAttachList attachments.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetPostListData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * add_time and last_update_time are primitive longs, so a missing value reads as 0, which
	 * looks the same as a real zero.
	 */
	long add_time;
	/**
	 * Null when no attachments were supplied. The getter returns this same list rather than a copy
	 * or an empty list, so callers check for null before iterating.
	 */
	List<GetPostListDataAttachList> attach_list;
	String city_name;
	int comment_count;
	String content;
	String coterie_cover_img;
	String coterie_id;
	String coterie_name;
	String id;
	long last_update_time;
	String user_avatar;
	String user_id;
	String user_name;
	public long getAdd_time() { return add_time; }
	public List<GetPostListDataAttachList> getAttach_list() { return attach_list; }
	public String getCity_name() { return city_name; }
	public int getComment_count() { return comment_count; }
	public String getContent() { return content; }
	public String getCoterie_cover_img() { return coterie_cover_img; }
	public String getCoterie_name() { return coterie_name; }
	public String getCoterie_id() { return coterie_id; }
	public String getId() { return id; }
	public long getLast_update_time() { return last_update_time; }
	public String getUser_avatar() { return user_avatar; }
	public String getUser_id() { return user_id; }
	public String getUser_name() { return user_name; }
}
