package com.obnovan.wzt.patient.main.me.account.airplay;

import android.text.TextUtils;

/**
 * Alipay's pay result, in the form resultStatus={9000};memo={...};result={...}. After parseResult,
 * getResultAck is the status code ("9000" paid, "8000" in process, "4000" failed, "6001" cancelled,
 * "6002" network error) and getResult the text to show the user.
 */
public class Result {
	private String rawResult;
	private String resultStatus = "";
	private String memo = "";

	public Result(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parseResult() {
		resultStatus = getValue("resultStatus");
		memo = getValue("memo");
	}

	/**
	 * The part between "key={" and the "}" that ends it ("};" or the last "}"); "" when absent.
	 */
	private String getValue(String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return end < start ? "" : rawResult.substring(start, end);
	}

	public String getResultAck() {
		return resultStatus;
	}

	/**
	 * Alipay's memo, or a text for the status code when the memo is empty.
	 */
	public String getResult() {
		if (!TextUtils.isEmpty(memo)) {
			return memo;
		}
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		} else if ("6001".equals(resultStatus)) {
			return "支付已取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
