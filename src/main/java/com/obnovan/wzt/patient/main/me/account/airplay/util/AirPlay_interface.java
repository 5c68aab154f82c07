package com.obnovan.wzt.patient.main.me.account.airplay.util;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.obnovan.wzt.patient.R;

/**
 * Pays an order with Alipay. Run it on a worker thread: it posts to the handler what=1
 * (Const.CMD_ALIPAY) with obj = Alipay's result string (read it with airplay.Result), or null when
 * Alipay gave no result.
 */
public class AirPlay_interface extends InterfaceBase {
	private Activity activity;
	private String money;// 金额（元）
	private String out_trade_no;// 订单号

	public AirPlay_interface(Activity activity, String money, String out_trade_no, Handler handler) {
		this.activity = activity;
		this.money = money;
		this.out_trade_no = out_trade_no;
		this.notifyHandler = handler;
		this.cmdType = Const.CMD_ALIPAY;
	}

	/**
	 * The order string Alipay pays.
	 */
	@Override
	public void buildParams() {
		String subject = activity.getString(R.string.app_name);
		postData = "out_trade_no=\"" + out_trade_no + "\"" + "&subject=\"" + subject + "\"" + "&body=\"" + subject
				+ "\"" + "&total_fee=\"" + money + "\"" + "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"" + "&_input_charset=\"utf-8\"";
	}

	/**
	 * The payment goes through the Alipay SDK rather than HTTP; its result string is the response.
	 */
	@Override
	protected boolean executeTask() {
		rawRes = new PayTask(activity).pay(postData);
		return rawRes != null;
	}
}
