package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): a Location whose
 * extras hold "citycode" and "desc" (the address, words separated by spaces), with its error.
 */
public class AMapLocation extends Location {
	private AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
