package com.obnovan.wzt.patient.main.me.model;

import java.io.Serializable;

/**
 * One work or education entry of a doctor's resume. The same fields serve both kinds: school is
 * the school or the work unit, department the major or the post, education the degree or the
 * department. isSelect is the text "true" or "false" (the list's delete marker).
 */
public class EducationModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String school;
	private String department;
	private String education;
	private String time;
	private String time_finsh;
	private String isSelect;

	public String getId() {
		return id;
	}

	public String getSchool() {
		return school;
	}

	public String getDepartment() {
		return department;
	}

	public String getEducation() {
		return education;
	}

	public String getTime() {
		return time;
	}

	public String getTime_finsh() {
		return time_finsh;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

}
