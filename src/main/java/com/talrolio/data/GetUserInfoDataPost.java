/*
 * Summarizes one post: content, a has_attach flag held as a string, thumb_url, and an int
 * user_post_count that reads 0 when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetUserInfoDataPost implements Serializable {
	private static final long serialVersionUID = 1L;
	String content;
	String has_attach;
	String thumb_url;
	int user_post_count;
	public String getContent() { return content; }
	public String getHas_attach() { return has_attach; }
	public String getThumb_url() { return thumb_url; }
	public int getUser_post_count() { return user_post_count; }
}
