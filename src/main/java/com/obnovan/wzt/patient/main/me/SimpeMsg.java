package com.obnovan.wzt.patient.main.me;

import com.obnovan.wzt.main.BaseModel;

/**
 * A reply that carries only status and msg (cancelVisit, visitApprise).
 */
public class SimpeMsg extends BaseModel {
	private static final long serialVersionUID = 1L;
}
