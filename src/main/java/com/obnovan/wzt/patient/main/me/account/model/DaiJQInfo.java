package com.obnovan.wzt.patient.main.me.account.model;

/**
 * A coupon (代金券). amount is a whole number of yuan, endTime the last day in seconds, status
 * "1" while unused.
 */
public class DaiJQInfo {

	private String id;
	private String amount;
	private String endTime;
	private String status;

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStatus() {
		return status;
	}

}
