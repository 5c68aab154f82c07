/*
 * Shows a paged list of tenders. It first fills the list from up to 20 rows cached in the local
 * database, then asks the server's /tender/listTender endpoint for a page using the chosen type,
 * search text and page number. sendRequest registers the activity as the listener, and onGetResult
 * parses the reply, may empty the adapter, hands it the new items and saves them to the database
 * on a background thread. The shared fields currentPage, isClearData and lastPage link each
 * trigger (resume, the Enter key, the type popup, pull to refresh, load more, a return from
 * another screen) to how the reply is shown. Publishing needs a user id: without one the login
 * screen opens first and the publish form follows on success.
 */
package com.obnovan.wzt.patient.main.example.tabhost;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TenderTagPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity;
import com.obnovan.wzt.patient.main.example.TenderDetailActivity;
import com.obnovan.wzt.patient.main.example.adapter.TenderAdapter;
import com.obnovan.wzt.patient.main.example.model.TenderInfo;
import com.obnovan.wzt.patient.main.example.model.TenderResInfo;
import com.obnovan.wzt.patient.main.example.widget.TypeSelPopWindow;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DPUtil;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.NetUtil;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.framework.utils.Utils;

/**
 * 竞标列表
 */
public class TenderActivity extends BaseActivity implements BaseInterface {
	
	private static final String TAG = "TenderActivity";
	
	// 头部导航
	private HeadNavigation headNavigation;
	// 无数据标签
	private RelativeLayout noDataTag;
	// 选择类别
	private RelativeLayout selectTypeLayout;
	// 搜索ly
	private RelativeLayout searchLy;
	// 搜索标签
	private TextView pullPontent;
	// 搜索内容
	private CustomEditText searchEditText;
	
	// 分页标志
	private XListView mListView;
	// 状态栏高度
	private int titleBarHeight;
	
	// 适配器
	private TenderAdapter adapter;
	
	/**
	 * Type code sent as "type"; it comes from the "searchType" extra and is replaced when a tag is
	 * picked in the type popup.
	 */
	private String searchType;
	/**
	 * Trimmed search text sent as "filter"; it is null until Enter has been pressed once.
	 */
	private String searchContent;
	/**
	 * Page number sent to the server; page-1 requests are the ones that replace the list instead
	 * of adding to it.
	 */
	private int currentPage = 1;
	/**
	 * Last-page flag from the most recent reply; load more asks for the next page only while it
	 * equals Constant.NOT_LAST_PAGE.
	 */
	private String lastPage = "0";
	// 是否清除数据
	private boolean isClearData = false;

	private LinearLayout headLy;

	// 立即投标
	private TextView  tenderStart ;
	
	
	/** 返回登录 */
	private static final int REQUEST_LOGIN = 0;
	/**
	 * Request code for the publish form; a RESULT_OK from it reloads page 1.
	 */
	private static final int ADD_REQUEST_CODE = 1; 

	/**
	 * The order matters: db is created before initView builds the adapter with it, the status bar
	 * height is read before the popup listener uses it, and the views exist before initData and
	 * setListener touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender);
		mContext = this ;
		if (null == db)
			db = DbUtils.create(this);
		
		getStatusBarHeight();
		initView();
		initData();
		setListener();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only reloads while still on page 1, so coming back after paging further keeps the pages
		// already loaded; on first start this makes the first server request.
		if(currentPage == 1) {
			isClearData = true;
			currentPage = 1;
			sendRequest();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		// Needs a "searchType" extra holding an integer string; a missing value or a non-numeric
		// value throws in parseInt. 1, 2 and 3 pick a specific title, and any other number keeps
		// the find_all title.
		searchType = getIntent().getExtras().getString("searchType");
		String typeTitile = getString(R.string.find_all);
		switch (Integer.parseInt(searchType)) {
		case 1:
			typeTitile = getString(R.string.find_num);
			break;
		case 2:
			typeTitile = getString(R.string.find_couch);
			break;
		case 3:
			typeTitile = getString(R.string.find_other);
			break;
		default:
			break;
		}
		
		pullPontent.setText(typeTitile);
	}


	/**
	 * 获取状态栏高度
	 */
	private void getStatusBarHeight() {
		titleBarHeight = Util.getStatusBarHeight(mContext);
	}


