/*
 * Lists the symptoms fetched from the server and returns the tapped one to the caller. onCreate
 * binds the header, builds the list with an empty MajorTypeAdapter, wires the listeners and sends
 * the request. The reply fills the adapter, and a copy kept in SharedPreferences under "symptom"
 * is used when the reply is unusable. A row tap highlights the row, records its id and name and
 * finishes at once with RESULT_OK. Releasing the back button finishes with the last record or
 * cancels, and pull-to-refresh repeats the request.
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
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;
import com.obnovan.wzt.patient.main.setattention.model.AttentionResultInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.SharedPreHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Symptom picker. The chosen id and name are returned as "symptomTypeId" and "symptomTStr" with
 * RESULT_OK.
 */
public class SymptomTypeActivity extends BaseActivity implements BaseInterface {
	private static final String TAG = "SymptomTypeActivity";
	private HeadNavigation head_navigation;
	private XListView mListView;
	private Context mContext;
	private MajorTypeAdapter adapter;
	/**
	 * Id and name of the last tapped symptom; both stay null until a row is tapped, and searchType
	 * then decides between RESULT_OK and RESULT_CANCELED on back.
	 */
	private String searchType;
	private String typeContent;
	/**
	 * Views of the last highlighted row, kept so the next selection can reset their color and hide
	 * their marker.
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
		head_navigation.setText("选择症状");
		initListView(false);
	}

	/**
	 * 事件接收
	 */
	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes, because of the list header.
				AttentionDataSymptomInfo info = (AttentionDataSymptomInfo) adapter.getList().get(position - 1);
				// Tags come from MajorTypeAdapter: the marker carries the Integer index and the
				// name "_" plus the index, so list position 3 is index 2 with tags 2 and "_2".
				ImageView mView = (ImageView) view.findViewWithTag(position - 1);
				TextView mTView = (TextView) view.findViewWithTag("_" + (position - 1));
				// Only the previous highlight is reset, and only when it is a different view, so
				// tapping the same row again keeps its color.
				if (mOldTView != null) {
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

				// The picker finishes on the first tap whose entry has both an id and a name; if
				// either is null it stays open with the row highlighted.
				if (searchType != null && typeContent != null) {
					Intent intent = new Intent();
					intent.putExtra("SUCCESS", Constant.SUCCESS);
					intent.putExtra("symptomTypeId", searchType);
					intent.putExtra("symptomTStr", typeContent);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// Handled as a touch rather than a click, and true is returned for every event; only
		// ACTION_UP acts, so one press and release finishes once.
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// As in the department picker, back returns RESULT_OK with the last selection,
				// or cancels if nothing was picked.
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					intent.putExtra("SUCCESS", Constant.SUCCESS);
					intent.putExtra("symptomTypeId", searchType);
					intent.putExtra("symptomTStr", typeContent);
					// The extras are attached even when cancelling, then with null values.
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
		// Called with false, so loading more at the bottom is off and only pull-to-refresh
		// remains.
		mListView.setPullLoadEnable(isUpPull);
		adapter = new MajorTypeAdapter(mContext);
		mListView.setAdapter(adapter);
	}

	/**
	 * The symptoms come from /ConsultationAttention/showAttention, in one piece (no pages).
	 */
	@Override
	public void sendRequest() {
		// The loading dialog is dismissed first in the callback, whatever the reply turns out to
		// be.
		final LoadingProgressDialog loading = new LoadingProgressDialog(this);
		loading.show();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("role", Constant.ROLE));
		String url = Constant.url + "/ConsultationAttention/showAttention";
		new BasicAsyncTask(this, url, params, new BasicTaskListeren() {
			@Override
			public void serverResult(String result, String key) {
				loading.dismiss();
				Logg.i("服务器症状数据: " + result);
				AttentionResultInfo resInfo;
				try {
					// Any exception while parsing or storing is treated like a bad reply, and the
					// cached copy is read instead.
					resInfo = DataHelper.getInstance().parserJsonToObj(result, AttentionResultInfo.class);
					// Only status "1" with msg "2" counts as success and is cached under "symptom";
					// any other reply shows the cached copy.
					if (null != resInfo && "1".equals(resInfo.getStatus()) && "2".equals(resInfo.getMsg())) {
						// The raw JSON is stored, so getFromCache parses it the same way later.
						SharedPreHelper.get(SymptomTypeActivity.this).putString("symptom", result.toString());
					} else {
						resInfo = getFromCache();
					}
				} catch (Exception e) {
					e.printStackTrace();
					resInfo = getFromCache();
				}
				// If neither the reply nor the cache gives data, the list keeps what it showed
				// before.
				if (resInfo != null && resInfo.getData() != null) {
					List<AttentionDataSymptomInfo> mList = resInfo.getData().getSymptom();
					if (null != mList && !mList.isEmpty()) {
						// The first entry is "全部" (all symptoms), which cannot describe a question.
						mList.remove(0);
						// setList keeps this very list object, so the removal above is exactly
						// what the rows show.
						adapter.setList(mList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, "symptom").execute();
	}

	/**
	 * Parses whatever was last stored under "symptom"; the caller null-checks the result and its
	 * data before use.
	 */
	private AttentionResultInfo getFromCache() {
		String cacheData = SharedPreHelper.get(this).getString("symptom");
		Logg.d("从缓存拿数据: " + cacheData);
		AttentionResultInfo resInfo = DataHelper.getInstance().parserJsonToObj(cacheData, AttentionResultInfo.class);
		return resInfo;
	}

	/**
	 * 刷新最新
	 */
	@Override
	public void onRefresh() {
		// sendRequest only starts the request, so the refresh header stops right away and the
		// loading dialog shows progress instead.
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		sendRequest();
		mListView.stopRefresh();
		mListView.setRefreshTime(new Date());
	}
}
