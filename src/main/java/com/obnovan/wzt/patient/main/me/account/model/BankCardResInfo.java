package com.obnovan.wzt.patient.main.me.account.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply to the bank card list; data is null when no card is bound.
 */
public class BankCardResInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private List<BankCardInfo> data;

	public List<BankCardInfo> getData() {
		return data;
	}

}
