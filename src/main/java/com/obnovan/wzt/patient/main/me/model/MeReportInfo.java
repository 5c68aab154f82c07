/*
 * Holds one review as text fields with getters only, so grade and type must be parsed by whoever
 * reads them as numbers.
 */
package com.obnovan.wzt.patient.main.me.model;

/**
 * One review of Constant.meAppraise (我的评价), given or received.
 */
public class MeReportInfo {
	private String nickname;
	private String thumb_avatar;
	private String phone;
	private String content;
	/** 星级 1..5 */
	private String grade;
	private String time;
	/** 订单号 */
	private String ordercode;
	/** 1 悬赏, 2 预约 */
	private String type;

	public String getNickname() {
		return nickname;
	}
	public String getThumb_avatar() {
		return thumb_avatar;
	}
	public String getPhone() {
		return phone;
	}
	public String getContent() {
		return content;
	}
	/**
	 * Text such as "4"; the 1..5 range in the field comment is not checked here.
	 */
	public String getGrade() {
		return grade;
	}
	public String getTime() {
		return time;
	}
	public String getOrdercode() {
		return ordercode;
	}
	public String getType() {
		return type;
	}
}
