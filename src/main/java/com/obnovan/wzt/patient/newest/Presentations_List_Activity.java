/*
 * Shows a pageable, pull-to-refresh list of doctors that can be narrowed by hospital and
 * department and reordered, with each filter or sort change restarting at page one. A single
 * method, getListData, sends every request, and the shared flag field picks both the endpoint it
 * calls and how onGetResult parses the answer: 1 for doctors, 2 for hospitals, 3 for departments.
 * Taps on the three filter bars fetch data for, or build, a drop-down menu, and picking an entry
 * sets a filter field and reloads. The string fields isHospital, isMajor and isSort track whether
 * each menu is open, and the dismiss methods keep them, the arrow icons and the popups in step.
 */
package com.obnovan.wzt.patient.newest;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.adapter.DoctorListAdapter;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;
import com.obnovan.wzt.patient.newest.model.DoctorListResInfo;
import com.obnovan.wzt.patient.newest.model.HospitalListInfo;
import com.obnovan.wzt.patient.newest.model.HospitalListResInfo;
import com.obnovan.wzt.patient.newest.model.SortList;
import com.obnovan.wzt.patient.newest.popwindow.HospitalListPopWindow;
import com.obnovan.wzt.patient.newest.popwindow.MajorListPopWindow;
import com.obnovan.wzt.patient.newest.popwindow.SortPopWindow;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生列表，可按医院、科室筛选及排序
 */
