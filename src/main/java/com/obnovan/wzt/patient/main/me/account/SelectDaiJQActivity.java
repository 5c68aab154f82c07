/*
 * Loads the user's vouchers, lets the user pick several or all of them, and returns the picks to
 * the caller. The list is requested again on every onResume, and each reply resets the current
 * selection. The adapter's callback keeps the chosen amounts and ids as list strings and shows how
 * many are picked and their sum. The confirm button hands both strings back as a result only if
 * something was picked.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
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
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.adapter.DaiJQListAdapter;
import com.obnovan.wzt.patient.main.me.account.model.DaiJQInfo;
import com.obnovan.wzt.patient.main.me.account.model.DaiJQResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/***
 * 选择代金券
 *
 */
public class SelectDaiJQActivity extends BaseActivity {
	private ImageView navi_back;
	private TextView navi_title, navi_right_tv, tvSum, tvMonery;
	private ListView mListView;
	/**
	 * Passed unchanged to DaiJQListAdapter; nothing on this screen changes it.
	 */
	private Boolean flag = true;
	private int sum=0;
	private String z;
	private String selDJQ;
	protected String selDJQ_ID;
	/**
	 * Both dates hold midnight of their day, so the expiry check below works by whole days.
	 */
	private Date _cutTime;
	private Date _endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectdaijq);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		mListView = (ListView) findViewById(R.id.mListView);
		tvSum = (TextView) findViewById(R.id.tvSum);
		tvMonery = (TextView) findViewById(R.id.tvMonery);
	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("代金券");
		navi_right_tv.setText("确定");
	}

	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		navi_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With nothing selected, finish() runs without setResult, so the caller gets the
				// default cancelled result.
				if (selDJQ != null && !selDJQ.equals("")) {
					Intent data = new Intent();
					data.putExtra("se", selDJQ);
					data.putExtra("selid", selDJQ_ID);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
		//全选代金券
		findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the select-all state and its image; the adapter is still null until the
				// first list reply, in which case only the image changes.
				isSelectAll=!isSelectAll;
				((ImageView) findViewById(R.id.imageView1)).setImageResource(isSelectAll? R.drawable.alipay_select:R.drawable.list_no);
				if(daiJQAdapter!=null){
				daiJQAdapter.selectAll(isSelectAll);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so coming back to this screen reloads the list
		// and clears any earlier selection.
		sendRequest();
	}

	/** 获取代金券列表 */
	private void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		String url = Constant.url + Constant.couponList;

		Params params = new Params();
		params.isShowProgress = true;
		params.listener = SelectDaiJQActivity.this;
		params.url = url;
		params.params = requestParams;
		NetWorkTask task = new NetWorkTask();
		task.executeProxy(params);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		if (result != null) {
			System.out.println("代金券列表返回:" + result.toString());
			DaiJQResInfo daiJQResInfo = DataHelper.getInstance().parserJsonToObj(
					result, DaiJQResInfo.class);
			if (daiJQResInfo.getMsg().equals("2")) {
				List<String> avaliableList=new ArrayList<String>();
				// Counts vouchers with status "1" whose end date is today or later; the count is
				// later compared with the number of picks to decide whether select-all still
				// holds.
				for (int j = 0; j <daiJQResInfo.getData().size(); j++) {
					//统计未使用且未过期的代金券
					 Calendar c=Calendar.getInstance();
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// endTime is in seconds and is multiplied by 1000L to get milliseconds.
						// Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so a
						// voucher ending at 18:00 today still passes the check below.
						String date = sdf
								.format(new Date(
										Integer.valueOf(daiJQResInfo.getData()
												.get(j).getEndTime()) * 1000L));
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						 _endTime = df.parse(date);
						 _cutTime=df.parse(df.format(c.getTime()));
						 System.out.println("截止日期: " + _endTime.getTime() + ",  当前日期: "+_cutTime.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (daiJQResInfo.getData().get(j).getStatus().equals("1")&&_endTime.getTime()>=_cutTime.getTime()) {
						avaliableList.add(daiJQResInfo.getData().get(j).getAmount());
					} 
				}

				if (daiJQResInfo.getData() != null
						&& !daiJQResInfo.getData().equals("null")) {
					// Clears the earlier selection, the totals and the select-all image before the
					// new adapter takes over, so the screen matches the fresh list.
					selDJQ = null;
					selDJQ_ID = null;
					sum = 0;
					tvSum.setText("0");
					tvMonery.setText("0");
					isSelectAll = false;
					((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.list_no);
					daiJQAdapter =new DaiJQListAdapter(
							this, daiJQResInfo.getData(), flag,	new DaiJQListAdapter.callbackListener() {
										@Override
										public void oncheL(List<String> li,List<String> couponIdList) {
											// li holds the chosen amounts and couponIdList their
											// ids; toString() turns them into strings such as
											// "[10, 20]", and these are what confirm returns.
											selDJQ = li.toString();
											selDJQ_ID = couponIdList.toString();
											tvSum.setText(li.size() + "");
											//计算钱数
											String d=li.toString().substring(1, li.toString().length()-1).replaceAll(" ","");
											int[] in = StringtoInt(d);
											sum=0;
											for(int i=0;i<in.length;i++){
												sum=sum+in[i];
											}
											tvMonery.setText(sum+"");
											// Picking fewer than the available count means
											// select-all no longer holds, so its image and state
											// are cleared.
											if(li.size()<avaliableList.size()){
												((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.list_no);
												isSelectAll=false;
											}
										}
									});

					mListView.setAdapter(daiJQAdapter);
					daiJQAdapter.notifyDataSetChanged();
				}
			} else if (daiJQResInfo.getMsg().equals("102")) {
				Toast.makeText(this, "您目前还没有代金券", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Select-all state and the current adapter, shared by the select-all click and each new list
	 * reply.
	 */
	boolean isSelectAll = false;
	DaiJQListAdapter daiJQAdapter;
	/**
	 * Splits a comma list into ints, e.g. "10,20" gives {10, 20, 0, 0, 0}. The array has one slot
	 * per character, so unused slots stay 0 and do not change the sum. Each token must be an
	 * integer string, or Integer.valueOf throws NumberFormatException.
	 */
	public int[] StringtoInt(String str) {
		int[] ret = new int[str.length()];
		StringTokenizer toKenizer = new StringTokenizer(str, ",");
		for(int i=0;toKenizer.hasMoreElements();i++ ) {
			ret[i] = Integer.valueOf(toKenizer.nextToken());
		}
		return ret;
	}
}
