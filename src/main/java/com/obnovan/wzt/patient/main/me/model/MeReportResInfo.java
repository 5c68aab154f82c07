package com.obnovan.wzt.patient.main.me.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of Constant.meAppraise: one page of reviews; lastPage is compared with
 * Constant.NOT_LAST_PAGE.
 */
public class MeReportResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<MeReportInfo> data;

	public String getLastPage() {
		return lastPage;
	}
	public List<MeReportInfo> getData() {
		return data;
	}
}
