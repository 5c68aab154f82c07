package com.obnovan.wzt.patient.main.example.model;

/**
 * The patient's account as /patient/perInfo returns it with cashCoupon=1: only the balance is
 * read.
 */
public class AcountInfo {
	private CashCoupon cashCoupon;

	public CashCoupon getCashCoupon() {
		return cashCoupon;
	}

	public static class CashCoupon {
		/** 可用余额 */
		private String cashAmount;

		public String getCashAmount() {
			return cashAmount;
		}
	}
}
