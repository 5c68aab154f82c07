/*
 * Shows a paged list of free consultations, first filled from a local database cache and then
 * replaced or extended by pages fetched from the server. sendRequest builds either a
 * consultation-list request or a re-login request, chosen by curRequestType, and onGetResult
 * handles the matching response; a successful re-login stores the new token and immediately issues
 * the list request. The isClearData flag is set by search, refresh, resume and filter results so
 * that the next response replaces the adapter's rows, while load-more leaves it false so pages
 * append. Server rows are written back to the database on a background thread. Filter ids come
 * from the launching intent, a broadcast, or the result of the filter screen.
 */
package com.obnovan.wzt.patient.main.example.tabhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.example.AddConsulation;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.example.adapter.ConsulationAdapter;
import com.obnovan.wzt.patient.main.example.model.ConsulationInfo;
import com.obnovan.wzt.patient.main.example.model.ConsulationResInfo;
import com.obnovan.wzt.patient.main.example.model.ReadConsulationInfo;
import com.obnovan.wzt.patient.main.example.model.UserInfo;
import com.obnovan.wzt.patient.main.example.model.UserResInfo;
import com.obnovan.wzt.patient.main.setattention.SetAttentionActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import m.framework.utils.Utils;

/**
 * 免费咨询
 */