public class Presentations_List_Activity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private XListView mListView;
	private String url;
	private DoctorListAdapter mAdapter;
	/**
	 * Last parsed doctor response, holding every entry shown, including appended later pages;
	 * onItemClick looks taps up in it.
	 */
	private DoctorListResInfo doctorListResInfo;
	
	/**
	 * Page sent with the doctor request; refresh and each filter pick reset it to 1, and each
	 * load-more raises it by one.
	 */
	private int currentPage = 1;
	/**
	 * Filter values sent with the doctor request, where an empty string means no filter; majorName
	 * holds the department id chosen from the menu, not its label.
	 */
	private String orderType = "";
	private String hospitalId = "";
	private String majorName = "";
	private String key = "";
	
	/**
	 * The server's ifLastPage value from the last doctor response; "1" stops onLoadMore from
	 * requesting another page.
	 */
	private String lastPage = "";
	
	/**
	 * Each is "1" while that bar's menu is closed, so the next tap opens it, and "2" while it is
	 * open, so the next tap closes it.
	 */
	private String isHospital = "1";
	private String isMajor = "1";
	private String isSort = "1";
	
	/**
	 * Picks the request and the response parser: 1 doctor list, 2 hospital list, 3 department
	 * list. It is read again when the answer arrives, so the value set last decides how a response
	 * is handled.
	 */
	private int flag = 1;
	
	private LinearLayout hospital_ly;
	private LinearLayout sort_ly;
	private LinearLayout major_ly;
	private ImageView iv_hospital;
	private ImageView iv_major;
	private ImageView iv_sort;
	
	private HospitalListPopWindow hospital_menuWindow;
	private SortPopWindow sortPopWindow;
	private MajorListPopWindow major_menuWindow;
	
	private List<HospitalListInfo> hospitalList;
	
	private TextView tvMajor;
	private TextView tvSort;
	private TextView tvHospital;
	
	/**
	 * Set once the matching popup exists, so the dismiss methods call dismiss only on a created
	 * window.
	 */
	private Boolean isH = false; //是否显示
	private Boolean isM = false; //是否显示
	private Boolean isS = false; //是否显示
	/**
	 * True after the department menu has been built once; the next department tap then clears
	 * list_major so refetched entries are not added twice.
	 */
	private Boolean isDoctorList = false;
	
	private AsyncTask<Params, Integer, Object>  resResult;
	/**
	 * Sort labels in menu order; initSortData wraps each one in a SortList for the sort popup.
	 */
	private List<String> list = new ArrayList<String>();
	private List<SortList> list_sort = new ArrayList<SortList>();
	
	private List<AttentionDataMajorInfo> list_major = new ArrayList<AttentionDataMajorInfo>(); //科室
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presentations_list);
		initView();
		initSortData();
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the doctor list each time the screen returns, using the current filters and
		// page.
		flag  = 1;
		getListData();
	}
	private void initSortData() {
		list.add("默认排序");
		list.add("医院等级");
		list.add("按预约次数");
		list.add("按预约时间");
		for (int i = 0; i < list.size(); i++) {
			SortList sList = new SortList();
			sList.setSortName(list.get(i));
			list_sort.add(sList);
		}
	}
	private void initEvent() {
		mListView.setOnItemClickListener(this);
		hospital_ly.setOnClickListener(this);
		sort_ly.setOnClickListener(this);
		major_ly.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes all three menus and grays their bars before the screen is paused.
		dismissHospital("2");
	    dismissMajor("2");
	    dismissSort("2");
	}
	@Override
	public void onRefresh() {
		super.onRefresh();
		flag  = 1;
		// Restarting at page one makes onGetResult replace the list instead of appending to it.
		currentPage = 1;
		getListData();
		// The refresh indicator is stopped right away, not when the response comes back.
		mListView.stopRefresh();
		mListView.setRefreshTime(new Date() );
	}
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// A last-page marker of "1" means there is nothing more to load, so only a toast is shown.
		if(!lastPage.equals("1")){
			flag = 1;
			currentPage = currentPage+1;
			getListData();
		}else{
			Toast.makeText(Presentations_List_Activity.this, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		// The load-more footer is stopped after a fixed 1000 ms on both paths.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.stopLoadMore();
			}
		}, 1000L);
	}
	private void getListData() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Credentials are sent only when a user id is present.
		if(!TextUtils.isEmpty(uid)){
			requestParams.put("uid", uid);
			requestParams.put("token", token);
		}
		// Doctor requests carry all current filters, the hospital request sends only credentials,
		// and the department request adds role "1".
		if(flag == 1){
			requestParams.put("orderType", orderType);
			requestParams.put("hospitalId", hospitalId);
			requestParams.put("currentPage", currentPage+"");
			requestParams.put("majorName", majorName);
			requestParams.put("key", key);
			this.url = Constant.url+"/VisitPatient/getDoctorList";
		}else if(flag == 2){
			this.url = Constant.url+"/VisitPatient/getHospitalList";
		}else if (flag == 3) {
			requestParams.put("role", "1");
			this.url = Constant.url+"/ConsultationAttention/showAttention";
		}
		Params params= new Params();
		params.isShowProgress = false;
		params.listener = this;
		params.url = this.url;
		params.params = requestParams;
		Logg.d("params: "+ requestParams.toString());
		// The task reports back through onGetResult, because this activity is passed as the
		// listener.
		resResult = new NetWorkTask().executeProxy(params);
		// When no task is returned, the three filter bars are disabled.
		if(resResult == null){
			hospital_ly.setEnabled(false);
			major_ly.setEnabled(false);
			sort_ly.setEnabled(false);
		}
	}
	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		Logg.i("onGetResult: " + result);
		if(result != null){
			if(flag == 1){
				// Keeps the previous response so that a later page can be merged into it.
				DoctorListResInfo previousInfo = doctorListResInfo;
				doctorListResInfo = DataHelper.getInstance().parserJsonToObj(result, DoctorListResInfo.class);
				// Only a msg of "2" counts as data; anything else hides the list and shows the
				// service-not-available notice.
				if(doctorListResInfo != null && doctorListResInfo.getMsg().equals("2")){
					mListView.setVisibility(View.VISIBLE);
					lastPage = doctorListResInfo.getIfLastPage();
					if(doctorListResInfo.getData() != null){
						// Later pages are appended to the entries already shown before the adapter
						// is rebuilt.
						if(currentPage > 1 && previousInfo != null && previousInfo.getData() != null){
							// Example: page 1 showed 10 doctors and page 2 returns 10 more; those
							// 10 are added to the old list, which becomes doctorListResInfo again,
							// and the new adapter shows all 20.
							previousInfo.getData().addAll(doctorListResInfo.getData());
							doctorListResInfo = previousInfo;
						}
						// A new adapter is built over the full list on each response that has
						// data.
						mAdapter = new DoctorListAdapter(this,doctorListResInfo.getData());
						mListView.setAdapter(mAdapter);
					}
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
				}else{
					mListView.setVisibility(View.GONE);
					Toast.makeText(Presentations_List_Activity.this, "您所在地区，尚未开通此服务，我们正在努力！", Toast.LENGTH_SHORT).show();
				}
			}else if(flag == 2){
				HospitalListResInfo hospitalListResInfo = DataHelper.getInstance().parserJsonToObj(result, HospitalListResInfo.class);
				if(hospitalListResInfo != null && hospitalListResInfo.getMsg().equals("2")){
					if(hospitalListResInfo.getData() != null){
						hospitalList = hospitalListResInfo.getData();
						// A new menu is built from each hospital response. Picking 全部医院 clears
						// hospitalId, any other entry sets it to that id, and the doctor list then
						// reloads from page one.
						hospital_menuWindow = new HospitalListPopWindow(Presentations_List_Activity.this,hospitalList, new HospitalListPopWindow.SelectHospitalListener(){
							@Override
							public void getHospitalId(String id,String name) {
								dismissHospital("2");
								if(!name.equals("全部医院")){
									hospitalId = id;
								}else{
									hospitalId = "";
								}
								tvHospital.setText(name);
								flag = 1;
								currentPage = 1;
								getListData();
							}
						});
						//监听菜单的关闭事件  
						hospital_menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
							@Override
							public void onDismiss() {
								dismissHospital("2");
							}
						});
						// Showing the menu marks the hospital bar open and closes the department
						// and sort menus.
						hospital_menuWindow.showAsDropDown(findViewById(R.id.tvLine));
						isH = true;
						dismissHospital("1");
						dismissMajor("2");
						dismissSort("2");
						
					}
				}else{
					Toast.makeText(Presentations_List_Activity.this, "无医院", Toast.LENGTH_SHORT).show();
				}
			}else if (flag == 3) { //科室
				try {
					// The department answer is parsed by hand: data is a JSON string whose major
					// field is an array of objects with id, name and selected.
					JSONObject jsonObject = new JSONObject(result.toString());
					String  msg = jsonObject.getString("msg");
					if(msg != null && msg.equals("2")){
						String data = jsonObject.getString("data");
						if(data != null){
							JSONObject jsonObject2 = new JSONObject(data);
							JSONArray array_symptom = new JSONArray(jsonObject2.getString("major"));
							for (int i = 0; i < array_symptom.length(); i++) {
								JSONObject jo_symptom = array_symptom.getJSONObject(i);
								AttentionDataMajorInfo majorInfo = new AttentionDataMajorInfo();
								majorInfo.setId(jo_symptom.getString("id"));
								// A server name of 全部 is relabelled 全部科室, the label the picker
								// compares against to clear the filter. This local variable exists
								// only inside the loop; the listener below writes the field
								// majorName.
								String majorName =jo_symptom.getString("name").trim();
								if("全部".equals(majorName)){
									majorName = "全部科室";
								}
								majorInfo.setName(majorName);
								majorInfo.setSelected(jo_symptom.getString("selected"));
								list_major.add(majorInfo);
							}
							major_menuWindow = new MajorListPopWindow(Presentations_List_Activity.this,list_major, new MajorListPopWindow.SelectMajorListener(){
								@Override
								public void getMajorId(String majorId,String name) {
									dismissMajor("2");
									// The chosen department id goes into majorName, and 全部科室
									// clears it.
									if(!name.equals("全部科室")){
										majorName = majorId;
									}else{
										majorName = "";
									}
									tvMajor.setText(name);
									flag =1;
									currentPage = 1;
									getListData();
								}
							});
							//监听菜单的关闭事件  
							major_menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
								@Override
								public void onDismiss() {
									dismissMajor("2");
								}
							});
							major_menuWindow.showAsDropDown(findViewById(R.id.tvLine));
							isM = true;
							isDoctorList = true;
							dismissMajor("1");
							dismissHospital("2");
							dismissSort("2");
						}
					}else{
						Toast.makeText(Presentations_List_Activity.this, "无科室", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Presentations_List_Activity.this, "无科室", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void initView() {
		mListView = (XListView)findViewById(R.id.persentations_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);

		hospital_ly = (LinearLayout) findViewById(R.id.hospital_ly);
		major_ly = (LinearLayout) findViewById(R.id.major_ly);
		sort_ly = (LinearLayout) findViewById(R.id.sort_ly);
		
		iv_hospital = (ImageView)findViewById(R.id.iv1);
		iv_major = (ImageView) findViewById(R.id.iv2);
		iv_sort = (ImageView) findViewById(R.id.iv3);
		
		tvHospital = (TextView) findViewById(R.id.tvHospital);
		tvMajor  = (TextView) findViewById(R.id.tvMajor);
		tvSort  = (TextView) findViewById(R.id.tvSort);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hospital_ly: 
			// When the menu is closed, hospitals are fetched and the menu opens in onGetResult;
			// when it is open, the tap closes it.
			if(isHospital.equals("1")){
				flag = 2;
				getListData();
			}else{
				dismissHospital("2");
			}
			break;
		case R.id.major_ly: 
			if(isMajor.equals("1")){
				flag = 3;
				// Earlier entries are cleared because the response handler appends to list_major.
				if(isDoctorList){
					list_major.clear();
				}
				getListData();
			}else{
				dismissMajor("2");
			}
			break;
		case R.id.sort_ly: 
			if(isSort.equals("1")){
				// The sort menu needs no request; it is rebuilt from list_sort on each tap.
				sortPopWindow = new SortPopWindow(Presentations_List_Activity.this,list_sort, new SortPopWindow.SelectSortListener(){
					@Override
					public void getSortId(String  sortName) {
						dismissSort("2");
						// Labels map to server codes in a different order from the menu: 默认排序 to
						// empty, 按预约时间 to 1, 按预约次数 to 2, 医院等级 to 3.
						if(sortName.equals("默认排序")){
							orderType = "";
						}else if(sortName.equals("按预约时间")){
							orderType = "1";
						}else if(sortName.equals("按预约次数")){
							orderType = "2";
						}else if(sortName.equals("医院等级")){
							orderType = "3";
						}
						tvSort.setText(sortName);
						flag = 1;
						currentPage = 1;
						getListData();
					}
				});
				//监听菜单的关闭事件  
				sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
					@Override
					public void onDismiss() {
						dismissSort("2");
					}
				});
				sortPopWindow.showAsDropDown(findViewById(R.id.tvLine));
				isS = true;
				dismissSort("1");
				dismissHospital("2");
				dismissMajor("2");
			}else{
				dismissSort("2");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 列表首项为下拉刷新头部
		int postion = arg2 -1 ;
		// Taps on the header or beyond the loaded entries are ignored; otherwise the tapped doctor
		// is passed as the doctorInfo extra.
		if(doctorListResInfo != null && doctorListResInfo.getData() != null
				&& postion >= 0 && postion < doctorListResInfo.getData().size()){
			Intent intent = new Intent(this,VisitDoctorDetailActivity.class);
			DoctorListInfo entry = doctorListResInfo.getData().get(postion);
			intent.putExtra("doctorInfo", entry);
			startActivity(intent);
		}
	}
	
	/**
	 * Argument "1" marks the bar open (green arrow, normal text color) and sets isHospital to "2";
	 * any other value grays the bar, sets "1" and dismisses the popup if one was created.
	 */
	public void dismissHospital(String hospital) {
		if (hospital.equals("1")) {
			this.tvHospital.setTextColor(getResources().getColor(R.color.text_color));
			this.iv_hospital.setImageResource(R.drawable.ico_arrows_green);
			isHospital = "2";
		} else {
			this.tvHospital.setTextColor(getResources().getColor(R.color.login_share_font));
			this.iv_hospital.setImageResource(R.drawable.ico_arrows_gray);
			isHospital = "1";
			if(isH){
				hospital_menuWindow.dismiss();
			}
		}
	}

	/**
	 * Works like dismissHospital for the department bar, but dismisses the popup only while it is
	 * still showing.
	 */
	public void dismissMajor(String major) {
		if (major.equals("1")) {
			this.tvMajor.setTextColor(getResources().getColor(R.color.text_color));
			this.iv_major.setImageResource(R.drawable.ico_arrows_green);
			isMajor = "2";
		} else {
			this.tvMajor.setTextColor(getResources().getColor(R.color.login_share_font));
			this.iv_major.setImageResource(R.drawable.ico_arrows_gray);
			isMajor = "1";
			if(isM && major_menuWindow.isShowing()){
				major_menuWindow.dismiss();
			}
		}
	}

	/**
	 * Works like dismissHospital for the sort bar.
	 */
	public void dismissSort(String sort) {
		if (sort.equals("1")) {
			this.tvSort.setTextColor(getResources().getColor(R.color.text_color));
			this.iv_sort.setImageResource(R.drawable.ico_arrows_green);
			isSort = "2";
		} else {
			this.tvSort.setTextColor(getResources().getColor(R.color.login_share_font));
			this.iv_sort.setImageResource(R.drawable.ico_arrows_gray);
			isSort = "1";
			if(isS){
				sortPopWindow.dismiss();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back is handed to the MainActivity two parent levels up when this screen sits inside
		// nested parents; otherwise nothing happens on back.
		if(this.getParent() != null && this.getParent().getParent() != null){
			MainActivity mainActivity = (MainActivity)(this.getParent().getParent());
			mainActivity.onBackPressed();
		}
	}
}
