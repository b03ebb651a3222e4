/*
 * Second nested message payload with act_id, act_name, act_time, content, pro_name, status and
 * user_id strings, each set through a setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SystemMsgDateMsg2 implements Serializable {
	private static final long serialVersionUID = 1L;
	String act_id;
	String act_name;
	String act_time;
	String content;
	String pro_name;
	String status;
	String user_id;
	public void setAct_id(String act_id) { this.act_id = act_id; }
	public void setAct_name(String act_name) { this.act_name = act_name; }
	public void setAct_time(String act_time) { this.act_time = act_time; }
	/**
	 * content is the only field with a getter. act_time is text, so any ordering by it compares
	 * strings.
	 */
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public void setPro_name(String pro_name) { this.pro_name = pro_name; }
	public void setStatus(String status) { this.status = status; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
}
