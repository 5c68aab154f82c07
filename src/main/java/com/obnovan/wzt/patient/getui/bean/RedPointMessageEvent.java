/*
 * Event object holding one boolean flag, set in the constructor and changeable later through the
 * setter.
 */
package com.obnovan.wzt.patient.getui.bean;

public class RedPointMessageEvent {
	
	private boolean checkPoint = false;
	
	public RedPointMessageEvent(boolean checkPoint){
		this.checkPoint = checkPoint;
	}

	public boolean getCheckPoint() {
		return checkPoint;
	}

	public void setCheckPoint(boolean checkPoint) {
		this.checkPoint = checkPoint;
	}

	
}
