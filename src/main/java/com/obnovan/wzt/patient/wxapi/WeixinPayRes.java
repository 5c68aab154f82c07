package com.obnovan.wzt.patient.wxapi;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /Pay/getWxPay: the WeChat prepaid order.
 */
public class WeixinPayRes extends BaseModel {
	private static final long serialVersionUID = 1L;

	private WeixinPayEntity data;

	public WeixinPayEntity getData() {
		return data;
	}
}
