package com.obnovan.wzt.patient.login;

import com.obnovan.wzt.main.BaseModel;

/**
 * Login reply; type "2" marks a user newly registered through a third-party sign-in.
 */
public class HttpResult extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}
}
