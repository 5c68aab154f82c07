/*
 * Holds the one history entry in data beside the status fields inherited from BaseModel.
 */
package com.obnovan.wzt.patient.main.me.account.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply to /Patient/accoutChargeDetail: one entry.
 */
public class AccountDetailRes extends BaseModel {

	private static final long serialVersionUID = 1L;
	private AccountDetailInfo data;

	public AccountDetailInfo getData() {
		return data;
	}

}
