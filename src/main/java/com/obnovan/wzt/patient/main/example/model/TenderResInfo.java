package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /tender/listTender: one page of tenders; lastPage is compared with
 * Constant.NOT_LAST_PAGE.
 */
public class TenderResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<TenderInfo> data;

	public String getLastPage() {
		return lastPage;
	}
	public List<TenderInfo> getData() {
		return data;
	}
}
