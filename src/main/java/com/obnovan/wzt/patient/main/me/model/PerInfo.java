package com.obnovan.wzt.patient.main.me.model;

/**
 * The patient's profile as /patient/perInfo returns it. born_time is a number of seconds as
 * text. cashCoupon is only sent when the request asks for it (cashCoupon=1).
 */
public class PerInfo {

	private String real_name;
	private String sex;
	private String nickname;
	private String born_time;
	private String avatar;
	private String illhistory;
	private String allergy;
	private CashCoupon cashCoupon;

	public String getReal_name() {
		return real_name;
	}

	public String getSex() {
		return sex;
	}

	public String getNickname() {
		return nickname;
	}

	public String getBorn_time() {
		return born_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIllhistory() {
		return illhistory;
	}

	public String getAllergy() {
		return allergy;
	}

	public CashCoupon getCashCoupon() {
		return cashCoupon;
	}

	/**
	 * 余额与代金券: the balance and the number of coupons, both as text.
	 */
	public static class CashCoupon {
		private String cashAmount;
		private String couponCount;

		public String getCashAmount() {
			return cashAmount;
		}

		public String getCouponCount() {
			return couponCount;
		}
	}
}
