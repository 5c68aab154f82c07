/*
 * Reuses NearMapInfo, so a search hit carries the same fields as a map entry; the list is null
 * when the reply has no data.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /VisitPatient/searchDoctor.
 */
public class SearchDoctorRes extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<NearMapInfo> data;

	public List<NearMapInfo> getData() {
		return data;
	}
}
