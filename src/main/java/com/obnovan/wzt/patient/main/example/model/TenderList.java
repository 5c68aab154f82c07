/*
 * Read-only holder of one bid. It records who bid (user id, nickname, avatar, mobile, vocation)
 * and when, the bid's status, and the ids that tie it to the tender and to the bid's own order.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * One bid of /tender/listBid. status 3..6 marks the chosen bid.
 */
public class TenderList {
	/** 应标id */
	private String bi;
	/** 悬赏订单号 */
	private String order;
	/** 应标订单号 */
	private String orderId;
	/**
	 * status is text. To test for the chosen bid, parse it and check 3 <= n <= 6: "4" is chosen
	 * and "2" is not.
	 */
	private String status;
	/** 应标者 */
	private String userId;
	private String nickname;
	private String avatar;
	private String mobile;
	private String time;
	/** 1 医生, 2 护士 */
	private String vocation;

	public String getBi() {
		return bi;
	}
	public String getOrder() {
		return order;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getStatus() {
		return status;
	}
	public String getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getMobile() {
		return mobile;
	}
	public String getTime() {
		return time;
	}
	/**
	 * vocation is compared as text: "1" or "2" as in the field comment; any other value matches
	 * neither.
	 */
	public String getVocation() {
		return vocation;
	}
}
