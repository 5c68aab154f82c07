package com.obnovan.wzt.patient.getui.bean;

/**
 * A pushed message that shows a red point until it is read, stored in the default database.
 * type 1 is a tender, type 2 a consultation; infoId is that tender's or consultation's id and
 * doctorId the doctor who wrote. isRead is 0 while unread, 1 once read.
 */
public class PointMessage {
	private int id;
	private int type;
	private String infoId;
	private String doctorId;
	private int isRead;

	public int getType() {
		return type;
	}
	public String getInfoId() {
		return infoId;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
