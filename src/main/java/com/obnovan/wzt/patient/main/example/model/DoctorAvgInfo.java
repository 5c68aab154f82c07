/*
 * Read-only holder of one review: the reviewer's small avatar and phone, the text, its time and
 * the star grade, all kept as strings.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * One review of a doctor in /tender/listDoctorAppraise.
 */
public class DoctorAvgInfo {
	private String thumb_avatar;
	/** 评价人手机 */
	private String phone;
	private String content;
	private String time;
	/** 星级 1..5 */
	private String grade;

	public String getThumb_avatar() {
		return thumb_avatar;
	}
	public String getPhone() {
		return phone;
	}
	public String getContent() {
		return content;
	}
	public String getTime() {
		return time;
	}
	/**
	 * grade comes back as text, so numeric use needs Integer.parseInt, which throws on an empty or
	 * non-numeric value.
	 */
	public String getGrade() {
		return grade;
	}
}
