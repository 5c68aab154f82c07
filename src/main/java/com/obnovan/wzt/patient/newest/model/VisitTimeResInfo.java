package com.obnovan.wzt.patient.newest.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /VisitPatient/visitDetail: the time slots of one visit day.
 */
public class VisitTimeResInfo extends BaseModel {
	private List<VisitTimeInfo> data;

	public List<VisitTimeInfo> getData() {
		return data;
	}
}
