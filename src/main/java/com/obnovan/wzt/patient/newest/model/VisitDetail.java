/*
 * One visit day: date, weekday, a vpId and the free slot count, all text with getters only.
 */
package com.obnovan.wzt.patient.newest.model;

public class VisitDetail {
	/*出诊日对象*/
	private String day;
	private String week;
	private String vpId;
	private String availableSource;

	public String getDay() {
		return day;
	}
	public String getWeek() {
		return week;
	}
	public String getVpId() {
		return vpId;
	}
	public String getAvailableSource() {
		return availableSource;
	}
}
