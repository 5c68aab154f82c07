/*
 * Holds four plain values (a station name, a total time, a walk distance and a station count),
 * each read and written through a getter and setter with no checks; unset fields stay null or
 * zero.
 */
package com.obnovan.wzt.patient.map.bean;

public class MapDetailInfo {
	private String stationName;
	private int totalTime; 
	private float walkDistance;
	private int stationNum;
	public int getTotalTime() {
		return totalTime;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	public float getWalkDistance() {
		return walkDistance;
	}
	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}
	public int getStationNum() {
		return stationNum;
	}
	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}
	
}
