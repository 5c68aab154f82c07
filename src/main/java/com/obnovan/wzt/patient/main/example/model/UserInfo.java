package com.obnovan.wzt.patient.main.example.model;

/**
 * The logged-in user of a login reply; only the new session token is read.
 */
public class UserInfo {
	private String token;

	public String getToken() {
		return token;
	}
}
