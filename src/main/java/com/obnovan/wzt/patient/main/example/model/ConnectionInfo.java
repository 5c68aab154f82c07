/*
 * Read-only holder of one chat message: the sender id, their nickname and small avatar, the text,
 * the picture path and a display time, all as strings that no code here sets.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * One message of Constant.contactRecord (tender chat with a doctor).
 */
public class ConnectionInfo {
	/** 发送人 */
	private String uid;
	private String nickname;
	private String thumb_avatar;
	private String content;
	/** 图片原图 */
	private String fullpath;
	private String timeFormat;

	public String getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getThumb_avatar() {
		return thumb_avatar;
	}
	public String getContent() {
		return content;
	}
	public String getFullpath() {
		return fullpath;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
}
