package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /patient/perInfo as the booking screen reads it.
 */
public class AcountResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private AcountInfo data;

	public AcountInfo getData() {
		return data;
	}
}
