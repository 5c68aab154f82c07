/*
 * Adds to BaseModel one page of ConnectionInfo messages and the lastPage flag; either stays null
 * when the reply lacks it.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of Constant.contactRecord.
 */
public class ConnectionResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<ConnectionInfo> data;
	private String lastPage;

	public List<ConnectionInfo> getData() {
		return data;
	}

	public String getLastPage() {
		return lastPage;
	}
}
