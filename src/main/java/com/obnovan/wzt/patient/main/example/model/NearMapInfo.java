/*
 * Holds one doctor's location and contact details: the coordinates, hospital and address, name,
 * department, title, phone, doctor id and avatar.
 */
package com.obnovan.wzt.patient.main.example.model;

import java.io.Serializable;

/**
 * A doctor on the map. map is "latitude,longitude".
 */
public class NearMapInfo implements Serializable {
	/**
	 * Serializable with a fixed id, so a whole entry can be passed as an extra and read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * map packs both coordinates into one string. Splitting "31.2,121.5" on the comma gives
	 * latitude 31.2 and longitude 121.5; Double.parseDouble throws when a part is missing.
	 */
	private String map;
	private String hospital;
	private String address;
	private String doctor_name;
	private String major;
	private String title;
	private String tel;
	private String doctor_uid;
	private String avatar;

	public String getMap() {
		return map;
	}
	public void setMap(String map) {
		this.map = map;
	}
	public String getHospital() {
		return hospital;
	}
	public String getAddress() {
		return address;
	}
	/**
	 * Only map, address and tel have setters, so these three can be changed after creation; the
	 * other fields are read-only here.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public String getMajor() {
		return major;
	}
	public String getTitle() {
		return title;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getDoctor_uid() {
		return doctor_uid;
	}
	public String getAvatar() {
		return avatar;
	}
}
