package com.obnovan.wzt.patient.wxapi;

/**
 * The WeChat prepaid order in the reply of /Pay/getWxPay: the fields of a PayReq.
 */
public class WeixinPayEntity {
	private String appid;
	private String noncestr;
	private String packageValue;
	private String partnerid;
	private String prepayid;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
