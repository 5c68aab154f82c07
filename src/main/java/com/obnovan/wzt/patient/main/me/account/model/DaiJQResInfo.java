/*
 * Holds the coupons as a list in data beside the status fields inherited from BaseModel; getData
 * returns that same list.
 */
package com.obnovan.wzt.patient.main.me.account.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply to couponList: the user's coupons.
 */
public class DaiJQResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private List<DaiJQInfo> data;

	public List<DaiJQInfo> getData() {
		return data;
	}

}
