/*
 * Holds one appointment as a plain bean with a getter and a setter for each of its nine string
 * fields. No value is checked or converted, so each field keeps exactly the text it was given,
 * including null.
 */
package com.obnovan.wzt.patient.main.example.model;

import java.io.Serializable;

/**
 * One appointment of the patient. status "1" booked, "2" completed, "-1" cancelled.
 */
public class AppointmentInfo implements Serializable {
	/**
	 * The fixed version id keeps the serialized form stable, so an instance passed as a
	 * Serializable extra reads back into the same class.
	 */
	private static final long serialVersionUID = 1L;

	private String orderid;
	private String realname;
	private String title;
	private String hospital;
	private String major;
	private String visitData;
	private String address;
	/**
	 * status holds the codes from the class comment as text, so compare it with equals("1") and
	 * not as a number; "-1" is a string too.
	 */
	private String status;
	private String avatar;

	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getVisitData() {
		return visitData;
	}
	public void setVisitData(String visitData) {
		this.visitData = visitData;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
