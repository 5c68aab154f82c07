/*
 * A bound card read only through getters. It is Serializable so a list of cards can travel as an
 * Intent extra, as BankCardListDialog sends it. id goes on as account_id.
 */
package com.obnovan.wzt.patient.main.me.account.model;

import java.io.Serializable;

/**
 * A bound bank card. code is the card number.
 */
public class BankCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String bank_name;
	private String code;
	private String account_name;
	private String branch_name;

	public String getId() {
		return id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getCode() {
		return code;
	}

	public String getAccount_name() {
		return account_name;
	}

	public String getBranch_name() {
		return branch_name;
	}

}
