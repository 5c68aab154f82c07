package com.obnovan.wzt.main;

import java.io.Serializable;

/**
 * Envelope of every server reply: {"status":"1","msg":"2","data":...}. Replies with a payload
 * extend this and add their own data field.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
