package com.obnovan.wzt.patient.main.me.account.airplay.util;

/**
 * Command types of the InterfaceBase tasks; a task posts its result with its command type as
 * Message.what.
 */
public class Const {
	/** AirPlay_interface: an Alipay payment. */
	public static final int CMD_ALIPAY = 1;

	/**
	 * The command's name for the logs.
	 */
	public static String getCmdType(int cmdType) {
		switch (cmdType) {
		case CMD_ALIPAY:
			return "支付宝支付";
		default:
			return String.valueOf(cmdType);
		}
	}
}
