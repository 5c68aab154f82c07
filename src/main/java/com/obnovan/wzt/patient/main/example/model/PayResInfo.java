package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /Pay/payCallBack; only status and msg are read.
 */
public class PayResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;
}
