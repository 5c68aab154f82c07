package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /privilege/login as read on a silent re-login.
 */
public class UserResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}
}
