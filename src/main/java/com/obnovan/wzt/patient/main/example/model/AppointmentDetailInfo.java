/*
 * Plain holder of one appointment detail, with one string field and one getter per value and no
 * setters, so the fields can only be filled from outside by reflection, as a JSON parser does.
 * Status-like fields are string codes and are compared as strings, never parsed as numbers.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * Detail of one appointment. status "1" booked, "2" completed, "-1" cancelled; isCancel "2" means
 * it can no longer be cancelled; isAppraise "0" not rated yet, "1" rated; operator_role "1" means
 * the patient cancelled.
 */
public class AppointmentDetailInfo {
	private String avatars;
	private String name;
	private String title;
	private String hospital;
	private String major;
	/**
	 * The amount is kept as the string received and must be converted before any arithmetic.
	 */
	private String cash;
	private String visit_address;
	private String chance_resean;
	private String dayTime;
	/**
	 * Day and times arrive as separate strings in whatever format the server sends.
	 */
	private String startTime;
	private String endTime;
	private String pay_way;
	private String operator_role;
	private String status;
	private String isCancel;
	private String isAppraise;

	public String getAvatars() {
		return avatars;
	}
	public String getName() {
		return name;
	}
	public String getTitle() {
		return title;
	}
	public String getHospital() {
		return hospital;
	}
	public String getMajor() {
		return major;
	}
	public String getCash() {
		return cash;
	}
	public String getVisit_address() {
		return visit_address;
	}
	public String getChance_resean() {
		return chance_resean;
	}
	public String getDayTime() {
		return dayTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getPay_way() {
		return pay_way;
	}
	public String getOperator_role() {
		return operator_role;
	}
	public String getStatus() {
		return status;
	}
	public String getIsCancel() {
		return isCancel;
	}
	public String getIsAppraise() {
		return isAppraise;
	}
}
