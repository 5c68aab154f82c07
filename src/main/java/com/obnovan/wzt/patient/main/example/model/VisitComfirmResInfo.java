package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /VisitPatient/confirmVisit. isPay "0" means the slot is not paid for yet; any other
 * value means the patient already booked it.
 */
public class VisitComfirmResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String isPay;

	public String getIsPay() {
		return isPay;
	}
}
