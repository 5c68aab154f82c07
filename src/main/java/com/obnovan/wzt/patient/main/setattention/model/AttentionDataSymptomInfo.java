package com.obnovan.wzt.patient.main.setattention.model;

import java.io.Serializable;

/**
 * A symptom of /ConsultationAttention/showAttention ("data.symptom"). Also cached in the default
 * database (id is the primary key) and passed in an Intent. selected is "1" or "0".
 */
public class AttentionDataSymptomInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String selected;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
}
