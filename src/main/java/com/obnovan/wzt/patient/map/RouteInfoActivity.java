/*
 * onCreate reads both points and the city from the intent, fills the start and end labels, and
 * starts an asynchronous bus route query with this activity as listener. The answer arrives in
 * onBusRouteSearched, which turns the first path into one MapDetailInfo per bus ride for the
 * adapter and writes a time and walking summary. The drive, walk and ride callbacks exist only
 * because the listener interface requires them.
 */
package com.obnovan.wzt.patient.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.NearMapInfo;
import com.obnovan.wzt.patient.map.bean.MapDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线: from the user's position to the doctor picked on DoctorMapActivity. Shows the start
 * and end, and the first bus route found in cityCode as one row per bus ride.
 */
public class RouteInfoActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
	private TextView summaryTxt;
	private MapDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_info);
		Intent intent = getIntent();
		String cityCode = intent.getStringExtra("cityCode");
		String currentLocationName = intent.getStringExtra("currentLocationName");
		// A missing coordinate defaults to 0, and the query is then sent with that value without
		// any check here.
		double myGeoLat = intent.getDoubleExtra("myGeoLat", 0);
		double myGeoLng = intent.getDoubleExtra("myGeoLng", 0);
		double targetGeoLat = intent.getDoubleExtra("targetGeoLat", 0);
		double targetGeoLng = intent.getDoubleExtra("targetGeoLng", 0);
		NearMapInfo info = (NearMapInfo) intent.getSerializableExtra("currentNearMapInfo");

		bindTextData(R.id.route_start, TextUtils.isEmpty(currentLocationName) ? "我的位置" : currentLocationName);
		// Without the doctor info the end label keeps what the layout gives it.
		if (info != null) {
			bindTextData(R.id.route_end, info.getHospital() + " " + info.getAddress());
		}
		summaryTxt = (TextView) findViewById(R.id.route_summary);
		adapter = new MapDetailAdapter(this);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);

		// Set before the query so the summary shows progress until a callback or the catch
		// replaces it.
		summaryTxt.setText("正在查询公交路线...");
		try {
			// Both privacy calls come before new RouteSearch; the catch below handles the
			// AMapException the search classes can throw.
			ServiceSettings.updatePrivacyShow(this, true, true);
			ServiceSettings.updatePrivacyAgree(this, true);
			RouteSearch routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(myGeoLat, myGeoLng),
					new LatLonPoint(targetGeoLat, targetGeoLng));
			// BusDefault is the route mode, cityCode limits the city, and the last argument 0 is
			// the night-bus flag, so night buses are left out.
			routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BusDefault, cityCode, 0));
		} catch (AMapException e) {
			e.printStackTrace();
			summaryTxt.setText("未找到公交路线");
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// A failure code, a missing result or an empty path list all end with the same message as
		// the exception path.
		if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getPaths() == null
				|| result.getPaths().isEmpty()) {
			summaryTxt.setText("未找到公交路线");
			return;
		}
		// Only the first of the returned paths is shown.
		BusPath path = result.getPaths().get(0);
		List<MapDetailInfo> infos = new ArrayList<MapDetailInfo>();
		for (BusStep step : path.getSteps()) {
			RouteBusLineItem busLine = step.getBusLine();
			// A step that is only walking adds no row, so the list can be shorter than the step
			// count.
			if (busLine == null) {
				continue;
			}
			// 每段：先步行到站，再乘车
			MapDetailInfo detailInfo = new MapDetailInfo();
			// A step with no walk part counts as 0 m.
			detailInfo.setWalkDistance(step.getWalk() != null ? step.getWalk().getDistance() : 0);
			detailInfo.setStationName(busLine.getBusLineName());
			detailInfo.setStationNum(busLine.getPassStationNum());
			// Duration is in seconds and the cast truncates: 330 s gives 5.5, shown as 5 minutes.
			detailInfo.setTotalTime((int) (busLine.getDuration() / 60));
			infos.add(detailInfo);
		}
		adapter.setMapDetailInfos(infos);
		adapter.notifyDataSetChanged();
		// path.getDuration() is a long in seconds, so / 60 is integer division: 1250 s shows
		// 约20分钟; the walk distance in metres is cut to an int.
		summaryTxt.setText("约" + path.getDuration() / 60 + "分钟，步行" + (int) path.getWalkDistance() + "米");
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}

	/**
	 * The public (View) signature fits an android:onClick handler; only nav_left reacts, by
	 * closing the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			finish();
			break;
		}
	}
}
