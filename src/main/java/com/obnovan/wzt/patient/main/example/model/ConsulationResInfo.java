package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /Consultation/getConsultation: one page of consultations and the lastPage flag.
 */
public class ConsulationResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<ConsulationInfo> data;

	public String getLastPage() {
		return lastPage;
	}
	public List<ConsulationInfo> getData() {
		return data;
	}
}
