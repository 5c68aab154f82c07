/*
 * Holds two strings, pc_url and pic, behind a plain getter and setter each, with no other logic.
 */
package com.obnovan.wzt.patient.newest.model;

public class ActivePicInfo {
	private String pc_url;
	private String pic;
	public String getPc_url() {
		return pc_url;
	}
	public void setPc_url(String pc_url) {
		this.pc_url = pc_url;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
