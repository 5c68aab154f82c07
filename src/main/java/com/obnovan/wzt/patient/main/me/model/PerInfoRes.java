/*
 * Extends BaseModel with a single PerInfo payload, which stays null until setData stores one.
 */
package com.obnovan.wzt.patient.main.me.model;

import com.obnovan.wzt.main.BaseModel;

public class PerInfoRes extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	private PerInfo data;

	public PerInfo getData() {
		return data;
	}

	public void setData(PerInfo data) {
		this.data = data;
	}

}
