package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /Pay/cancelTender; only msg is read.
 */
public class TenderCancelResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;
}
