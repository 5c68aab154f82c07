/*
 * Keeps the unsent question form. The chosen department and symptom are each stored twice, once as
 * an id and once as the display name, together with sex, age and the free text.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * Draft of the question form, kept as a single row in the "AddConsulationDb" database. id is
 * generated on save.
 */
public class ConsulationInfoCache {
	/**
	 * id has no getter or setter, so code here never reads or writes it; it exists only as the row
	 * key.
	 */
	private int id;
	/**
	 * majorId pairs with major, and symptomId with symptom. Keep each pair in step when one of
	 * them changes.
	 */
	private String majorId;
	private String symptomId;
	private String sex;
	/**
	 * age is kept as typed text, so a blank or non-numeric entry is stored unchanged.
	 */
	private String age;
	private String major;
	private String details;
	private String symptom;

	public String getMajorId() {
		return majorId;
	}
	public void setMajorId(String majorId) {
		this.majorId = majorId;
	}
	public String getSymptomId() {
		return symptomId;
	}
	public void setSymptomId(String symptomId) {
		this.symptomId = symptomId;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public String getSymptom() {
		return symptom;
	}
	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}
}
