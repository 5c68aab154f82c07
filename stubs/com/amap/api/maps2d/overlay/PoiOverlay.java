package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Replacement for AMap's demo overlay of POI results (com.amap.api.maps2d.overlay.PoiOverlay, in
 * no published jar), built on the map2d AMap calls: the span of a list of POIs. The app places its
 * own markers, so this overlay never draws any.
 */
public class PoiOverlay {
	private AMap mAMap;
	private List<PoiItem> mPois;

	public PoiOverlay(AMap amap, List<PoiItem> pois) {
		mAMap = amap;
		mPois = pois;
	}

	/**
	 * Removes the markers this overlay drew; it draws none.
	 */
	public void removeFromMap() {
	}

	/**
	 * Moves the camera so that every POI is in view.
	 */
	public void zoomToSpan() {
		if (mPois == null || mPois.isEmpty()) {
			return;
		}
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (PoiItem poi : mPois) {
			LatLonPoint p = poi.getLatLonPoint();
			b.include(new LatLng(p.getLatitude(), p.getLongitude()));
		}
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 5));
	}
}
