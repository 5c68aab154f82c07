package com.obnovan.wzt.patient.main.example.model;

/**
 * Marks a consultation as read in the default database; id is the consultation id (primary key,
 * not generated), statue 1 means read.
 */
public class ReadConsulationInfo {
	private String id;
	private int statue;

	public void setId(String id) {
		this.id = id;
	}
	public void setStatue(int statue) {
		this.statue = statue;
	}
}
