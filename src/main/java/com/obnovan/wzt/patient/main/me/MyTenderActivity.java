/*
 * Shows the user's own tenders as a paged list, filtered by optional search text and by a type
 * chosen from a popup. The search button, Enter key, type popup, resume, refresh and load-more all
 * set currentPage and isClearData, then call sendRequest, which sends the request through
 * NetWorkTask with this activity as the listener. onGetResult parses each result, saves lastPage
 * and fills the adapter or shows the no-data panel. onLoad uses lastPage to decide whether a pull
 * asks for the next page, reloads page 1 or only shows a notice.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TenderTagPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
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

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *  我的发布
 */
public class MyTenderActivity extends BaseActivity implements BaseInterface {

	private XListView mListView;

	private int curRequestType;
	private int currentPage = 1;
	/**
	 * Compared in onLoad with Constant.NOT_LAST_PAGE to decide whether a further page can be
	 * loaded; it starts as "0" until the first result arrives.
	 */
	private String lastPage = "0";
	/**
	 * Status bar height in pixels, added to the popup's top offset so the popup sits below the
	 * same views on any device.
	 */
	private int titleBarHeight;

	private CustomEditText searchEditText;
	private RelativeLayout selectTypeLayout;
	private RelativeLayout noDataTag;
	private RelativeLayout searchLy;// 搜索button
	private LinearLayout headLy;
	private TextView pullPontent;
	private TenderAdapter adapter;
	private String searchType, searchContent;  //搜索项
	/**
	 * onGetResult empties the adapter before adding a result only while this is true; onLoad sets
	 * it to false for a load-more.
	 */
	private boolean isClearData = true;// 是否需要清空TenderAdapter, 默认清空
	private ImageView navi_back;
	private TextView navi_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tender);
		mContext = this;
		if(db==null){
			db=DbUtils.create(this);
		}
		// Measured before any click can open the type popup, which reads it.
		getStatusBarHeight();
		initView();
		setListener();
		//将软键盘隐藏
		HeadNavigation head = (HeadNavigation) findViewById(R.id.me_head_navigation);
		head.getText().setFocusableInTouchMode(true);
		head.getText().requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads page 1 with the current filters and replaces the list.
		currentPage = 1;
		isClearData = true;
		sendRequest();
	}

	@Override
	protected void onPause() {
		// Clears both filters on leaving the screen, so the reload in onResume asks for the
		// unfiltered list.
		searchType = searchContent = "";
		super.onPause();
	}

	private void getStatusBarHeight(){
		titleBarHeight = Util.getStatusBarHeight(mContext);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		// 标题
		navi_title=(TextView) findViewById(R.id.navi_title);
		navi_back=(ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("我的发布");
		
		// 搜索项的choose
		selectTypeLayout = (RelativeLayout) findViewById(R.id.tender_search_pull_ry);
		// 请求不到数据
		noDataTag = (RelativeLayout) findViewById(R.id.tender_tag_layou);
		
		headLy = (LinearLayout) findViewById(R.id.tender_head_layou);
		// 搜索项分类
		pullPontent = (TextView) findViewById(R.id.tender_pull_content);
		// 搜索
		searchEditText = (CustomEditText) findViewById(R.id.tender_search_context);
		// 搜索Button
		searchLy = (RelativeLayout) findViewById(R.id.tender_search_ly);

		initListView(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 搜索
			currentPage = 1;
			isClearData = true;
			searchContent = searchEditText.getText().toString().trim();
			sendRequest();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 设置上拉下拉监听事件
		mListView.setXListViewListener(this);
		// 返回上一页面
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//finish之前先将键盘隐藏
				Util.hideSoftInputFromWindow(MyTenderActivity.this);
				finish();
			}
		});
		// 搜索项选择
		selectTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TypeSelPopWindow menuWindow = new TypeSelPopWindow(MyTenderActivity.this,
						mHandler, null, searchType, new TenderTagPopListeren() {
							@Override
							public void getTag(String type, String tagContent) {
								// A null or empty tag means nothing was picked; then the filter
								// and the list are left as they are.
								if (!"".equals(tagContent) && null != tagContent) {
									searchType = type;
									pullPontent.setText(tagContent);
									currentPage = 1;
									isClearData = true;
									sendRequest(); // 请求数据
								}
							}
						});
				// 设置layout在PopupWindow中显示的位置
				menuWindow.showAtLocation((View) findViewById(R.id.tender_search_pull_ry),Gravity.TOP | Gravity.RIGHT,
						DPUtil.dip2px(mContext, 10.0F),DPUtil.dip2px(mContext, 108.0F) + titleBarHeight);
			}
		});

		// 搜索
		searchLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//先将键盘隐藏
				Util.hideSoftInputFromWindow(MyTenderActivity.this);
				currentPage = 1;
				isClearData = true;
				searchContent = searchEditText.getText().toString().trim();
				sendRequest(); // 进行搜索
			}
		});

		// 没有请求到数据，点击刷新
		noDataTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeats the last request with currentPage and isClearData unchanged.
				sendRequest();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is offset by one before indexing the tender list; the result from
				// the detail screen is requested with code 0.
				TenderInfo tenderEntity = (TenderInfo) adapter.getTenderList().get(position - 1);
				String orderId = tenderEntity.getOrder();
				Intent intent = new Intent(MyTenderActivity.this, TenderDetailActivity.class);
				intent.putExtra("order_id", orderId);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.tender_listview);
		mListView.setPullLoadEnable(isUpPull);
		
		ImageCallbackListener imageCallbackListener = new ImageCallbackListener() {

			@Override
			public void imageLoaded(Bitmap obj, Object tag) {
				// Finds the row image by the tag the load was started with; when no view in the
				// list currently has that tag, the bitmap is dropped.
				ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
				if (imageView != null) {
					imageView.setImageBitmap(obj);
				}
			}
		};
		adapter = new TenderAdapter(uid, mContext, imageCallbackListener, db);
		mListView.setAdapter(adapter);
		// Hidden until onGetResult has data to show.
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		String url = Constant.url+"/tender/listTender";
		requestParams.put("uid", uid);
		// Filter text and type are added only when non-empty, so the values that onPause blanks
		// send neither parameter.
		if (null != searchContent && !searchContent.equals("")) {
			// 判断搜索的内容是否为空
			requestParams.put("filter", searchContent);
		}
		requestParams.put("currentPage", String.valueOf(currentPage));
		if (searchType != null && !searchType.equals("")) {
			// 判断搜索项的内容是否为空
			requestParams.put("type", searchType);
		}
		requestParams.put("token", this.token);

		Params params = new Params();
		params.isShowProgress = true;
		// This activity receives the response through its onGetResult override.
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		NetWorkTask task = new NetWorkTask();
		task.executeProxy(params);
	}
	@Override
	public void onGetResult(Object obj, int iError) {
		super.onGetResult(obj, iError);

		// A null result shows the no-data panel in place of the list; tapping the panel sends the
		// request again.
		if (obj != null) {
			noDataTag.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			TenderResInfo tenderInfo = DataHelper.getInstance().parserJsonToObj(obj,TenderResInfo.class);
			// Saved before the list changes, so the next pull in onLoad sees this page's state.
			lastPage = tenderInfo.getLastPage();
			if (isClearData) {
				adapter.clearData();
			}
			adapter.setTenderList(tenderInfo.getData());
			// If the adapter is empty after this result has been added, the no-data panel replaces
			// the list.
			if (adapter.getTenderList() == null || adapter.getTenderList().isEmpty()) {
				mListView.setVisibility(View.GONE);
				noDataTag.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			mListView.setVisibility(View.GONE);
			noDataTag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		// The actual load starts one second after the pull gesture; onLoad then stops both
		// indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad("refresh");
			}
		}, 1000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad("loadmore");
			}
		}, 1000);
	}

	private void onLoad(String re) {
		// With no network, load-more is disabled and the user sees a notice; no request is sent.
		if (NetUtil.checkNetType(mContext)) {
			// 是否最后一页
			if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
				// When more pages exist, load-more asks for currentPage + 1 and adds its rows,
				// while refresh goes back to page 1 and replaces the list.
				if (re.equals("loadmore")) {
					currentPage++;
					isClearData = false;
				} else {
					currentPage = 1;
					isClearData = true;
				}
				sendRequest();
				mListView.setPullLoadEnable(true);
			} else {
				// On the last page, load-more is disabled. A refresh, or any pull while still on
				// page 1, reloads page 1; a pull on a later page only shows a notice.
				mListView.setPullLoadEnable(false);
				if (currentPage == 1 || re.equals("refresh")) {
					currentPage = 1;
					isClearData = true;
					sendRequest();
				} else {
					Toast.makeText(mContext, "已是最新内容", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			mListView.setPullLoadEnable(false);
			Toast.makeText(mContext, "网络连接失败，请检查重试", Toast.LENGTH_LONG).show();
		}
		// Runs on every path, so the header and footer never stay in their loading state.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}
}
