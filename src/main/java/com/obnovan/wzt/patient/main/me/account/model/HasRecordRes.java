package com.obnovan.wzt.patient.main.me.account.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply to hasAccoutCharge: data "1" when the account has history entries, else "0".
 */
public class HasRecordRes extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String data;

	public String getData() {
		return data;
	}

}
