package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /VisitPatient/nearMap: the doctors around a point.
 */
public class NearMapResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<NearMapInfo> data;

	public List<NearMapInfo> getData() {
		return data;
	}
}
