/*
 * Lists the user's evaluations in a pull-to-refresh list, filtered by a report type and a grade
 * picked from two popup menus. Every fetch goes through sendRequest, which posts token, uid, page,
 * grade and type; this activity is registered as the listener, so the reply reaches onGetResult,
 * which parses it, sorts it newest first and hands it to the adapter. currentPage, lastPage,
 * reportType, grade and isClearData are shared state. A filter change or pull-down resets to page
 * 1 and sets isClearData, so the next reply replaces the list. Load-more advances the page only
 * while lastPage says more pages exist.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TenderTagPopListeren;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.me.adapter.MeReportAdapter;
import com.obnovan.wzt.patient.main.me.model.MeReportInfo;
import com.obnovan.wzt.patient.main.me.model.MeReportResInfo;
import com.obnovan.wzt.patient.main.me.widget.ReportPopWindow;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DPUtil;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeReportActivity extends BaseActivity implements BaseInterface {

	private static final String TAG = "MeReportActivity";
	
	private HeadNavigation head_navigation;
	private RelativeLayout me_report_pop;
	private RelativeLayout me_report_all_pop;
	/**
	 * Starts as "2"; the same value goes into the request's type parameter and into
	 * adapter.setType.
	 */
	private String reportType = "2";
	private XListView mListView;
	private MeReportAdapter adapter;
	/** 评价级别 */
	private String grade;
	private int currentPage = 1;
	private String lastPage = "0";//与 Constant.NOT_LAST_PAGE 比较判断是否还有下一页
	private TextView typeText;
	private TextView gradeText;
	/**
	 * True while the next reply should replace the shown rows instead of adding to them;
	 * onGetResult resets it after emptying the adapter.
	 */
	private boolean isClearData = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_report);
		mContext = this;
		initView();
		initListView(true);
		setListeren();
		
		sendRequest();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.me_report_head_navigation);
		head_navigation.setText("我的评价");
		head_navigation.setBackImageResource(R.drawable.back);
		me_report_pop = (RelativeLayout) findViewById(R.id.me_report_pop);
		me_report_all_pop = (RelativeLayout) findViewById(R.id.me_report_all_pop);
		typeText = (TextView) findViewById(R.id.me_repory_type_tv);
		gradeText = (TextView) findViewById(R.id.me_repory_grade_tv);
	}

	private void setListeren() {

		head_navigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		me_report_pop.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The popup gets mode 1, the type layout and the current reportType. It is
					// placed 10dp from the left and 100dp plus the status bar height from the top
					// of the window.
					ReportPopWindow menuWindow = new ReportPopWindow(
							MeReportActivity.this, mHandler, null,reportType,
							R.layout.report_type_popwindow,1, new TenderTagPopListeren() {
								@Override
								public void getTag(String code,
										String content) {
									// An empty or missing label ends the callback before any state
									// changes, so no request is sent.
									if( "".equals(content) || content == null)
										return;
									// A new filter restarts from page 1 and flags a clear, so the
									// filtered first page replaces rows loaded under the old
									// filter.
									currentPage = 1;
									reportType = code;
									typeText.setText(content);
									isClearData = true;
									sendRequest();
								}
							});

					// 显示窗口
					menuWindow
							.showAtLocation(
									(View) findViewById(R.id.me_report_pop),
									Gravity.TOP | Gravity.LEFT,
									DPUtil.dip2px(mContext, 10f),
									DPUtil.dip2px(mContext, 100f)
											+ Util.getStatusBarHeight(mContext));
					break;
				}
				return true;
			}
		});
		me_report_all_pop.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Same as the type popup, but in mode 2 with the rating layout and the current
					// grade, anchored top-right.
					ReportPopWindow menuWindow = new ReportPopWindow(
							MeReportActivity.this, mHandler, null, grade,
							R.layout.report_rating_popwindow,2, new TenderTagPopListeren() {
								@Override
								public void getTag(String code,
										String content) {
									if( "".equals(content) || content == null)
										return;
									currentPage = 1;
									grade = code;
									gradeText.setText(content);
									isClearData = true;
									sendRequest();
								}
							});
					// 显示窗口
					menuWindow
							.showAtLocation(
									(View) findViewById(R.id.me_report_all_pop),
									Gravity.TOP | Gravity.RIGHT,
									DPUtil.dip2px(mContext, 10f),
									DPUtil.dip2px(mContext, 100f)
											+ Util.getStatusBarHeight(mContext));
					break;
				}
				return true;
			}
		});

	}

	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.me_report_list);
		mListView.setXListViewListener(this);
		// Pull-up loading is enabled only when isUpPull is true; onCreate passes true.
		mListView.setPullLoadEnable(isUpPull);
		adapter = new MeReportAdapter(mContext, new ImageCallbackListener() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, Object tag) {
				// Images load asynchronously, so the callback looks the row up by tag. It gets
				// null when that row is no longer on screen, and then the bitmap is dropped.
				ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(tag);
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(ImgHelper.toRoundBitmap(imageBitmap));
				}
			}
		});
		adapter.setType(reportType);
		mListView.setAdapter(adapter);
		// Kept hidden until a reply with a non-empty list arrives.
		mListView.setVisibility(View.GONE);
	}

	@Override
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token",this.token);
		requestParams.put("uid",this.uid);
		// The page goes out as a decimal string; after two load-mores this is "3".
		requestParams.put("currentPage", String.valueOf(currentPage));
		requestParams.put("grade", grade);
		requestParams.put("type", reportType);

		String url = Constant.url + Constant.meAppraise;

		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;

		NetWorkTask executeProxy = new NetWorkTask();
		executeProxy.executeProxy(params);
	}
	
	@Override
	public void onGetResult(Object result,int iError) {
		super.onGetResult(result,iError);
		Logg.i("onGetResult: " + result);

		// A null result leaves the list, its visibility and lastPage unchanged.
		if (result != null) {
			mListView.setVisibility(View.VISIBLE);
			
			MeReportResInfo model = DataHelper.getInstance().parserJsonToObj(
					result, MeReportResInfo.class);
			// Saved for onLoad, which compares it with Constant.NOT_LAST_PAGE to decide whether
			// another page exists.
			lastPage = model.getLastPage();
			// The old rows are cleared only once a reply has arrived, so they stay visible while
			// the request is in flight.
			if( isClearData ){
				adapter.clearData();
				adapter.notifyDataSetChanged();
				isClearData = false;
			}
			List<MeReportInfo> list = model.getData();
			if( list != null ){
				// Comparing rhs to lhs reverses the natural order of getTime, so larger times come
				// first within this reply's list.
				Collections.sort(list, new Comparator<MeReportInfo>() {

					@Override
					public int compare(MeReportInfo lhs, MeReportInfo rhs) {
						return rhs.getTime().compareTo(lhs.getTime());
						
					}

				});
			}
			// Called even when the parsed list is null. The empty check below uses the adapter's
			// own list to decide whether the view stays hidden.
			adapter.setTenderList(list);
			if( adapter.getList() == null ||adapter.getList().isEmpty()){
				mListView.setVisibility(View.GONE);
			}else{
			// Re-applied on every non-empty reply so the rows match the type that was requested.
			adapter.setType(reportType);
			adapter.notifyDataSetChanged();
		}
	  }
   }

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// Pull-down reloads from page 1 and replaces the list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 1000 ms after the pull. stopRefresh is called right after the request is
				// sent, not when the reply comes back, so the header spinner ends before new data
				// appears.
				currentPage = 1;
				isClearData = true;
				sendRequest();
				mListView.stopRefresh();
				mListView.setRefreshTime(new Date());
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		// Delays the page check by 1000 ms, like onRefresh.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		// If lastPage equals NOT_LAST_PAGE, page 2 becomes 3 and is requested; otherwise a toast
		// appears and the page stays the same. Both paths then stop the header and footer
		// indicators.
		if( Constant.NOT_LAST_PAGE.equals(lastPage)){
			currentPage++;
			sendRequest();
		}else{
			Toast.makeText(mContext, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}
}
