/*
 * Shows doctors on a map around the user's position, or a single doctor passed in through the
 * intent, and opens a card with that doctor's details when a marker is tapped. A one-shot location
 * fix, with a 12 second timeout, records the user's coordinates. When no doctor was passed in,
 * that fix triggers a POST for nearby doctors. Each result becomes a marker whose index matches
 * its entry in appraiseList, and the card and its buttons read whichever entry is selected. From
 * the card the user can open a route screen, place a call or open the doctor's booking page.
 */
package com.obnovan.wzt.patient.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.NearMapInfo;
import com.obnovan.wzt.patient.main.example.model.NearMapResInfo;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.VisitDoctorDetailActivity;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own marker-click handler, map location source, location listener and click listener,
 * and as the Runnable posted for the location timeout.
 */
public class DoctorMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, LocationSource, View.OnClickListener, AMapLocationListener, Runnable {
	private MapView mapView;
	private AMap aMap;
	private LoadingProgressDialog progDialog = null;
	/**
	 * Sent as the "distance" parameter of the nearby-doctor request.
	 */
	private static final int SEARCH_DISTANCE = 5000;
	/**
	 * Zoom level applied after every camera move in this screen.
	 */
	private static final int ZOOM = 18;
	HttpUtils httpUtils;
	private HttpHandler<String> requestHandler;
	/**
	 * Entry i describes the doctor for markers.get(i), because markPositions adds one marker per
	 * entry in list order.
	 */
	List<NearMapInfo> appraiseList = new ArrayList<NearMapInfo>();
	List<Marker> markers = new ArrayList<Marker>();
	private OnLocationChangedListener locationListener;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Stay 0 until the first location fix that carries extras.
	 */
	private double geoLat = 0;
	private double geoLng = 0;
	private RelativeLayout popuLayout;
	/**
	 * Index of the selected marker in markers, moved by the card's left and right arrows.
	 */
	private int currentMarkerPosition;
	private String cityCode;
	private RelativeLayout goLayout, phoneLayout,orderLayout;
	private double targetGeoLite;
	private double targetGeoLog;
	private String currentLocationName;
	private AMapLocation aMapLocation;
	/**
	 * Doctor passed in through the intent; when set, the screen shows only this doctor and skips
	 * the nearby request.
	 */
	NearMapInfo fromInfo;
	private boolean isShow = false;
	/**
	 * Previously tapped marker and its id, used to reset its icon or toggle the card when it is
	 * tapped again.
	 */
	private Marker oldMarker = null;
	private String oldId = null;
	private String telNumber;
	/**
	 * Covers the map until markers are placed or the camera is moved to the user.
	 */
	View map_cover;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_map_main);
		// MapView.onCreate must run before initView calls getMap, and initView must find the
		// layouts before initEvent and initData use them.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		httpUtils = new HttpUtils();
		initView();
		initLocation();
		initEvent();
		initData();
	}

	private void initData() {
		Intent intent=getIntent();
		boolean showOrder=false;
		if (intent!=null) {
			// A passed-in doctor is drawn at once and its card opened, without waiting for a
			// location fix.
			fromInfo = (NearMapInfo) intent.getSerializableExtra("info");
			 showOrder= intent.getBooleanExtra("showOrder", false);
			if (fromInfo != null) {
				appraiseList.clear();
				appraiseList.add(fromInfo);
				markPositions(true);
			}
		}
		// The header is shown only for a passed-in doctor, and the booking button also needs
		// showOrder set to true.
		if (fromInfo != null) {
			if (!showOrder) {
				orderLayout.setVisibility(View.GONE);
			}
			findViewById(R.id.header).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	private void initView() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
		popuLayout = (RelativeLayout) findViewById(R.id.rl_doctor_message_popu);
		popuLayout.setVisibility(View.GONE);
		goLayout = (RelativeLayout) findViewById(R.id.rl_bottom_go);
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_bottom_phone);
		orderLayout=(RelativeLayout) findViewById(R.id.rl_bottom_order);
		map_cover=findViewById(R.id.map_cover);
		map_cover.setVisibility(View.VISIBLE);
	}
	
	
	private void initEvent() {
		goLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(DoctorMapActivity.this);
		// Asks for updates at most every 5000 ms or 10 m of movement, but onLocationChanged stops
		// them after the first fix.
		aMapLocManager.requestLocationData("lbs", 5000, 10, DoctorMapActivity.this);
		// After 12 s run() stops the request if no fix has arrived.
		mHandler.postDelayed(DoctorMapActivity.this, 12000);// 设置超过12秒还没有定位到就停止定位
		mHandler.postDelayed(new Runnable() {
			public void run() {
			        }
		}, 2000);
	}

	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Bundle extras = location.getExtras();
			// The place name is the last space-separated word of the "desc" extra, so "A B C"
			// gives "C"; it is left unchanged when desc is empty.
			String desc = extras != null ? extras.getString("desc") : null;
			if (!TextUtils.isEmpty(desc)) {
				String[] strs = desc.split(" ");
				if (strs.length > 0 ) {
					currentLocationName = strs[strs.length - 1];
				}
			}
			// Only the first fix is used, so updates are stopped before the result is processed.
			stopLocation();
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				aMapLocation = location;
				geoLat = location.getLatitude();
				geoLng = location.getLongitude();
				cityCode = locBundle.getString("citycode");
				// The nearby search uses the new coordinates, so it runs only after geoLat and
				// geoLng are set.
				if (fromInfo==null) {
					sendRequest();
				}
			}
			// The blue position dot is drawn only when the map has activated this source and the
			// fix has no error.
			if (locationListener != null && location.getAMapException().getErrorCode() == 0) {
				locationListener.onLocationChanged(location);// 显示系统小蓝点
				if (fromInfo!=null) {
					// With a passed-in doctor the camera goes back to its marker, which
					// markPositions(true) in initData created.
					moveToCurrentLoacation(markers.get(0).getPosition());
				}
			}
		}
	}

	private void sendRequest() {
		showProgressDialog();
		final RequestParams params = new RequestParams();
		// Logged-in users send uid and token; anonymous requests send only the position and
		// distance.
		if (!TextUtils.isEmpty(uid)) {
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("token", token);
		}
		// Position goes out as "lat,lng" from the last fix.
		params.addBodyParameter("map", geoLat +","+ geoLng);
		params.addBodyParameter("distance", String.valueOf(SEARCH_DISTANCE));
		final String url = Constant.url + "/VisitPatient/nearMap";
		requestHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
					public void onFailure(HttpException error, String result) {
				// A failed request only closes the dialog; the map keeps its cover until something
				// moves the camera.
				dissmissProgressDialog();
			}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				dissmissProgressDialog();
				Logg.d("url:" + url + " " + params.toString());
				Logg.i("result: " + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						NearMapResInfo resultInfo = DataHelper.getInstance().parserJsonToObj(result, NearMapResInfo.class);
						// Success needs both status "1" and a message equal to Constant.SUCCESS;
						// anything else counts as no service in the area.
						if (resultInfo != null && "1".equals(resultInfo.getStatus()) && Constant.SUCCESS.equals(resultInfo.getMsg())) {
							appraiseList.clear();
                            // An empty data list and a rejected response both centre on the user
                            // and show the same notice.
                            if (!resultInfo.getData().isEmpty()) {
                                appraiseList.addAll(resultInfo.getData());
                                markPositions(false);
                            } else {
                                moveToCurrentLoacation();
                                Toast.makeText(DoctorMapActivity.this, "您好，您所在地区尚未开通此功能，我们正在努力开通！", Toast.LENGTH_SHORT).show();
                            }
						} else {
							moveToCurrentLoacation();
							Toast.makeText(DoctorMapActivity.this, "您好，您所在地区尚未开通此功能，我们正在努力开通！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						moveToCurrentLoacation();
						Toast.makeText(DoctorMapActivity.this, "您好，您所在地区尚未开通此功能，我们正在努力开通！", Toast.LENGTH_SHORT).show();
					}
				}
					}
		});
	}

	private void markPositions(boolean showFristPoint) {
		List<PoiItem>poiItems=new ArrayList<PoiItem>();
		int id=0;
		for (NearMapInfo data : appraiseList) {
			MarkerOptions markerOption = new MarkerOptions();
			// The first comma-separated value goes into the first coordinate of LatLng and
			// LatLonPoint, and the second into the second; a value with no comma or a non-number
			// throws.
			String[] location = data.getMap().split(",");
			double lon = Double.parseDouble(location[0]);
			double lat = Double.parseDouble(location[1]);
			markerOption.position(new LatLng(lon, lat));
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_tip_icon));
			markers.add(aMap.addMarker(markerOption));
			// POI ids are the list index as text: "0", "1" and so on.
			PoiItem pItem=new PoiItem(new StringBuilder(String.valueOf(id)).toString(), new LatLonPoint(lon, lat), data.getHospital(), data.getAddress());
			poiItems.add(pItem);
			id++;
		}
		// The overlay is never drawn; it serves only to fit the camera around all the points, and
		// the following zoomTo then sets the zoom to 18 while keeping that centre.
		PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
		poiOverlay.removeFromMap();
		poiOverlay.zoomToSpan();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
		map_cover.setVisibility(View.GONE);
		// A passed-in doctor gets its card opened; a nearby search instead centres on the user.
		if (showFristPoint) {
			if (!markers.isEmpty()) {
				onMarkerClick(markers.get(0));
			}
		}else{
			moveToCurrentLoacation();
		}
	}

	private void moveToCurrentLoacation() {
		map_cover.setVisibility(View.GONE);
		// Animates the pan over 1000 ms while the zoom is set at once.
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat, geoLng)), 1000, null);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
	}

	private void moveToCurrentLoacation(LatLng latlng) {
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), 1000, null);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Taps on markers this screen did not add are ignored.
		if (markers.contains(marker)) {
			// First tap on any marker selects it and shows the card; tapping the same marker again
			// toggles card and icon together; tapping a different one moves the selected icon to
			// it and keeps the card open.
			if (oldMarker==null) {
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_tip_icon_sel));
				popuLayout.setVisibility(View.VISIBLE);
			} else {
				if (marker.getId().equals(oldId)) {
					if (popuLayout.getVisibility() != View.VISIBLE) {
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_tip_icon_sel));
						popuLayout.setVisibility(View.VISIBLE);
					}else{
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_tip_icon));
						popuLayout.setVisibility(View.GONE);
					}
					isShow=!isShow;
				}else{
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_tip_icon_sel));
					oldMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_tip_icon));
					popuLayout.setVisibility(View.VISIBLE);
				}
			}
			// The tapped marker becomes the reference for the next tap, and the card is refilled
			// from its list entry.
			oldId = marker.getId();
			oldMarker = marker;
			updateMarkInfo(marker);
		}
		// Returns false, so the click is not reported as consumed.
		return false;
	}
	NearMapInfo currentNearMapInfo;
	private void updateMarkInfo(Marker marker) {
		if (markers.contains(marker)) {
			// The marker's index selects the matching appraiseList entry, which relies on both
			// lists being in the same order.
			currentMarkerPosition = markers.indexOf(marker);
			currentNearMapInfo = appraiseList.get(currentMarkerPosition);
			((TextView) popuLayout.findViewById(R.id.hospital)).setText(currentNearMapInfo.getHospital());
			((TextView) popuLayout.findViewById(R.id.doctor)).setText(currentNearMapInfo.getDoctor_name());
			((TextView) popuLayout.findViewById(R.id.major)).setText(currentNearMapInfo.getMajor());
			((TextView) popuLayout.findViewById(R.id.job_title)).setText(currentNearMapInfo.getTitle());
			((TextView) popuLayout.findViewById(R.id.address)).setText(currentNearMapInfo.getAddress());
			// The same first/second coordinate split as markPositions, kept for the route screen.
			String[] location = currentNearMapInfo.getMap().split(",");
			targetGeoLite = Double.parseDouble(location[0]);
			targetGeoLog = Double.parseDouble(location[1]);
			telNumber=currentNearMapInfo.getTel();
			// The arrows are hidden at the ends so the handlers below never step outside the list;
			// with 3 markers, index 0 hides the left arrow and index 2 hides the right.
			if (currentMarkerPosition == markers.size() - 1) {
				popuLayout.findViewById(R.id.iv_right).setVisibility(View.GONE);
			} else {
				popuLayout.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
			}
			if (currentMarkerPosition == 0) {
				popuLayout.findViewById(R.id.iv_left).setVisibility(View.GONE);
			} else {
				popuLayout.findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every update, so each arrow always works from the current
			// index.
			popuLayout.findViewById(R.id.iv_left).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentMarkerPosition--;
					Marker maker=markers.get(currentMarkerPosition);
					// Going through onMarkerClick swaps the icons and refreshes the card exactly
					// as a tap would, then the camera pans to the new marker.
					onMarkerClick(maker);
					aMap.invalidate();
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(maker.getPosition()), 1000, null);
				}
			});
			popuLayout.findViewById(R.id.iv_right).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentMarkerPosition++;
					Marker maker=markers.get(currentMarkerPosition);
					onMarkerClick(maker);
					aMap.invalidate();
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(maker.getPosition()), 1000, null);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			
			finish();
			break;
		case R.id.rl_bottom_go:
			// Passes both the user's fix and the selected doctor's coordinates; before any fix the
			// user's values are 0.
			Intent intent = new Intent(DoctorMapActivity.this, RouteInfoActivity.class);
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("currentLocationName", currentLocationName);
			intent.putExtra("myGeoLat", geoLat);
			intent.putExtra("myGeoLng", geoLng);
			intent.putExtra("currentNearMapInfo", currentNearMapInfo);
			intent.putExtra("targetGeoLat", targetGeoLite);
			intent.putExtra("targetGeoLng", targetGeoLog);
			startActivity(intent);
			break;
		case R.id.rl_bottom_phone:
			// An empty number shows an alert instead of starting a call.
			if (!TextUtils.isEmpty(telNumber)) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber)));
				
			} else {
				new AlertDialog.Builder(DoctorMapActivity.this).setMessage("未知号码").setPositiveButton("确定", null).create().show();
			}
			break;
		case R.id.rl_bottom_order:
			// Builds the booking page's doctor object from currentNearMapInfo, which is set once a
			// marker has been selected.
			Intent i=new Intent(this,VisitDoctorDetailActivity.class);
			DoctorListInfo doctorInfo=new DoctorListInfo();
			doctorInfo.setDoctor_id(currentNearMapInfo.getDoctor_uid());
			doctorInfo.setReal_name(currentNearMapInfo.getDoctor_name());
			doctorInfo.setAvatar(currentNearMapInfo.getAvatar());
			doctorInfo.setMajor(currentNearMapInfo.getMajor());
			doctorInfo.setHospital(currentNearMapInfo.getHospital());
			doctorInfo.setTitle(currentNearMapInfo.getTitle());
			i.putExtra("doctorInfo", doctorInfo);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Removes this listener and destroys the manager, then clears the field so onResume can
		// tell that no request is running.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(DoctorMapActivity.this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void run() {// 可在此做超时操作
		// Stops the request only if no fix arrived within the timeout.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The map hands in the listener that draws the blue dot; deactivate clears it so later
		// fixes skip drawing.
		locationListener = onLocationChangedListener;
	}

	@Override
	public void deactivate() {
		locationListener = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Restarts location only when no fix was ever received and no request is running, for
		// example after a pause before the first fix.
		if (aMapLocation == null && aMapLocManager == null) {
			initLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Removing the pending timeout keeps an old 12 s timer from firing against the request
		// restarted in onResume.
		mHandler.removeCallbacks(DoctorMapActivity.this);
		stopLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 注销完毕，即页面退出时，需要销毁当前view mapView.onDestroy();
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(DoctorMapActivity.this);
		// Cancels the nearby request so its callbacks do not run against a destroyed screen.
		if (requestHandler != null) {
			requestHandler.cancel();
		}
		dissmissProgressDialog();
		super.onDestroy();
		mapView.onDestroy();
	}

	private void showProgressDialog() {
		// The dialog uses the parent activity as its context and is created once, then reused.
		if (progDialog == null)
			progDialog = new LoadingProgressDialog(getParent());
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
	@Override
	public void onBackPressed() {
		// When hosted two levels down inside MainActivity, the back press is handed to it;
		// otherwise this screen just closes.
		if (getParent()!=null&&getParent().getParent()!=null) {
			((MainActivity)getParent().getParent()).onBackPressed();
		}else{
			finish();
		}
	}
}
