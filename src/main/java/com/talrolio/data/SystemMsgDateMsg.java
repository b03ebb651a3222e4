/*
 * Nested message payload of four strings set through setters. content is the one value exposed by
 * a getter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SystemMsgDateMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	String avatar;
	String content;
	String nick_name;
	String user_id;
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public void setNick_name(String nick_name) { this.nick_name = nick_name; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
}
