/*
 * Wraps the appointment detail under data, next to whatever common fields BaseModel declares.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /Patient/getMyVisitDetail.
 */
public class AppointmentDetailResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private AppointmentDetailInfo data;

	public AppointmentDetailInfo getData() {
		return data;
	}
}
