/*
 * A bean of String fields with plain getters and setters. Each accessor stores or returns its
 * value without checks or conversion. It puts a msg/status pair in the same object as the fields
 * of a single record. Unlike its sibling models it does not implement Serializable, so Java object
 * serialization of an instance fails with NotSerializableException.
 */
package com.obnovan.wzt.patient.main.me.model;

public class  CommunityCommentDetailInfo {

	/**
	 * These two sit beside the record fields, so one instance carries both the response outcome
	 * and the record data.
	 */
	private String msg;
	private String status;
	
	/**
	 * Identifiers and the send time are kept as raw strings; nothing here parses or checks their
	 * format.
	 */
	private String pk_cr;
	private String cr_content;
	private String cr_send_time;
	private String cr_pid;
	private String me_username;
	private String me_thumb_avatar;
	private String me_nickname;
	private String pk_me;
	private String reName;
	
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPk_cr() {
		return pk_cr;
	}
	public void setPk_cr(String pk_cr) {
		this.pk_cr = pk_cr;
	}
	public String getCr_content() {
		return cr_content;
	}
	public void setCr_content(String cr_content) {
		this.cr_content = cr_content;
	}
	public String getCr_send_time() {
		return cr_send_time;
	}
	public void setCr_send_time(String cr_send_time) {
		this.cr_send_time = cr_send_time;
	}
	public String getCr_pid() {
		return cr_pid;
	}
	public void setCr_pid(String cr_pid) {
		this.cr_pid = cr_pid;
	}
	public String getMe_username() {
		return me_username;
	}
	public void setMe_username(String me_username) {
		this.me_username = me_username;
	}
	public String getMe_thumb_avatar() {
		return me_thumb_avatar;
	}
	public void setMe_thumb_avatar(String me_thumb_avatar) {
		this.me_thumb_avatar = me_thumb_avatar;
	}
	public String getMe_nickname() {
		return me_nickname;
	}
	public void setMe_nickname(String me_nickname) {
		this.me_nickname = me_nickname;
	}
	public String getPk_me() {
		return pk_me;
	}
	public void setPk_me(String pk_me) {
		this.pk_me = pk_me;
	}
	public String getReName() {
		return reName;
	}
	public void setReName(String reName) {
		this.reName = reName;
	}
	
	
	
}
