package com.obnovan.wzt.patient.main.example.model;

/**
 * One appraisal of /tender/orderAppraise: by the patient (userId is the patient) or by the doctor.
 */
public class OrderAppraiseInfo {
	/** 评价人 */
	private String userId;
	private String nickname;
	/** 被评价人昵称 */
	private String b_nickname;
	private String avatar;
	private String content;
	private String time;
	/** 星级 */
	private String grade;
	/** 应标id */
	private String bid;

	public String getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getB_nickname() {
		return b_nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	public String getGrade() {
		return grade;
	}
	public String getBid() {
		return bid;
	}
}
