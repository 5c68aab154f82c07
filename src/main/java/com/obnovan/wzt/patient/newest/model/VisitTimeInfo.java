/*
 * Serializable visit-slot record with address, day, start and end times, counts, ids, map and
 * phone strings behind plain accessors. The only logic is in getTimeStr. On each call it builds a
 * label from startTime and endTime and stores it in timeStr. When both times are present, that
 * label replaces any value given to setTimeStr.
 */
package com.obnovan.wzt.patient.newest.model;

import android.text.TextUtils;

import java.io.Serializable;

public class VisitTimeInfo implements Serializable {
    /*出诊对象*/
	private static final long serialVersionUID = 1L;
	
	private String address;
	private String dayTime;
	private String startTime;
	private String endTime;
	private String timeStr;
	private String source;
	private String availableSource;
	private String vptId;
	private String map;
	private String phone;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDayTime() {
		return dayTime;
	}
	public void setDayTime(String dayTime) {
		this.dayTime = dayTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getAvailableSource() {
		return availableSource;
	}
	public void setAvailableSource(String availableSource) {
		this.availableSource = availableSource;
	}
	public String getVptId() {
		return vptId;
	}
	public void setVptId(String vptId) {
		this.vptId = vptId;
	}
	public String getMap() {
		return map;
	}
	public void setMap(String map) {
		this.map = map;
	}
	public String getTimeStr() {
		// If either time is null or empty, timeStr is left as it was, so the setter's value (or
		// null) is returned.
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			// Only the text before the first colon is parsed as the hour, and it must be a whole
			// integer or parseInt throws; for example "09:30" gives 9.
			int startIntTime = Integer.parseInt(startTime.split(":")[0]);
			// Hours 0 to 11 get the morning prefix, and 12 and above the afternoon one:
			// "09:30"-"11:00" becomes 上午 09:30-11:00, while "14:00"-"16:00" becomes 下午
			// 14:00-16:00.
			if(startIntTime < 12){
				timeStr = "上午 "+startTime +"-"+endTime;
			}else{
				timeStr = "下午 "+startTime +"-"+endTime;
			}
		}
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
