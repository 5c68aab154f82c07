package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /tender/appraise and /tender/tenderContact; only status and msg are read.
 */
public class Appraise extends BaseModel {
	private static final long serialVersionUID = 1L;
}
