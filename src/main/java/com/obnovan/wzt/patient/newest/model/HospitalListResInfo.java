/*
 * Adds the hospital list to the BaseModel reply fields; getData returns it as parsed.
 */
package com.obnovan.wzt.patient.newest.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /VisitPatient/getHospitalList.
 */
public class HospitalListResInfo extends BaseModel {
	private List<HospitalListInfo> data;

	public List<HospitalListInfo> getData() {
		return data;
	}
}
