package com.obnovan.wzt.patient.main.me.account.model;

import java.io.Serializable;

/**
 * One entry of the account history. cal is "+" or "-", money_type 1 is income and 2 expense.
 * type_id picks the detail section: 2 withdrawal to a bank card, 8 charge, 13 refund; relations
 * holds the bank card or refund data of such an entry.
 */
public class AccountDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String type_id;
	private String title;
	private String time;
	private String cal;
	private String money;
	private String status;
	private String desc;
	private int money_type;
	private Relations relations;

	public String getId() {
		return id;
	}

	public String getType_id() {
		return type_id;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getCal() {
		return cal;
	}

	public String getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public int getMoney_type() {
		return money_type;
	}

	public Relations getRelations() {
		return relations;
	}

	public static class Relations implements Serializable {

		private static final long serialVersionUID = 1L;
		private String bank_name;
		private String bank_card;
		private String account_name;
		private String withdraw_status;
		private String refund_desc;

		public String getBank_name() {
			return bank_name;
		}

		public String getBank_card() {
			return bank_card;
		}

		public String getAccount_name() {
			return account_name;
		}

		public String getWithdraw_status() {
			return withdraw_status;
		}

		public String getRefund_desc() {
			return refund_desc;
		}
	}
}
