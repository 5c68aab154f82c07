/*
 * One hospital entry with id, name and doctor count, all text with getters and no setters.
 */
package com.obnovan.wzt.patient.newest.model;

public class HospitalListInfo {
	/*医院对象*/
	private String hospitalId;
	private String hospitalName;
	private String doctorCount;

	public String getHospitalId() {
		return hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public String getDoctorCount() {
		return doctorCount;
	}
}
