package com.amap.api.location.core;

/**
 * Stand-in for the AMap location SDK's error of a fix (com.amap.api.location.core.AMapLocException):
 * error code 0 means the fix is good.
 */
public class AMapLocException {
	private int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
