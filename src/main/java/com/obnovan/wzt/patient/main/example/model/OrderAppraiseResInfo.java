package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /tender/orderAppraise: the appraisals of one order.
 */
public class OrderAppraiseResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<OrderAppraiseInfo> data;

	public List<OrderAppraiseInfo> getData() {
		return data;
	}
}
