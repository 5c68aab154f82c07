/*
 * Shows the signed-in user's consultation list one server page at a time, with pull-to-refresh,
 * load-more, a keyword search and links to a consultation's detail and to a new-question screen.
 * onCreate builds the views and listeners, then reads uid and token from the "user_info"
 * preferences; onResume then loads page 1. Every list load goes through sendRequest, which reads
 * the shared fields currentPage, isCleanData, searchContent, majorId and symptomId. Callers set
 * those fields before calling it. A receiver for "broadcast.action" replaces majorId and
 * symptomId, which later requests then send.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.example.AddConsulation;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.example.adapter.ConsulationAdapter;
import com.obnovan.wzt.patient.main.example.model.ConsulationInfo;
import com.obnovan.wzt.patient.main.example.model.ConsulationResInfo;
import com.obnovan.wzt.patient.main.setattention.SetAttentionActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyConsulationActivity extends BaseActivity implements BaseInterface, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Context mContext;
	private XListView mListView;
	private TextView navi_title;
	private ImageView navi_back;

	private ImageView searchBut;
	private LinearLayout layout_search;
	private CustomEditText searchEditText;
	private String searchContent = null;
	private String uid, token;
	/**
	 * Copied from each successful response; null until the first response arrives, and onLoadMore
	 * treats null or "0" as having no further page.
	 */
	private String lastPage;
	/**
	 * 1-based page index sent with each request; reset to 1 by resume, refresh and search, and
	 * raised only by onLoadMore.
	 */
	private int currentPage = 1;
	private ConsulationAdapter adapter;
	HttpUtils httpUtils;
	private Button btnAddConsulatiion;
	/**
	 * Both filters start empty and are still sent as empty body parameters until a broadcast
	 * supplies values.
	 */
	private String majorId = "";
	private String symptomId = "";
	/**
	 * Copies "majorId" and "symptomId" from the broadcast's extras; the new values take effect on
	 * the next sendRequest, not immediately.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (getIntent() != null) {
				majorId = intent.getExtras().getString("majorId");
				symptomId = intent.getExtras().getString("symptomId");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_consulation);
		mContext = getApplicationContext();
		if(db==null){
			db=DbUtils.create(this);
		}
		httpUtils = new HttpUtils();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter("broadcast.action");
		registerReceiver(broadcastReceiver, filter);
		initView();
		setListener();
		// Runs after initView and setListener, so uid and token are already set when onResume
		// makes the first request.
		initData();
		HeadNavigation head = (HeadNavigation) findViewById(R.id.me_head_navigation);
		head.getText().setFocusableInTouchMode(true);
		head.getText().requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 *  初始化view
	 */
	private void initView() {
		// 标题
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back=(ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("我的提问");
		// 搜索图标
		searchBut = (ImageView) findViewById(R.id.consult_search);
		// 搜索框
		searchEditText = (CustomEditText) findViewById(R.id.consult_search_context);
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		// 新写问题
		btnAddConsulatiion = (Button) findViewById(R.id.btnAddConsulatiion);
		// 初始化listview
		initListView(true);
	}

	/**
	 * uid token
	 */
	private void initData() {
		// 从preferences中取得uid
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token", null);

	}

	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.tender_listview);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		adapter = new ConsulationAdapter(mContext, db);
		mListView.setAdapter(adapter);

	}

	/**
	 * True when the next successful response should replace the list rather than add to it; only
	 * onLoadMore sets it to false.
	 */
	private boolean isCleanData=true;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the Enter key's release starts a search and is consumed; every other event,
		// including Enter's press, goes to the default dispatch.
		boolean handled = true;
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// 搜索
			adapter.clearData();
			isCleanData=true;
			searchContent = searchEditText.getText().toString().trim();
			search(searchContent);
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void setListener() {
		// 返回上一层
		navi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftInputFromWindow(MyConsulationActivity.this);
				 finish();
			}
		});
		// 搜索图标点击
		searchBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//现将Adapter清空
				adapter.clearData();
				isCleanData=true;
				searchContent = searchEditText.getText().toString().trim();
				search(searchContent);
			}
		});
		// 新写问题
		btnAddConsulatiion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyConsulationActivity.this,
						AddConsulation.class);
				intent.putExtra("isTourist", "n_tourist");
				startActivity(intent);
			}
		});
		layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(MyConsulationActivity.this,
						SetAttentionActivity.class);
				startActivity(in);
			}
		});
	}

	/**
	 * Posts the keyword to the tag-list endpoint as page 1. The consultation list itself is
	 * reloaded only from this callback: when the JSON field "msg" equals "2", "status" is set to
	 * "0" and sendRequest runs with the searchContent field the caller already stored. For any
	 * other msg, or JSON without "msg" (getString throws and the exception is caught), no list
	 * request is made.
	 */
	private void search(String searchContent) {
		currentPage = 1;
		String url = Constant.url+"/Tag/getTagList";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("name", searchContent);// 搜索条件
		params.addBodyParameter("currentPage", currentPage + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0.result != null) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								if (jsonObject.getString("msg").equals("2")) {
									SharedPreferences s = getSharedPreferences(
											"user_info", 0);
									SharedPreferences.Editor editor = s.edit();
									editor.putString("status", "0");
									editor.commit();
									sendRequest();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		SharedPreferences s = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putString("status", "0");
		editor.commit();
		// Page 1 with isCleanData set, so the response replaces the whole list.
		currentPage = 1;
		isCleanData=true;
		sendRequest();
		mListView.setRefreshTime(new Date());
		// The request is asynchronous, so the refresh header is stopped right away rather than
		// when the response arrives.
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The next page is requested only when the last response reported a lastPage other than
		// null or "0". For example, with currentPage 2 and lastPage "1", page 3 is requested and
		// added to the list.
		super.onLoadMore();
		// 如果不是最后一页
		if (lastPage != null && !lastPage.equals("0")) {
			mListView.setRefreshTime(new Date());
			currentPage += 1;
			isCleanData=false;
			sendRequest();
		} else {
			Toast.makeText(this, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		// Both indicators are cleared after one second whether or not a request was sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads page 1 and replaces the list, so edits made in
		// screens started from here appear.
		currentPage = 1;
		isCleanData=true;
		SharedPreferences s = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putString("status", "0");
		editor.commit();
		sendRequest();
	}

	/**
	 * 发送网络请求
	 */
	@Override
	public void sendRequest() {
		String url = Constant.url+"/Consultation/getConsultation";
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("currentPage", currentPage + "");
		params.addBodyParameter("listflag", "0");
		params.addBodyParameter("symptomId", symptomId);
		params.addBodyParameter("major", majorId);
		// The "key" filter is omitted only when no search has run; an empty search box still sends
		// an empty key.
		if (searchContent != null) {
			params.addBodyParameter("key", searchContent);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String response = result.result;
						Logg.i("sendRequest: " + response);
						mListView.setVisibility(View.VISIBLE);
						ConsulationResInfo consulationResInfo = null;
						try {
							consulationResInfo = DataHelper.getInstance()
									.parserJsonToObj(response,
											ConsulationResInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (consulationResInfo != null) {
							// Stored before the list is updated, so a load-more that follows this
							// response uses this page's value.
							lastPage = consulationResInfo.getLastPage();

							// Cleared here rather than when the request starts, so the old rows
							// stay visible until new data has parsed.
							if (isCleanData) {
								adapter.clearData();
							}
							if (consulationResInfo.getData() != null
									&& !consulationResInfo.getData()
											.isEmpty()) {
								adapter.setConsulationSet(consulationResInfo
										.getData(), uid);
							}

							// The list view is notified only when the adapter holds at least one
							// item.
							if (adapter.getConsulationList() != null
									&& !adapter.getConsulationList().isEmpty()) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Undoes the increment from a failed load-more so that the same page is
						// asked for again; for example, a failed page 3 sets currentPage back to
						// 2, and the next load-more requests 3 again.
						if (!isCleanData && currentPage > 1) {
							currentPage -= 1;
						}
						Toast.makeText(MyConsulationActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The click position is shifted down by one before indexing the adapter's list, so
		// position 1 opens the first consultation.
		ConsulationInfo cons = (ConsulationInfo) adapter.getConsulationList()
				.get(arg2 - 1);
		Intent intent = new Intent(MyConsulationActivity.this,
				ConsulationDetailActivity.class);
		intent.putExtra("consulationId", cons.getId());
		startActivity(intent);
	}
}
