package com.obnovan.wzt.patient.newest.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /VisitPatient/getDoctorList: one page of doctors; ifLastPage "1" marks the last page.
 */
public class DoctorListResInfo extends BaseModel {
	private String ifLastPage;
	private List<DoctorListInfo> data;

	public String getIfLastPage() {
		return ifLastPage;
	}
	public List<DoctorListInfo> getData() {
		return data;
	}
}
