package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /Patient/getMyVisitList: one page of appointments; lastPage equals
 * Constant.NOT_LAST_PAGE while more pages follow.
 */
public class AppointmentListResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<AppointmentInfo> data;

	public String getLastPage() {
		return lastPage;
	}
	public List<AppointmentInfo> getData() {
		return data;
	}
}
