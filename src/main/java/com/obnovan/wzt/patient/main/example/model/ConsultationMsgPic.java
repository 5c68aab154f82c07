package com.obnovan.wzt.patient.main.example.model;

/**
 * One picture of a consultation or of a message: mid_path is shown in lists, path is the full
 * picture, thumb_path the small one.
 */
public class ConsultationMsgPic {
	private String mid_path;
	private String path;
	private String thumb_path;

	public String getMid_path() {
		return mid_path;
	}
	public void setMid_path(String mid_path) {
		this.mid_path = mid_path;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getThumb_path() {
		return thumb_path;
	}
	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}
}
