/*
 * Lets the user pick a department from a server list and returns the choice to the caller as an
 * activity result. sendRequest posts uid, token, page and count to the major list endpoint. It
 * caches a successful reply in shared preferences under "major" and falls back to that cache when
 * a reply is not successful or parsing throws. Tapping a row highlights it, records its id and
 * name, and finishes with RESULT_OK. The back control also finishes, with RESULT_OK only once
 * something was picked. Pull-to-refresh and load-more both wait one second, and then onLoad asks
 * for the next page while lastPage says more pages remain.
 */
package com.obnovan.wzt.patient.main.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.example.adapter.MajorTypeAdapter;
import com.obnovan.wzt.patient.main.example.model.MajorTypeResInfo;
import com.obnovan.wzt.patient.main.example.model.MajorTypeResInfo.MajorTypeInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.SharedPreHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MajorTypeActivity extends BaseActivity implements BaseInterface {
	private static final String TAG = "MajorTypeActivity";
	private HeadNavigation head_navigation;
	private XListView mListView;
	private Context mContext;
	/**
	 * Page number sent to the server, starting at 1. onLoad increases it before each further
	 * request, and nothing here sets it back.
	 */
	private int currentPage = 1;
	/**
	 * Flag taken from the latest parsed reply. onLoad compares it with Constant.NOT_LAST_PAGE to
	 * decide whether to request another page.
	 */
	private String lastPage = "0";
	private MajorTypeAdapter adapter;
	private String searchType;
	private String typeContent;
	/**
	 * Check mark and label of the row picked before, so the next tap can hide and recolor them.
	 */
	private ImageView mOldView = null;
	private TextView mOldTView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation_type);
		mContext = this;
		initView();
		setListener();
		sendRequest();
	}

	/**
	 * 初始化显示组件
	 */
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.consulation_type_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("选择科室");
		initListView(false);
	}

	/**
	 * 事件接收
	 */
	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here are offset by one from adapter indexes, so tapping position 3
				// reads item 2 and looks up that row's views by tags 2 and "_2".
				MajorTypeInfo info = (MajorTypeInfo) adapter.getList().get(position - 1);
				ImageView mView = (ImageView) view.findViewWithTag(position - 1);
				TextView mTView = (TextView) view.findViewWithTag("_" + (position - 1));
				if (mOldTView != null) {
					// A repeat tap on the same row skips the reset, so its label stays
					// highlighted.
					if (mOldTView != mTView) {
						mOldTView.setTextColor(Color.parseColor("#000000"));
					}
				}
				mTView.setTextColor(Color.parseColor("#20C1AE"));
				if (mOldView != null) {
					if (mOldView != mView) {
						mOldView.setVisibility(View.GONE);
					}
				}
				mView.setVisibility(View.VISIBLE);
				mView.setImageResource(R.drawable.type_select);
				searchType = info.getId();
				typeContent = info.getName();
				mOldView = mView;
				mOldTView = mTView;

				// Both values come from the tapped item. If either is null, the row stays
				// highlighted and the activity stays open.
				if (searchType != null && typeContent != null) {
					Intent intent = new Intent();
					intent.putExtra("SUCCESS", Constant.SUCCESS);
					intent.putExtra("typeId", searchType);
					intent.putExtra("typeStr", typeContent);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Back returns RESULT_OK with the last selection, or cancels if nothing was picked,
				// so an earlier choice is kept. Returning true consumes every touch on the back view.
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					intent.putExtra("SUCCESS", Constant.SUCCESS);
					intent.putExtra("typeId", searchType);
					intent.putExtra("typeStr", typeContent);
					setResult(searchType != null ? RESULT_OK : RESULT_CANCELED, intent);
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.consulation_type_listview);
		mListView.setXListViewListener(this);
		// isUpPull turns on load-more; initView passes false, so only pull-to-refresh starts a
		// reload here.
		mListView.setPullLoadEnable(isUpPull);
		adapter = new MajorTypeAdapter(mContext);
		mListView.setAdapter(adapter);
	}

	@Override
	public void sendRequest() {
		final LoadingProgressDialog loading = new LoadingProgressDialog(this);
		loading.show();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("currentPage", currentPage + ""));
		params.add(new BasicNameValuePair("count", Constant.PAGE_COUNT));
		String url = Constant.url + Constant.majorList;
		new BasicAsyncTask(this, url, params, new BasicTaskListeren() {
			@Override
			public void serverResult(String result, String key) {
				loading.dismiss();
				Logg.i("服务器科室数据: " + result);
				MajorTypeResInfo resInfo;
				try {
					resInfo = DataHelper.getInstance().parserJsonToObj(result, MajorTypeResInfo.class);
					lastPage = resInfo.getLastPage();
					// Only a reply with status "1" and msg "2" overwrites the cache. The raw JSON
					// is stored so that getFromCache can parse it again later.
					if (null != resInfo && "1".equals(resInfo.getStatus()) && "2".equals(resInfo.getMsg())) {
						SharedPreHelper.get(MajorTypeActivity.this).putString("major", result.toString());
					} else {
						resInfo = getFromCache();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is handled the same way as an unsuccessful reply, with the
					// cached list shown instead.
					resInfo = getFromCache();
				}
				if (resInfo != null) {
					List<MajorTypeInfo> mList = resInfo.getData();
					if (null != mList && !mList.isEmpty()) {
						// The first entry of the list is dropped before display. Only a non-empty
						// list is handed to the adapter, so an empty reply leaves the rows already
						// shown.
						mList.remove(0);
						adapter.setList(mList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, Constant.majorList).execute();
	}

	private MajorTypeResInfo getFromCache() {
		String cacheData = SharedPreHelper.get(this).getString("major");
		Logg.d("从缓存拿数据: " + cacheData);
		// Parses the JSON last stored by sendRequest.
		MajorTypeResInfo resInfo = DataHelper.getInstance().parserJsonToObj(cacheData, MajorTypeResInfo.class);
		return resInfo;
	}

	/**
	 * 刷新最新
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// After a one-second delay on mHandler, onLoad runs. Refresh behaves like load-more: it
		// asks for the next page, not page 1.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		// On the last page a toast is shown instead of a request. In both cases the refresh and
		// load-more indicators are stopped and the refresh time is set to now.
		if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
			currentPage++;
			sendRequest();
		} else {
			Toast.makeText(mContext, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}
}
