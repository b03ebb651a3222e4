/*
 * A user comment with an avatar, a float rank, content, a long creation time, a user id and
 * attached pictures.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String avatar;
	float comment_rank;
	String content;
	long create_time;
	/**
	 * Null when no pictures were set, so check it before iterating.
	 */
	List<OPInfoPicBean> image_list;
	String user_id;
	public String getAvatar() { return avatar; }
	public float getComment_rank() { return comment_rank; }
	public String getContent() { return content; }
	public long getCreate_time() { return create_time; }
	public List<OPInfoPicBean> getImage_list() { return image_list; }
	public String getUser_id() { return user_id; }
}
