/*
 * Event object saying which of the publish and ask red points to clear, plus a cancel-type string
 * fixed at construction; only the two flags have setters.
 */
package com.obnovan.wzt.patient.getui.bean;

public class PublishAskRedPointEvent {
	
	/**
	 * 发表、咨询的红点
	 */
	
	private boolean cancelPublishRedPoint = false;

    private boolean cancelAskRedPoint = false;
    
    /**
     * Starts as the empty string, but the constructor always overwrites it with the caller's
     * value, which may be null.
     */
    private String cancelType = "";
    
    public PublishAskRedPointEvent(String cancelType ,boolean cancelPublishRedPoint, boolean cancelAskRedPoint){
    	this.cancelType = cancelType;
        this.cancelPublishRedPoint = cancelPublishRedPoint;
        this.cancelAskRedPoint = cancelAskRedPoint;
    }
    
    public String getCancelType() {
		return cancelType;
	}

	public boolean isCancelPublishRedPoint() {
		return cancelPublishRedPoint;
	}

	public void setCancelPublishRedPoint(boolean cancelPublishRedPoint) {
		this.cancelPublishRedPoint = cancelPublishRedPoint;
	}

	public boolean isCancelAskRedPoint() {
		return cancelAskRedPoint;
	}

	public void setCancelAskRedPoint(boolean cancelAskRedPoint) {
		this.cancelAskRedPoint = cancelAskRedPoint;
	}
	
	
}
