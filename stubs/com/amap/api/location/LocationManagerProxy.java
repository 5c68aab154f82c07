package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy), the device's
 * position. The device stands still at a position set by system properties:
 * <ul>
 * <li>"wzt.location" = "lat,lng";</li>
 * <li>"wzt.location.citycode" and "wzt.location.desc" (the address, words separated by spaces)
 * for the fix's extras.</li>
 * </ul>
 * Unset, it is the centre of Beijing (citycode 010). After requestLocationData the listener gets
 * the fix on the main thread; as the device does not move, no further fix follows.
 */
public class LocationManagerProxy {
	private static final String DEFAULT_LOCATION = "39.908692,116.397477";
	private static final String DEFAULT_CITYCODE = "010";
	private static final String DEFAULT_DESC = "北京市 东城区 天安门";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final AMapLocation location = currentLocation(provider);
		listeners.add(listener);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}

	private static AMapLocation currentLocation(String provider) {
		String setting = System.getProperty("wzt.location");
		boolean useDefault = setting == null || setting.trim().isEmpty();
		String[] latLng = (useDefault ? DEFAULT_LOCATION : setting).split(",");
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(latLng[0].trim()));
		location.setLongitude(Double.parseDouble(latLng[1].trim()));
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("citycode", System.getProperty("wzt.location.citycode", useDefault ? DEFAULT_CITYCODE : ""));
		extras.putString("desc", System.getProperty("wzt.location.desc", useDefault ? DEFAULT_DESC : ""));
		location.setExtras(extras);
		return location;
	}
}
