/*
 * A read-only comment notice: the sender's name and avatar, the comment text, the related post
 * text, a thumbnail and a long add time.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCommentMessageListData implements Serializable {
	private static final long serialVersionUID = 1L;
	long add_time;
	String com_content;
	String from_user_avatar;
	String from_user_name;
	String post_content;
	String thumb_url;
	public long getAdd_time() { return add_time; }
	public String getCom_content() { return com_content; }
	public String getFrom_user_avatar() { return from_user_avatar; }
	public String getFrom_user_name() { return from_user_name; }
	public String getPost_content() { return post_content; }
	public String getThumb_url() { return thumb_url; }
}
