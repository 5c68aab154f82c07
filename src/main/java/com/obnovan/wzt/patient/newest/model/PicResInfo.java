/*
 * Response holder with status, msg and a PicUrl payload, where getMsgText turns the numeric msg
 * code into display text.
 */
package com.obnovan.wzt.patient.newest.model;

public class PicResInfo {
	private String status;
	private String msg;
	private String msgText;
	private PicUrl data;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsgText() {
		// msg must be a decimal integer, or Integer.parseInt throws NumberFormatException. A code
		// not listed here, such as 5, leaves msgText unchanged, so the getter returns whatever
		// setMsgText or an earlier call stored.
		switch (Integer.parseInt(msg)) {
		case 2:
			msgText = "操作成功";
			break;
		case 0:
			msgText = "操作失败";
			break;
		case 101:
			msgText = "参数不完整";
			break;
		case 70001:
			msgText = "请先提交医生审核";
			break;
		case 70005:
			msgText = "职称审核未通过";
			break;
		case 70006:
			msgText = "职称正在审核中";
			break;
		case 70002:
			msgText = "只有医生才能设置出诊";
			break;
		default:
			break;
		}
		return msgText;
	}
	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}
	public PicUrl getData() {
		return data;
	}
	public void setData(PicUrl data) {
		this.data = data;
	}
	
}
