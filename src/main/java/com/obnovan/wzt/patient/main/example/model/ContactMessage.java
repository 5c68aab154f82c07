/*
 * Holds one tender chat message built with setters. uid, thumb_avatar, content, fullpath and time
 * can be read back, while id, nickname and avatar are write-only.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * One message of /tenderMessage/contactRecord, filled field by field by ContactTActivity. time is
 * in epoch seconds.
 */
public class ContactMessage {
	private String id;
	private String uid;
	private String nickname;
	private String avatar;
	private String thumb_avatar;
	private String content;
	private String fullpath;
	/**
	 * time is text in seconds, so multiply by 1000 for Java milliseconds: "1500000000" becomes
	 * 1500000000000L.
	 */
	private String time;

	/**
	 * The explicit empty constructor lets a message start blank and be filled through the setters.
	 */
	public ContactMessage() {
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getThumb_avatar() {
		return thumb_avatar;
	}
	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFullpath() {
		return fullpath;
	}
	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
