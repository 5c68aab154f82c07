package com.obnovan.wzt.patient.main.example.model;

/**
 * One doctor's reply to a consultation (info_id). uid is the replying doctor; add_time is in
 * epoch seconds.
 */
public class ReplayInfo {
	private String id;
	private String info_id;
	private String uid;
	private String real_name;
	private String thumb_avatar;
	private String hospital;
	private String message;
	private String add_time;
	private int unreadCount;

	public String getId() {
		return id;
	}
	public String getInfo_id() {
		return info_id;
	}
	public String getUid() {
		return uid;
	}
	public String getReal_name() {
		return real_name;
	}
	public String getThumb_avatar() {
		return thumb_avatar;
	}
	public String getHospital() {
		return hospital;
	}
	public String getMessage() {
		return message;
	}
	public String getAdd_time() {
		return add_time;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
}