	/**
	 * 页面控件初始化
	 */
	private void initView() {
		headNavigation = (HeadNavigation) findViewById(R.id.tender_head_navigation);
		headNavigation.setText("悬赏发布");
		headNavigation.setBackImageResource(R.drawable.back);
		headNavigation.setRightText("发布");
		
		selectTypeLayout = (RelativeLayout) findViewById(R.id.tender_search_pull_ry);
		noDataTag = (RelativeLayout) findViewById(R.id.tender_tag_layou);
		headLy = (LinearLayout) findViewById(R.id.tender_head_layou);
		pullPontent = (TextView) findViewById(R.id.tender_pull_content);
		searchEditText = (CustomEditText) findViewById(R.id.tender_search_context);
		searchLy = (RelativeLayout) findViewById(R.id.tender_search_ly);
		tenderStart = (TextView) findViewById(R.id.tender_start);
		initListView(true);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the key-up half of Enter, so one press starts one search; the event still
		// goes to super afterwards.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			Util.hideSoftInputFromWindow(this);
			adapter.clearData();
			currentPage = 1 ;
			isClearData = true;
			searchContent = searchEditText.getText().toString().trim();
			sendRequest();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 设置控件监听
	 */
	private void setListener() {
		mListView.setXListViewListener(this);
		
		// 后退事件
		headNavigation.getBack().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.hideSoftInputFromWindow(TenderActivity.this);
				finish();
			}
		});
		// 发布
		headNavigation.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty uid means not logged in; the login screen is then opened with
				// REQUEST_LOGIN, and onActivityResult opens the publish form once login succeeds.
				if (Utils.isNullOrEmpty(uid)) {
					Intent loginIntent = new Intent(TenderActivity.this, LoginActivity.class);
					loginIntent.putExtra("activity", "com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity");
					TenderActivity.this.startActivityForResult(loginIntent, REQUEST_LOGIN);
				} else {
					Intent intent = new Intent(TenderActivity.this,TenderBaseMessageActivity.class);
					intent.putExtra("isTourist", "n_tourist");
					intent.putExtra("searchType", searchType);
					TenderActivity.this.startActivityForResult(intent, ADD_REQUEST_CODE);
				}
				
			}
		});
     
		
		// 弹窗标签
		selectTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TypeSelPopWindow menuWindow = new TypeSelPopWindow(TenderActivity.this, mHandler, null ,searchType, new TenderTagPopListeren() {
					
					@Override
					public void getTag(String type, String tagContent) {
						// A null or empty tag text leaves the current type and list untouched;
						// otherwise the type is switched and page 1 is fetched again, replacing
						// the list.
						if(!"".equals(tagContent) && tagContent != null)
						{
							searchType = type ;
							pullPontent.setText(tagContent);
							isClearData = true;
							currentPage = 1;
							sendRequest();
						}
					}
				});
				// The popup is anchored to the screen's top right corner, 10dp from the right edge
				// and 108dp plus the status bar height from the top, so it lands below the search
				// bar whatever the status bar size.
				menuWindow.showAtLocation((View) findViewById(R.id.tender_search_pull_ry), 
						Gravity.RIGHT|Gravity.TOP, DPUtil.dip2px(mContext, 10.0F), DPUtil.dip2px(mContext, 108.0F)+titleBarHeight);
			}
		});
		
		noDataTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Retries with the current page, type and filter when the empty-state view is
			    // tapped.
			    sendRequest();
			}
		});
		
		// 搜索操作
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占一行，故位置减一
				TenderInfo tenderInfo = (TenderInfo) adapter.getTenderList().get(position-1) ;
				String orderId =  tenderInfo.getOrder();
				Intent intent = new Intent(TenderActivity.this,TenderDetailActivity.class);
				intent.putExtra("order_id", orderId);
				intent.putExtra("money", tenderInfo.getMoney());
				intent.putExtra("stats", tenderInfo.getStatus());
				intent.putExtra("tagNum", tenderInfo.getTagNum());
				intent.putExtra("mid", tenderInfo.getMid());
				// The detail screen is started with REQUEST_LOGIN, so a RESULT_OK from it is
				// handled like a successful login in onActivityResult.
				TenderActivity.this.startActivityForResult(intent , REQUEST_LOGIN);
			}
		});
		
		tenderStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TenderActivity.this, TenderBaseMessageActivity.class);
				intent.putExtra("isTourist", "n_tourist");
				startActivity(intent);
			}
		});
	}

	/**
	 * 默认加载
	 */
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.tender_listview);
		mListView.setPullLoadEnable(true);
		
		// Images load asynchronously, so the callback finds the row's ImageView by tag; if no view
		// with that tag is in the list any more, the bitmap is dropped.
		adapter = new TenderAdapter("", mContext, new ImageCallbackListener() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, Object tag) {
				ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
				if (imageView != null) {
					imageView.setImageBitmap(imageBitmap);
				}
			}
		},db);
		mListView.setAdapter(adapter);
		
		// 加载数据
		List<TenderInfo> tenderInfoList = new ArrayList<TenderInfo>();
	    try {
			// Shows cached tenders before any network reply: at most 20 rows, sorted on orderVal
			// in descending order (the true flag in xUtils orderBy). A DbException leaves the list
			// empty.
			tenderInfoList = myDb.findAll(Selector.from(TenderInfo.class)
					.orderBy("orderVal", true).limit(20));
		} catch (DbException e) {
			e.printStackTrace();
		}
	    
	    adapter.clearData() ;
		adapter.setTenderList(tenderInfoList);
		adapter.notifyDataSetChanged();
		// Makes the first server reply replace these cached rows instead of being added after
		// them.
		isClearData = true;
	}
	
	
	/**
	 * 获取数据接口
	 */
	public void sendRequest() {
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("filter", searchContent);
		requestParams.put("currentPage", currentPage+"");
		requestParams.put("type", searchType);
		// Every request carries all four parameters; filter may be null, which HashMap accepts.
		requestParams.put("count", Constant.PAGE_COUNT);
		
		String url = Constant.url + "/tender/listTender";
		Params params = new Params();
		params.isShowProgress = true;
		// The activity itself is the callback target, so onGetResult handles the reply of every
		// request made here.
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}
	
	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		
		if(result != null)
		{
			// Any non-null result shows the list again before parsing, which undoes an earlier
			// switch to the empty view.
			noDataTag.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			final TenderResInfo tenderResInfo = DataHelper.getInstance().parserJsonToObj(result, TenderResInfo.class) ;
			if(tenderResInfo != null)
			{
				// Only a reply whose msg is "2" is treated as data; any other msg hides the list,
				// as an empty page does.
				if("2".equals(tenderResInfo.getMsg()))
				{
					// 获取数据
					if(tenderResInfo.getData() != null)
					{
						lastPage = tenderResInfo.getLastPage();
						
						// The flag is reset at once, so only the first reply after a page-1
						// trigger empties the adapter and later load-more pages are added.
						if(isClearData) {
							isClearData = false ;
							adapter.clearData() ;
							adapter.notifyDataSetChanged();
						}
						adapter.setTenderList(tenderResInfo.getData());
						if(adapter.getTenderList() != null && adapter.getTenderList().isEmpty()== false)
						{
							adapter.notifyDataSetChanged();
							
							// 后台线程缓存数据
							if(!Thread.interrupted())
							{
								// Each received item is stored with saveOrUpdate off the UI
								// thread, so the next start of this screen can show it from the
								// cache.
								new Thread(new Runnable() {
									@Override
									public void run() {
										for (TenderInfo tenderInfo : tenderResInfo.getData()) {
											try {
												myDb.saveOrUpdate(tenderInfo);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}).start();
							}
						}
						else
						{
							mListView.setVisibility(View.GONE);
							// 判断用户是否登录
							if(uid == null || uid.equals(""))
							{
								noDataTag.setVisibility(View.GONE);
							}
							else
							{
								noDataTag.setVisibility(View.VISIBLE);
							}
						}
						
					}
				}
				else
				{
					mListView.setVisibility(View.GONE);
					// 判断用户是否登录
					if(uid == null || uid.equals(""))
					{
						noDataTag.setVisibility(View.GONE);
					}
					else
					{
						noDataTag.setVisibility(View.VISIBLE);
					}
				}
			}	
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		mListView.setPullLoadEnable(true);
		// The reload runs on mHandler after a one-second delay; load more below is delayed the
		// same way.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				onLoad(true);
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		mHandler.postDelayed(new Runnable() {
			public void run() {
				onLoad(false);
				
			}
		}, 1000L);
		
	}
	

	/**
	 * Handles both gestures. Without a network, load more is turned off and nothing is sent. For
	 * example, if lastPage equals NOT_LAST_PAGE and currentPage is 2, page 3 is requested. On the
	 * last page, load more is turned off; if still on page 1 the page is fetched again, otherwise
	 * a toast says the content is up to date.
	 */
	private void onLoad(boolean isRefresh) {
		if(NetUtil.checkNetType(mContext)) {
			if (isRefresh) {
				currentPage = 1;
				isClearData = true;
				sendRequest();
			} else {
				if(Constant.NOT_LAST_PAGE.equals(lastPage)) {
					currentPage += 1;
					sendRequest();
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
					if(currentPage == 1)
					{
						isClearData = true;
						sendRequest();
					}
					else
					{
						Toast.makeText(mContext, "已是最新内容", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			mListView.setPullLoadEnable(false);
		}

		
		// The header and footer indicators are always stopped, even when no request is sent.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}

    // 页面跳转返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the publish form reloads page 1 so the new entry appears; other result
		// codes change nothing.
		if(requestCode==ADD_REQUEST_CODE) 
		{
			if(resultCode == RESULT_OK)
			{
				isClearData = true;
				currentPage = 1;
				sendRequest();
			}
		} else if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				// After login, the user info is refreshed before the publish form is opened; the
				// form's own result then comes back through ADD_REQUEST_CODE.
				updateUserInfo();
				Intent ticketIntent = new Intent(this,TenderBaseMessageActivity.class);
				ticketIntent.putExtra("isTourist", "n_tourist");
				this.startActivityForResult(ticketIntent, ADD_REQUEST_CODE);
			}
		}
		
	}

}
