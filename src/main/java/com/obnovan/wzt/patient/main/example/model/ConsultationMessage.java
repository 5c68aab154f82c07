/*
 * Holds one message of a consultation thread. It is built field by field through setters and read
 * through getters for the text, pictures, sender, role and formatted time.
 */
package com.obnovan.wzt.patient.main.example.model;

/**
 * One message of a consultation thread (/ConsultationMessage/askAgain). pic_url is "0" or a JSON
 * array of {mid_path, path, thumb_path}.
 */
public class ConsultationMessage {
	/**
	 * avatar and time can be set but have no getter, so only thumb_avatar and timeFormat are read
	 * back from a message.
	 */
	private String avatar;
	private String id;
	private String message;
	/**
	 * pic_url stays a raw string. Check it for "0" before parsing it as a JSON array, because new
	 * JSONArray("0") throws JSONException.
	 */
	private String pic_url;
	private String thumb_avatar;
	private String time;
	/**
	 * role and uid say who sent the message; neither has a fixed set of values in this class.
	 */
	private String role;
	private String uid;
	private String timeFormat;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getThumb_avatar() {
		return thumb_avatar;
	}
	public void setThumb_avatar(String thumb_avatar) {
		this.thumb_avatar = thumb_avatar;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
}
