package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of Constant.UPDATE_APP: the latest version of the app.
 */
public class UpdateAppResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private UpdateAppInfo data;

	public UpdateAppInfo getData() {
		return data;
	}
}
