/*
 * Serializable holder for the several status fields that different server replies use. Only status
 * and msg have setters; the other fields are filled outside these methods and read through
 * getters.
 */
package base;

import java.io.Serializable;

/**
 * Common part of every server answer: status and message as the server sends them.
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;
	public int code;
	public String message;
	private int err;
	private int infoCode;
	private int isSuccess;
	private String resultCode;
	private String resultMessage;
	private Object data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getErr() {
		return err;
	}

	public int getInfoCode() {
		return infoCode;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * The cast is unchecked because of erasure, so a wrong target type fails with
	 * ClassCastException only where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getData() {
		return (T) data;
	}
}
