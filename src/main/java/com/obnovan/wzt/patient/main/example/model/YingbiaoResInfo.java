/*
 * Wraps one bid's details; getData() returns the YingbiaoInfo, or null when data is absent.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /tender/bidContent.
 */
public class YingbiaoResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private YingbiaoInfo data;

	public YingbiaoInfo getData() {
		return data;
	}
}