public class ConsulationActivity extends BaseActivity implements BaseInterface, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Used for both the AddConsulation and SetAttentionActivity launches; onActivityResult treats
	 * both results the same way.
	 */
	private static final int REQUEST_CODE = 1;
    private static final String TAG = "ConsulationActivity";
	private Context mContext;
    private HeadNavigation headNavigation;
    private CustomEditText searchEditText;
    private LinearLayout layout_search;
    private Button btnAddConsulatiion;
	private String searchContent = null;
	private XListView mListView;
	private ConsulationAdapter adapter;
	private ImageView searchBut;
	/**
	 * Holds the server's lastPage value. onLoadMore fetches another page only when it equals "1",
	 * so before any response arrives, load-more just shows the toast.
	 */
	private String lastPage = "";
	/**
	 * A null or "-1" id is turned into "" inside sendRequest before it is sent, and that
	 * normalized value is written back to the field.
	 */
	private String majorId = "";
	private String symptomId = "";
    private String symptom;
    private String majName;
	/**
	 * Set to true on each applied list response; onItemClick opens a detail screen only while it
	 * is true.
	 */
	private Boolean isCache = true;
	private TextView filterTxt;
	private RelativeLayout layout_none;
	/**
	 * Static, so it is shared by every instance of this activity. onResume requests data only
	 * while it is 1, so returning after loading more pages does not reload the list.
	 */
	private static int currentPage = 1;
	boolean isLastM = false;
	// 1: consultation list request, 2: re-login request
	private int curRequestType = 1;
	SharedPreferences spf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation);
		mContext = getApplicationContext();
        // Creates the database handle only when none exists; the adapter and the read-status write
        // in onItemClick use this handle.
        if (db == null){
            db = DbUtils.create(this);
        }
        // The receiver only updates the filter ids, and it must stay paired with the
        // unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter("broadcast.action");
        registerReceiver(broadcastReceiver, filter);
		// initView calls initListView before initData reads the intent, so on creation symptom and
		// majName are still null and the cache query takes the unfiltered branch.
		initView();
        setListener();
	    initData();
        // Moves focus to the header title, away from the search field.
        headNavigation.getText().setFocusableInTouchMode(true);
        headNavigation.getText().requestFocus();
        spf = getSharedPreferences("user_info",MODE_PRIVATE);
        spf.getLong("lastShowSpotTime", -1L);
        System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void initView() {
        headNavigation = (HeadNavigation) findViewById(R.id.consulation_head_navigation);
        headNavigation.setText("免费咨询");

        headNavigation.setBackImageResource(R.drawable.back);
        headNavigation.setRightText("提问");
        filterTxt=(TextView)findViewById(R.id.textView2);
        searchBut = (ImageView) findViewById(R.id.consult_search);
        searchEditText=(CustomEditText) findViewById(R.id.consult_search_context);
        searchEditText.setCursorVisible(false);
        layout_search=(LinearLayout)findViewById(R.id.layout_search);
        layout_none=(RelativeLayout)findViewById(R.id.layout_none);
        btnAddConsulatiion=(Button)findViewById(R.id.btnAddConsulatiion);
        initListView(true);
    }
    private void initData() {
        symptomId = getIntent().getStringExtra("symptomId");
        majorId = getIntent().getStringExtra("majorId");
        symptom = getIntent().getStringExtra("symptom");
        majName = getIntent().getStringExtra("majName");
        String fileterName = getIntent().getStringExtra("filterName");
        filterTxt.setText(fileterName);
        currentPage=1;
    }
	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.tender_listview);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		adapter = new ConsulationAdapter(mContext,db);
		mListView.setAdapter(adapter);

        try {
            List<ConsulationInfo> dbList = new CopyOnWriteArrayList<ConsulationInfo>() ;
            if(!TextUtils.isEmpty(symptom)|| !TextUtils.isEmpty(majName)){
                if(!TextUtils.isEmpty(symptom)){
                    dbList = myDb.findAll(Selector.from(ConsulationInfo.class).where("symptom","=",symptom).orderBy("time",true).limit(20));
                }
                if(!TextUtils.isEmpty(majName)){
                    dbList = myDb.findAll(Selector.from(ConsulationInfo.class).where("majName","=",majName).orderBy("time",true).limit(20));
                }
            }else{
                    dbList = myDb.findAll(Selector.from(ConsulationInfo.class).orderBy("time",true).limit(20));
            }


            adapter.setConsulationSet(dbList, uid);
            if (!adapter.getConsulationList().isEmpty()) {
                adapter.notifyDataSetChanged();
                isClearData = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the key release, so one Enter press starts one new search from page 1, the
		// same as the search button; the event is still passed on to super.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            adapter.clearData();
            currentPage = 1;
            isClearData = true;
            sendRequest();
		};
		return super.dispatchKeyEvent(event);  
	}
	
	private void setListener() {
		headNavigation.getBack().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        Util.hideSoftInputFromWindow(ConsulationActivity.this);
						finish();
					}
				});
        headNavigation.getRightText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A logged-in user opens AddConsulation for a result. Without a uid, LoginActivity
                // starts instead and receives AddConsulation's class name under "activity".
                if (!Utils.isNullOrEmpty(uid)) {

                    Intent intent = new Intent(ConsulationActivity.this,AddConsulation.class);
                    intent.putExtra("isTourist", "n_tourist");
                    startActivityForResult(intent,REQUEST_CODE);

                } else {
                    Intent intent = new Intent(ConsulationActivity.this,LoginActivity.class);
                    intent.putExtra("activity", AddConsulation.class.getName());
                    startActivity(intent);
                }



            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                searchEditText.setCursorVisible(true);
            }
        });

		searchBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				adapter.clearData();
                currentPage = 1;
                isClearData = true;
                sendRequest();
			}
		});
        
        // Unlike the header button, this starts AddConsulation without a uid check and without a
        // request code, so onActivityResult does not run for it.
        btnAddConsulatiion.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {

                Intent intent = new Intent();
                intent.setClass(ConsulationActivity.this, AddConsulation.class);
    			intent.putExtra("isTourist", "n_tourist");
    			startActivity(intent);
			}
        	
        });
        // Passes the current filter ids to SetAttentionActivity; its result is read in
        // onActivityResult.
        layout_search.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View view) {
				
    			Intent intent=new Intent(ConsulationActivity.this,SetAttentionActivity.class);
    			intent.putExtra("majorId", majorId);
    			intent.putExtra("symptomId", symptomId);
	            startActivityForResult(intent,REQUEST_CODE);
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
			currentPage = 1;
            isClearData = true;
			sendRequest();
			mListView.setRefreshTime(new Date());
			mListView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Example: with lastPage "1" and currentPage 2, page 3 is requested and its rows are
		// appended, because isClearData is false.
		if (lastPage.equals("1")) {
			mListView.setRefreshTime(new Date());
	        currentPage++ ;
	        isClearData = false;
            sendRequest();
		} else {
			Toast.makeText(this, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		// Both indicators are stopped after 1000 ms whether or not a request was sent.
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
        if (searchEditText != null){
            searchEditText.setCursorVisible(false);
        }
		SharedPreferences s = getSharedPreferences("user_info", MODE_PRIVATE); 
		   SharedPreferences.Editor editor = s.edit();
		  editor.putString("status", "0");
		   editor.commit();

		if(currentPage == 1 ){
			SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
			String isReLogin = preferences.getString("isReLogin", null);
			// A pending re-login is sent first as request type 2; onGetResult then sets
			// isClearData and chains the list request, so this branch does not set the flag
			// itself.
			if("yes".equals(isReLogin)){
				curRequestType = 2;
				sendRequest();
			}else{
                isClearData = true;
				curRequestType = 1;
				sendRequest();
			}
		}
		
	}

    private boolean isClearData = true;
	@Override
	public void onGetResult(Object result, int iError) {
		// the login response carries the session token, so it is not logged
		Logg.i("onGetResult(): " + (curRequestType == 2 ? "login response" : String.valueOf(result)));
		super.onGetResult(result, iError);
		switch (curRequestType) {
		case 1:
			// A null result leaves the list and the placeholder as they are.
			if (result != null) {
				layout_none.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ConsulationResInfo consulationResInfo = DataHelper.getInstance().parserJsonToObj(result, ConsulationResInfo.class);
				if (consulationResInfo != null) {
					// A list response is applied only when msg equals "2"; any other value changes
					// nothing.
					if (consulationResInfo.getMsg().equals("2")) {
						if (consulationResInfo.getData() != null) {
							isCache =true;
							// Stores the server's paging marker for onLoadMore and clears the old
							// rows once, then resets the flag so that later pages append.
							lastPage = consulationResInfo.getLastPage();
                            if (isClearData) {
                                adapter.clearData();
                                isClearData = false;
                            }
							adapter.setConsulationSet(consulationResInfo.getData(), uid);
							if(!adapter.getConsulationList().isEmpty()) {
								adapter.notifyDataSetChanged();
							} else {
								mListView.setVisibility(View.GONE);
								if (uid == null || "".equals(uid)) {
									layout_none.setVisibility(View.GONE);
								} else {
									layout_none.setVisibility(View.VISIBLE);
								}
							}
							if(!adapter.getConsulationList().isEmpty() && !Thread.interrupted()){
								
								// Saves every row now held by the adapter, cached ones included,
								// on a separate thread so the database writes stay off the UI
								// thread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										for(ConsulationInfo info : adapter.getConsulationList()) {
											try {
												myDb.saveOrUpdate(info);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}).start();
							}
						} else {
                            // A successful response without data empties the list only when a
                            // replace was requested.
                            if(isClearData){
                                adapter.clearData();
                                adapter.notifyDataSetChanged();
                            }
                        }
					}
				}
			}
			break;
		case 2:
			// On success the token goes both to user_info and to the token field that sendRequest
			// sends. The isReLogin entry is removed in every case, because putString with null
			// removes the key, and the list request follows even if login failed, using the old
			// token.
			UserResInfo resInfo = DataHelper.getInstance().parserJsonToObj(result, UserResInfo.class);
			UserInfo info = resInfo != null ? resInfo.getData() : null;
			SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			if(info != null){
				
				editor.putString("token", info.getToken());
				token = info.getToken();
			}
			editor.putString("isReLogin", null);
			editor.commit();
			curRequestType = 1;
            isClearData = true;
            mListView.setPullLoadEnable(true);
			sendRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void sendRequest() { 
        searchContent = searchEditText.getText().toString().trim();
        Map<String, String> requestParams = new HashMap<String, String>();
        Params params = new Params();
        String url = "";
        if(uid != null){
        	requestParams.put("uid", uid);
        	requestParams.put("token", token);
        }
        if(curRequestType == 1){
        	params.isShowProgress = true;
        	url = Constant.url + "/Consultation/getConsultation";
        	requestParams.put("currentPage", String.valueOf(currentPage));
        	requestParams.put("listflag", "1");
        	if(searchContent != null){
        		requestParams.put("key", searchContent);
        	}
        	if(symptomId == null || "-1".equals(symptomId)){
        		symptomId = "";
        	}
        	requestParams.put("symptomId", symptomId);
        	if(majorId == null || "-1".equals(majorId)){
        		majorId = "";
        	}
        	requestParams.put("major", majorId);
        } else if (curRequestType == 2){
        	params.isShowProgress = false;
			url = Constant.url + "/privilege/login";
			requestParams.put("account", username);
			requestParams.put("pwd", password);
			requestParams.put("role", Constant.ROLE);
			requestParams.put("deviceType", Constant.DEVICE_TYPE);
		}
        params.listener = this;
        params.url = url;
        params.params = requestParams;
        // only the keys are logged, the values hold the token and password
        Logg.d("requestParams(): " + requestParams.keySet().toString());
        new NetWorkTask().executeProxy(params);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(isCache){
			// The clicked position is shifted down by one before indexing, so position 1 reads
			// element 0.
			final ConsulationInfo cons = (ConsulationInfo) adapter.getConsulationList().get(position-1);
            // Records the consultation as read (status 1) in the db handle on a background thread,
            // while the detail screen opens at once with the consultation's id.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReadConsulationInfo info = new ReadConsulationInfo();
                    info.setId(cons.getId());
                    info.setStatue(1);
                    try {
                        db.saveOrUpdate(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
			Intent intent = new Intent(this, ConsulationDetailActivity.class);
			intent.putExtra("consulationId", cons.getId());
			startActivity(intent);
		}else{
			Toast.makeText(ConsulationActivity.this, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
		}
	}
	
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check looks at the activity's own launch intent, while the ids are read from the
            // received broadcast. The new ids take effect only on the next request.
            if (getIntent() != null) {
                majorId = intent.getExtras().getString("majorId");
                symptomId = intent.getExtras().getString("symptomId");
            }
        }
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resets paging and sets isClearData but sends nothing itself. Android calls onResume
		// next, and because currentPage is now 1, onResume reloads the list with the new filter.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) { 
            isClearData = true;
            currentPage = 1;
			
			if (data != null){
				// Filters change only when both ids are returned. An empty filter name restores
				// the default "筛 选" label.
				if (data.hasExtra("symptomId") && data.hasExtra("majorId")) { 
					symptomId = data.getStringExtra("symptomId");
				    majorId = data.getStringExtra("majorId");
                    String fileterName = data.getStringExtra("filterName");
                    if(TextUtils.isEmpty(fileterName)){
                        filterTxt.setText("筛 选");
                    }else{
                        filterTxt.setText(fileterName);
                    }
				}
			}
        }
	}
}
