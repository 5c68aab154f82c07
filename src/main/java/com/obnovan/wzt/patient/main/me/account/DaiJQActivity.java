/*
 * Shows the user's coupon list and fetches it again in every onResume, so the list reloads when
 * the user returns from another screen. sendRequest posts token and uid to the coupon-list URL
 * through NetWorkTask, with a progress indicator and this activity as the listener. onGetResult
 * parses the reply into DaiJQResInfo and binds its data to a new DaiJQListAdapter. The right-hand
 * title text opens Protocol with isHtml set to "djq" to show the usage notes.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.login.Protocol;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.adapter.DaiJQListAdapter;
import com.obnovan.wzt.patient.main.me.account.model.DaiJQResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代金券页面
 */
public class DaiJQActivity extends BaseActivity {

	private TextView navi_title, navi_right_tv;
	private ImageView navi_back;
	private ListView mListView;
	/**
	 * Passed to the adapter; nothing in this class changes it from false.
	 */
	private Boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daijq);
		initView();
		initData();
		initEvent();
	}

	// 查找控件
	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		mListView = (ListView) findViewById(R.id.mListView);
	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("代金券");
		navi_right_tv.setText("使用说明"); // 右上角显示的文字
	}

	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DaiJQActivity.this.finish();

			}
		});
		// 使用说明以html页面显示
		navi_right_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DaiJQActivity.this,
								Protocol.class);
						intent.putExtra("isHtml", "djq");
						DaiJQActivity.this.startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list every time the screen comes to
		// the front.
		sendRequest();
	}

	// 请求代金券列表
	private void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		String url = Constant.url + Constant.couponList;
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}

	/**
	 * 得到服务器返回的结果
	 */
	@Override
	public void onGetResult(Object object, int iError) {
		// Runs the base handling first; when object is null, nothing further happens.
		super.onGetResult(object, iError);
		if (object != null) {
			DaiJQResInfo daiJQResInfo = DataHelper.getInstance().parserJsonToObj(object,DaiJQResInfo.class);
			// Null data shows the no-coupons toast and leaves any earlier adapter in place.
			if (daiJQResInfo.getData() != null) {
				// Builds a fresh adapter for each reply; its selection callback is left empty
				// because this screen only displays coupons.
				DaiJQListAdapter daiJQAdapter = new DaiJQListAdapter(DaiJQActivity.this,
						daiJQResInfo.getData(), flag,new DaiJQListAdapter.callbackListener() {
							
							@Override
							public void oncheL(List<String> couponAmount, List<String> couponId) {
							}
						});
				mListView.setAdapter(daiJQAdapter);
				daiJQAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "您还没有代金券哦~", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
