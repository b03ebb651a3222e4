/*
 * Wraps a list of coach comments, each with a time, content, a string rank, a user name and
 * attached pictures.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class GetCoachCommentListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	List<Comment> data;
	public List<Comment> getData() { return data; }

	/**
	 * Also used as the element type of GetCoachInfoResponse.CoachInfo's comment_list, so changes
	 * here reach that class too.
	 */
	public static class Comment implements Serializable {
		long add_time;
		String content;
		List<OPInfoPicBean> image_list;
		String rank;
		String user_name;
		public long getAdd_time() { return add_time; }
		public String getContent() { return content; }
		public List<OPInfoPicBean> getImage_list() { return image_list; }
		public String getRank() { return rank; }
		public String getUser_name() { return user_name; }
	}
}
