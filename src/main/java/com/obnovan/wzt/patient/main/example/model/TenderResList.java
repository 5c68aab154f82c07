package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /tender/listBid: the bids on one tender.
 */
public class TenderResList extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<TenderList> data;

	public List<TenderList> getData() {
		return data;
	}
}
