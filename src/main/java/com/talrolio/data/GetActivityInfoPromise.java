/*
 * Holds one promise entry of an activity: its id, a status, the promising user's id and an avatar
 * string, each stored and returned unchanged through a getter and setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetActivityInfoPromise implements Serializable {

	private static final long serialVersionUID = 1L;

	String promise_id;

	/**
	 * Free text; this class assigns its values no meaning and checks none.
	 */
	String status;

	String promise_user_id;

	String avatar;

	public String getPromise_id() {
		return promise_id;
	}

	public void setPromise_id(String promise_id) {
		this.promise_id = promise_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPromise_user_id() {
		return promise_user_id;
	}

	public void setPromise_user_id(String promise_user_id) {
		this.promise_user_id = promise_user_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
