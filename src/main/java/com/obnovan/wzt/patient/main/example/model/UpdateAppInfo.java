package com.obnovan.wzt.patient.main.example.model;

/**
 * Latest app version: version like "1.2.3", link to the apk, updateType "1" when an update is
 * offered.
 */
public class UpdateAppInfo {
	private String version;
	private String link;
	private String updateType;

	public String getVersion() {
		return version;
	}
	public String getLink() {
		return link;
	}
	public String getUpdateType() {
		return updateType;
	}
}
