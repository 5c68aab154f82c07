/*
 * Holds the history entries as a list in data beside BaseModel's fields; getData returns that same
 * list object.
 */
package com.obnovan.wzt.patient.main.me.account.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply to /Patient/accoutChargeList: the whole account history.
 */
public class AccountDetailResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private List<AccountDetailInfo> data;

	public List<AccountDetailInfo> getData() {
		return data;
	}

}
