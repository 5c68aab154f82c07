/*
 * Wraps the reply to order creation. Its only value is the trade number in the nested OrderInfo,
 * reached through getData().getOut_trade_no() once data has been checked for null.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /Pay/createOrder: the new order's out_trade_no.
 */
public class OrderResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private OrderInfo data;

	public OrderInfo getData() {
		return data;
	}

	public static class OrderInfo {
		private String out_trade_no;

		public String getOut_trade_no() {
			return out_trade_no;
		}
	}
}
