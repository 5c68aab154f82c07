package com.obnovan.wzt.patient.newest.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of Constant.INDEX_IMAGE: the banner pictures of one place.
 */
public class ActivePicResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<ActivePicInfo> data;

	public List<ActivePicInfo> getData() {
		return data;
	}
}
