/*
 * One system message: a boxed type, an int id, user and time strings, message text and type, and
 * two nested payloads, SystemMsgDateMsg and SystemMsgDateMsg2.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SystemMsgData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer, so it can hold null. Unboxing a null into an int throws NullPointerException.
	 */
	Integer type;
	int id;
	String user_id;
	String add_time;
	String message_type;
	String message;
	SystemMsgDateMsg message1;
	SystemMsgDateMsg2 message2;
	public void setType(Integer type) { this.type = type; }
	public int getId() { return id; }
	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such as
	 * "12a", for " 7" since spaces are not trimmed, and for values above 2147483647.
	 */
	public void setId(String id) { this.id = Integer.parseInt(id); }
	public void setUser_id(String user_id) { this.user_id = user_id; }
	public String getAdd_time() { return add_time; }
	public void setAdd_time(String add_time) { this.add_time = add_time; }
	public String getMessage_type() { return message_type; }
	public void setMessage_type(String message_type) { this.message_type = message_type; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public SystemMsgDateMsg getMessage1() { return message1; }
	public void setMessage1(SystemMsgDateMsg message1) { this.message1 = message1; }
	public SystemMsgDateMsg2 getMessage2() { return message2; }
	public void setMessage2(SystemMsgDateMsg2 message2) { this.message2 = message2; }
}
