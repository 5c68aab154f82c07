/*
 * Adds to BaseModel the list of DoctorAvgInfo reviews of one doctor; the list is null when the
 * reply has no data.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /tender/listDoctorAppraise.
 */
public class DoctorAvgResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<DoctorAvgInfo> data;

	public List<DoctorAvgInfo> getData() {
		return data;
	}
}
