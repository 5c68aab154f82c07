/*
 * Holds one doctor row with every field as text; being Serializable lets a row go into an Intent
 * or Bundle. Every field has a setter except availableSourceTotal, which has only a getter.
 */
package com.obnovan.wzt.patient.newest.model;

import java.io.Serializable;

public class DoctorListInfo implements Serializable {
	/*医生列表对象*/
	private static final long serialVersionUID = 1L;

	private String doctor_id;
	private String real_name;
	private String avatar;
	private String major;
	private String hospital;
	private String title;
	/**
	 * A count kept as text, so any numeric use needs parsing first.
	 */
	private String availableSourceTotal;

	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAvailableSourceTotal() {
		return availableSourceTotal;
	}
}
