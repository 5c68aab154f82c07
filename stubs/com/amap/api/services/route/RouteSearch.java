package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's route search (com.amap.api.services.route.RouteSearch of the search jar),
 * whose route server can't be reached here. This class comes before the jar's on the class path;
 * the jar's points and route models stay in use. Only the bus route is worked out, from the two
 * points alone, in whole metres: a walk from the start to a stop a tenth of the way along (at most 500 m), then one
 * bus line straight to the end with a stop every 800 m, at 20 km/h and half a minute at each stop.
 * The answer comes on the main thread.
 */
public class RouteSearch {
	public static final int BusDefault = 0;

	private static final double WALK_SHARE = 0.1;
	private static final double MAX_WALK_METERS = 500;
	private static final double STOP_SPACING_METERS = 800;
	private static final double WALK_METERS_PER_SECOND = 1.2;
	private static final double BUS_METERS_PER_SECOND = 20000 / 3600.0;
	private static final int SECONDS_AT_STOP = 30;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) throws AMapException {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final BusRouteResult result = busRoute(query.fromAndTo.from, query.fromAndTo.to);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
				}
			}
		});
	}

	private static BusRouteResult busRoute(LatLonPoint from, LatLonPoint to) {
		double distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
				new LatLng(to.getLatitude(), to.getLongitude()));
		double walk = Math.round(Math.min(distance * WALK_SHARE, MAX_WALK_METERS));
		double share = distance == 0 ? 0 : walk / distance;
		RouteBusWalkItem walkItem = new RouteBusWalkItem();
		walkItem.setOrigin(from);
		walkItem.setDestination(new LatLonPoint(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * share,
				from.getLongitude() + (to.getLongitude() - from.getLongitude()) * share));
		walkItem.setDistance((float) walk);
		walkItem.setDuration(Math.round(walk / WALK_METERS_PER_SECOND));

		double ride = distance - walk;
		int stops = Math.max(1, (int) Math.round(ride / STOP_SPACING_METERS));
		RouteBusLineItem busLine = new RouteBusLineItem();
		busLine.setBusLineName("直达公交");
		busLine.setPassStationNum(stops);
		busLine.setDistance((float) ride);
		busLine.setDuration(Math.round(ride / BUS_METERS_PER_SECOND) + stops * SECONDS_AT_STOP);

		BusStep step = new BusStep();
		step.setWalk(walkItem);
		step.setBusLine(busLine);
		List<BusStep> steps = new ArrayList<BusStep>();
		steps.add(step);
		BusPath path = new BusPath();
		path.setSteps(steps);
		path.setDistance((float) distance);
		path.setWalkDistance((float) walk);
		path.setBusDistance((float) ride);
		path.setDuration(walkItem.getDuration() + (long) busLine.getDuration());

		BusRouteResult result = new BusRouteResult();
		result.setStartPos(from);
		result.setTargetPos(to);
		List<BusPath> paths = new ArrayList<BusPath>();
		paths.add(path);
		result.setPaths(paths);
		return result;
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		private final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}
}
