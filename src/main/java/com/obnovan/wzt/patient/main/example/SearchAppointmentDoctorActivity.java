/*
 * Runs a doctor search screen that first lists saved search keys from the "search_key"
 * preferences, then shows doctor results in the same XListView. The "tag" extra picks the mode:
 * "列表" queries getDoctorList with paging and opens a detail screen on click, while "地图" queries
 * searchDoctor and opens a map screen. A search from the text box appends its key to a
 * comma-separated history string. The shared adapterTag field, set by DoctorAdapter.setListTag and
 * by onGetResult, tells the click listener whether a row is a history key or a result.
 */
package com.obnovan.wzt.patient.main.example;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.NearMapInfo;
import com.obnovan.wzt.patient.main.example.model.SearchDoctorRes;
import com.obnovan.wzt.patient.map.DoctorMapActivity;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.newest.VisitDoctorDetailActivity;
import com.obnovan.wzt.patient.newest.adapter.DoctorListAdapter;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;
import com.obnovan.wzt.patient.newest.model.DoctorListResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAppointmentDoctorActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Trimmed text last read from the search box when the search button is tapped.
	 */
	private String key;
	private SharedPreferences sp;
	private ImageView ivBack;
	private TextView tvSearch;
	private CustomEditText etKey;
	private DoctorAdapter historyAdapter;
	private XListView listView;
	private ArrayList<NearMapInfo> infos = new ArrayList<NearMapInfo>();
	/**
	 * Starts as an empty array so length checks and the history adapter work before any history is
	 * stored.
	 */
	private String[] keys = {};
	private TextView tvClear;
	private DoctorAdapter searchAdapter;
	private final int HISTORY_TAG = 1;
	private final int SEARCH_TAG = 2;
	private SearchDoctorRes resInfo;
	private String tag;
	private int adapterTag;
	/**
	 * Page number sent with list-mode requests; only onLoadMore increments it.
	 */
	private int currentPage = 1;
	DoctorListResInfo doctorListResInfo;
	/**
	 * The ifLastPage value from the latest list reply; onLoadMore stops paging when it equals "1".
	 */
	String lastPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorctor_list);
		// initDate must run before initView, because initView reads tag for the hint and keys for
		// the history list.
		initDate();
		initView();
		initListener();
		// Giving focusView the focus keeps the search box from taking it when the screen opens.
		findViewById(R.id.focusView).setFocusableInTouchMode(true);
		findViewById(R.id.focusView).requestFocus();

	}

	private void initDate() {
		sp = getSharedPreferences("search_key", MODE_PRIVATE);
		initKeys();
		Intent intent = getIntent();
		if (intent != null) {
			tag = intent.getStringExtra("tag");
		}
	}

	/**
	 * Leaves keys unchanged when nothing is stored. Because split drops trailing empty strings, a
	 * stored "a,b," becomes ["a","b"].
	 */
	private void initKeys() {
		String key = sp.getString("key", "");
		if (!TextUtils.isEmpty(key)) {
			keys = key.trim().split(",");
		}
	}

	/**
	 * Exact, case-sensitive linear match against the current keys array.
	 */
	private boolean hasKey(String key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("NewApi") private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_search_back);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		tvClear = (TextView) findViewById(R.id.tv_search_clear);
		etKey = (CustomEditText) findViewById(R.id.et_search);
		if ("列表".equals(tag)) {
			etKey.setHint("输入医院/医生姓名/地址等");
		} else if ("地图".equals(tag)) {
			etKey.setHint("输入医生姓名");
		}
		// With no history, the clear button loses its border and shows a notice instead of the
		// clear label.
		if (keys.length == 0) {
			tvClear.setBackground(new BitmapDrawable());
			tvClear.setText("您暂时还没有搜索记录哦~");
		} else {
			tvClear.setBackgroundResource(R.drawable.round_border_gray);
			tvClear.setText("清除历史记录");
		}
		listView = (XListView) findViewById(R.id.dorcot_detail_listview);
		// setListTag also sets adapterTag, so clicks start out treated as history rows.
		historyAdapter = new DoctorAdapter(keys);
		historyAdapter.setListTag(HISTORY_TAG);
		listView.setAdapter(historyAdapter);
	}

	private void initListener() {
		ivBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Shifts the click position down by one before indexing, so clicked position 1
				// reads keys[0] or data index 0.
				position--;
				if (adapterTag == HISTORY_TAG) {
					// Passes add=false, so rerunning a saved key does not write it to history
					// again.
					sendRequest(keys[position], false);
				} else if (adapterTag == SEARCH_TAG) {
					if ("列表".equals(tag)) {
						Util.hideSoftInputFromWindow(SearchAppointmentDoctorActivity.this);
						if (null != doctorListResInfo) {
							if (doctorListResInfo.getData() != null) {
								Intent intent = new Intent(SearchAppointmentDoctorActivity.this, VisitDoctorDetailActivity.class);
								DoctorListInfo entry = doctorListResInfo.getData().get(position);
								intent.putExtra("doctorInfo", entry);
								startActivity(intent);
							}
						}

					} else if ("地图".equals(tag)) {
						Intent intent = new Intent(SearchAppointmentDoctorActivity.this, DoctorMapActivity.class);
						// Sends the NearMapInfo at the same index the search adapter displayed,
						// since infos backs both.
						intent.putExtra("info", (Serializable) infos.get(position));
						intent.putExtra("showOrder", true);
						startActivity(intent);
					}
				}
			}
		});
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			finish();
			break;
		case R.id.tv_search:
			key = etKey.getText().toString().trim();
			if (!TextUtils.isEmpty(key)) {
				// add=true makes sendRequest record this key in the history after issuing the
				// request.
				sendRequest(key, true);
			} else {
				ToastUtil.show(this, "请输入搜索内容");
			}
			break;
		case R.id.tv_search_clear:
			// The history adapter is reattached because a results adapter may have replaced it.
			// reflash swaps in the new empty array, which the adapter would not see otherwise.
			sp.edit().putString("key", "").commit();
			keys = new String[] {};
			listView.setAdapter(historyAdapter);
			historyAdapter.reflash(keys);
			tvClear.setBackground(new BitmapDrawable());
			tvClear.setText("您暂时还没有搜索记录哦~");
			break;
		default:
			break;
		}
	}

	@Override public void onRefresh() {
		super.onRefresh();
	}

	/**
	 * Unless the last list reply set lastPage to "1", advances the page and repeats the search
	 * with the current box text.
	 */
	@Override public void onLoadMore() {
		super.onLoadMore();
		if (!lastPage.equals("1")) {
			++currentPage;
			sendRequest(etKey.getText().toString().trim(), false);
		} else {
			Toast.makeText(this,"已是最新内容", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * List mode sends the key plus currentPage, with blank major, order and hospital filters. Map
	 * mode sends only the key as "search". Because listener is this, the reply arrives in
	 * onGetResult.
	 */
	public void sendRequest(String key, boolean add) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		requestParams.put("token", token);

		String url;
		if ("列表".equals(tag)) {
			requestParams.put("currentPage", "" + currentPage);
			requestParams.put("majorName", "" );
			requestParams.put("key", key );
			requestParams.put("orderType", "");
			requestParams.put("hospitalId", "");
			url = Constant.url + "/VisitPatient/getDoctorList";
		} else {
			requestParams.put("search", key);
			url = Constant.url + "/VisitPatient/searchDoctor";
		}
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
		if (add) {
			// Reloads keys from storage first, so the duplicate check sees the latest saved
			// history.
			initKeys();
			if (!hasKey(key)) {
				// Appends the key plus a trailing comma, e.g. "a," becomes "a,b,", which initKeys
				// splits back into ["a","b"].
				sp.edit().putString("key", sp.getString("key", "") + key + ",").commit();
			}
		}
	}

	/**
	 * In both modes only a parsed reply whose msg equals "2" is shown. Any other reply clears the
	 * list. A null result changes nothing.
	 */
	@Override public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		Logg.i("result: " + result);
		if (result != null) {
			if ("列表".equals(tag)) {
					doctorListResInfo = (DoctorListResInfo) DataHelper.getInstance().parserJsonToObj(result, DoctorListResInfo.class);
					if (null != doctorListResInfo && doctorListResInfo.getMsg().equals("2")) {
						// lastPage is taken only from accepted list replies.
						lastPage = doctorListResInfo.getIfLastPage();
						if(doctorListResInfo.getData() != null) {
							listView.setAdapter(new DoctorListAdapter(this, doctorListResInfo.getData()));
						}
						// The list-mode result adapter is not a DoctorAdapter, so SEARCH_TAG is
						// set here directly.
						adapterTag = SEARCH_TAG;
					}else{
						listView.setAdapter(null);
					}
			} else {
				resInfo = DataHelper.getInstance().parserJsonToObj(result, SearchDoctorRes.class);
					if (resInfo != null && "2".equals(resInfo.getMsg())) {
						List<NearMapInfo> data = resInfo.getData();
						updata(data);
					}else{
						listView.setAdapter(null);
					}
			}
			// Hides the clear button once any non-null reply arrives, including a rejected one.
			tvClear.setVisibility(View.GONE);
			// After one second, ends any refresh or load-more animation on the list and records
			// the current time as the refresh time.
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime(new Date());
				}
			}, 1000);
		}
	}

	/**
	 * Copies the results into infos so the map-mode click handler indexes the same list that is
	 * displayed. A null list yields an empty result view.
	 */
	private void updata(List<NearMapInfo> data) {
		infos.clear();
		if (data != null) {
			infos.addAll(data);
		}
		searchAdapter = new DoctorAdapter(infos);
		searchAdapter.setListTag(SEARCH_TAG);
		listView.setAdapter(searchAdapter);
	}

	/**
	 * Serves either history keys or map search results; the constructor sets one source and
	 * listTag picks which one is read.
	 */
	class DoctorAdapter extends BaseAdapter {
		private List<NearMapInfo> doctors;
		private String[] historyKeys;
		private int listTag;

		public DoctorAdapter(List<NearMapInfo> doctors) {
			this.doctors = doctors;
		}

		public DoctorAdapter(String[] historyKeys) {
			this.historyKeys = historyKeys;
		}

		@Override
		public int getCount() {
			// An adapter whose tag was never set reports 0 rows. A history adapter with three keys
			// reports 3.
			return listTag == HISTORY_TAG ? historyKeys.length : (listTag == SEARCH_TAG ? doctors.size() : 0);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the view tag, avoiding repeated
		 * findViewById calls.
		 */
		@Override public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.activity_dorctor_list_item, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_search_name);
				holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_search_hospital);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (listTag == HISTORY_TAG) {
				holder.tvName.setText(historyKeys[position]);
				// History rows clear the hospital line, so a recycled result row does not keep its
				// old text.
				holder.tvHospital.setText("");
			} else if (listTag == SEARCH_TAG) {
				holder.tvName.setText(doctors.get(position).getDoctor_name());
				holder.tvHospital.setText(doctors.get(position).getHospital());
			}
			return convertView;
		}

		public int getListTag() {
			return listTag;
		}

		/**
		 * Also overwrites the activity's adapterTag, so the most recently tagged adapter decides
		 * how clicks are handled.
		 */
		public void setListTag(int listTag) {
			adapterTag = listTag;
			this.listTag = listTag;
		}

		/**
		 * A null argument keeps the current keys.
		 */
		public void reflash(String[] keys) {
			if (keys != null) {
				this.historyKeys = keys;
			}

		}

		class ViewHolder {
			TextView tvName;
			TextView tvHospital;
		}

	}
}
