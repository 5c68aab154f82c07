package com.obnovan.wzt.patient.wxapi;

/**
 * EventBus event with WeChat's pay result code (0 paid, -1 failed, -2 cancelled), posted by
 * WXPayEntryActivity to the pay screens.
 */
public class WXMessageEvent {
	private int wxStatus;

	public WXMessageEvent(int wxStatus) {
		this.wxStatus = wxStatus;
	}

	public int getWxStatus() {
		return wxStatus;
	}
}
