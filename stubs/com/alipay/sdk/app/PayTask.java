package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). Billing is not
 * rebuilt: pay answers "unpaid" (resultStatus 6001, the user cancelled), in the SDK's result
 * form resultStatus={..};memo={..};result={..}. Like the SDK, pay blocks, so call it off the main
 * thread.
 */
public class PayTask {

	/**
	 * For tests only: true makes Alipay answer "paid" (resultStatus 9000). No app code sets it.
	 */
	public static volatile boolean testPaid = false;

	private Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * orderInfo is the order string (key="value" pairs joined by &amp;); a paid answer returns it
	 * in result with success="true", as Alipay does.
	 */
	public String pay(String orderInfo) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
