/*
 * Wraps one tender's detail; getData() returns the TenderDetailInfo, or null when the reply had no
 * data object.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /tender/getTender.
 */
public class TenderDetailResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private TenderDetailInfo data;

	public TenderDetailInfo getData() {
		return data;
	}
}
