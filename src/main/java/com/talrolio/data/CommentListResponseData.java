/*
 * A read-only comment row with a long add time, the content, and the commenter's name and avatar.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CommentListResponseData implements Serializable {
	private static final long serialVersionUID = 1L;
	long add_time;
	String content;
	String user_avatar;
	String user_name;
	public long getAdd_time() { return add_time; }
	public String getContent() { return content; }
	public String getUser_avatar() { return user_avatar; }
	public String getUser_name() { return user_name; }
}
