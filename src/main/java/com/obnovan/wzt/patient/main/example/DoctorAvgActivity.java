/*
 * Shows how many one- to five-star reviews a doctor has and lists the reviews, optionally filtered
 * by grade. initData reads doctorId and calls getAvg(true) to fetch the per-grade counts; when
 * that succeeds the listener fills the count labels, sets the title to their total and then calls
 * getAvg(false) to load the review list for the current grade. Tapping a label highlights it,
 * stores its grade in star and reloads the list. The sign flag selects which of the two requests
 * getAvg sends, and the listener tells the two replies apart by the tag set there.
 */
package com.obnovan.wzt.patient.main.example;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.adapter.DoctorAvgAdapter;
import com.obnovan.wzt.patient.main.example.model.DoctorAvgResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorAvgActivity extends BaseActivity implements OnClickListener {
	private TextView navi_title, tvAllAvg, tvAvg5, tvAvg4, tvAvg3, tvAvg2,
			tvAvg1;
	private ImageView navi_back;
	private ListView mListView;
	private String doctorId;
	private String url;
	private BasicAsyncTask asyTask;
	/**
	 * True only for the first, count-fetching request; the listener and every label tap set it to
	 * false.
	 */
	Boolean sign = true;
	/**
	 * Grade sent as "grade" with the list request; "0" is the value for the all-reviews label and
	 * is used for the first list load.
	 */
	private String star = "0";
	/**
	 * Stays null until a list response with data arrives, and the empty-data branch clears it only
	 * after that.
	 */
	private DoctorAvgAdapter daAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_avg);
		// Views must exist before initData, because its request's result writes to the labels and
		// the title.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);

		mListView = (ListView) findViewById(R.id.mListView);
		tvAllAvg = (TextView) findViewById(R.id.tvAllAvg);
		tvAvg5 = (TextView) findViewById(R.id.tvAvg5);
		tvAvg4 = (TextView) findViewById(R.id.tvAvg4);
		tvAvg3 = (TextView) findViewById(R.id.tvAvg3);
		tvAvg2 = (TextView) findViewById(R.id.tvAvg2);
		tvAvg1 = (TextView) findViewById(R.id.tvAvg1);
	}

	private void initData() {
		// Requires the launching intent to carry extras; getExtras() returns null otherwise and
		// this line throws.
		doctorId = getIntent().getExtras().getString("doctorId");
		getAvg(sign);
	}

	/**
	 * The parameter shadows the sign field; each call builds a new BasicAsyncTask for one request.
	 */
	private void getAvg(Boolean sign) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("userId", doctorId));
		if (sign) {
			url = Constant.url + "/tender/getAvg";
			asyTask = new BasicAsyncTask(DoctorAvgActivity.this, url, params,
					listener, "getAvg");
		} else {
			url = Constant.url + "/tender/listDoctorAppraise";
			// Only the list request carries the grade filter.
			params.add(new BasicNameValuePair("grade", star));
			asyTask = new BasicAsyncTask(DoctorAvgActivity.this, url, params,
					listener, "listAppraise");
		}
		asyTask.execute();
	}

	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String typeTag) {
			if (result != null) {
				if (typeTag.equals("getAvg")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A "msg" of "2" means success; on any other value the labels are left
						// unchanged and the list is never requested.
						if (jsonObject.getString("msg").equals("2")) {
							JSONObject jData = new JSONObject(jsonObject
									.getString("data"));
							String star1 = jData.getString("star1"), star2 = jData
									.getString("star2"), star3 = jData
									.getString("star3"), star4 = jData
									.getString("star4"), star5 = jData
									.getString("star5");
							tvAvg1.setText("1分评论(" + star1 + ")");
							tvAvg2.setText("2分评论(" + star2 + ")");
							tvAvg3.setText("3分评论(" + star3 + ")");
							tvAvg4.setText("4分评论(" + star4 + ")");
							tvAvg5.setText("5分评论(" + star5 + ")");
							// The title shows the total of the five counts, e.g. counts 1, 0, 2, 3
							// and 4 give "评价(10)".
							int allAvg = Integer.parseInt(star1)
									+ Integer.parseInt(star2)
									+ Integer.parseInt(star3)
									+ Integer.parseInt(star4)
									+ Integer.parseInt(star5);
							navi_title.setText("评价(" + allAvg + ")");
							sign = false;
							// The list is requested only after the counts load, so the first list
							// shown uses the grade held in star.
							getAvg(sign);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (typeTag.equals("listAppraise")) {
					DoctorAvgResInfo resInfo = DataHelper.getInstance()
							.parserJsonToObj(result, DoctorAvgResInfo.class);
					if (resInfo.getMsg().equals("2")) {
						// A response without data clears an existing adapter so the list shows
						// empty for that grade; with no adapter yet nothing changes.
						if (resInfo.getData() != null) {
							daAdapter = new DoctorAvgAdapter(
									DoctorAvgActivity.this, resInfo.getData());
							mListView.setAdapter(daAdapter);
							daAdapter.notifyDataSetChanged();
						} else if (daAdapter != null) {
							daAdapter.clearData();
							daAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	private void setListener() {
		navi_back.setOnClickListener(this);
		tvAllAvg.setOnClickListener(this);
		tvAvg5.setOnClickListener(this);
		tvAvg4.setOnClickListener(this);
		tvAvg3.setOnClickListener(this);
		tvAvg2.setOnClickListener(this);
		tvAvg1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each grade case gives the tapped label the send background and resets every other label
		// to btn_cons, then sets star and requests the list for that grade.
		switch (v.getId()) {
		case R.id.tvAllAvg:
			tvAllAvg.setBackgroundResource(R.drawable.send);
			tvAvg5.setBackgroundResource(R.drawable.btn_cons);
			tvAvg4.setBackgroundResource(R.drawable.btn_cons);
			tvAvg3.setBackgroundResource(R.drawable.btn_cons);
			tvAvg2.setBackgroundResource(R.drawable.btn_cons);
			tvAvg1.setBackgroundResource(R.drawable.btn_cons);
			star = "0";
			sign = false;
			getAvg(sign);
			break;
		case R.id.tvAvg5:
			tvAllAvg.setBackgroundResource(R.drawable.btn_cons);
			tvAvg5.setBackgroundResource(R.drawable.send);
			tvAvg4.setBackgroundResource(R.drawable.btn_cons);
			tvAvg3.setBackgroundResource(R.drawable.btn_cons);
			tvAvg2.setBackgroundResource(R.drawable.btn_cons);
			tvAvg1.setBackgroundResource(R.drawable.btn_cons);
			star = "5";
			sign = false;
			getAvg(sign);
			break;
		case R.id.tvAvg4:
			tvAllAvg.setBackgroundResource(R.drawable.btn_cons);
			tvAvg5.setBackgroundResource(R.drawable.btn_cons);
			tvAvg4.setBackgroundResource(R.drawable.send);
			tvAvg3.setBackgroundResource(R.drawable.btn_cons);
			tvAvg2.setBackgroundResource(R.drawable.btn_cons);
			tvAvg1.setBackgroundResource(R.drawable.btn_cons);
			star = "4";
			sign = false;
			getAvg(sign);
			break;
		case R.id.tvAvg3:
			tvAllAvg.setBackgroundResource(R.drawable.btn_cons);
			tvAvg5.setBackgroundResource(R.drawable.btn_cons);
			tvAvg4.setBackgroundResource(R.drawable.btn_cons);
			tvAvg3.setBackgroundResource(R.drawable.send);
			tvAvg2.setBackgroundResource(R.drawable.btn_cons);
			tvAvg1.setBackgroundResource(R.drawable.btn_cons);
			star = "3";
			sign = false;
			getAvg(sign);
			break;
		case R.id.tvAvg2:
			tvAllAvg.setBackgroundResource(R.drawable.btn_cons);
			tvAvg5.setBackgroundResource(R.drawable.btn_cons);
			tvAvg4.setBackgroundResource(R.drawable.btn_cons);
			tvAvg3.setBackgroundResource(R.drawable.btn_cons);
			tvAvg2.setBackgroundResource(R.drawable.send);
			tvAvg1.setBackgroundResource(R.drawable.btn_cons);
			star = "2";
			sign = false;
			getAvg(sign);
			break;
		case R.id.tvAvg1:
			tvAllAvg.setBackgroundResource(R.drawable.btn_cons);
			tvAvg5.setBackgroundResource(R.drawable.btn_cons);
			tvAvg4.setBackgroundResource(R.drawable.btn_cons);
			tvAvg3.setBackgroundResource(R.drawable.btn_cons);
			tvAvg2.setBackgroundResource(R.drawable.btn_cons);
			tvAvg1.setBackgroundResource(R.drawable.send);
			star = "1";
			sign = false;
			getAvg(sign);
			break;
		case R.id.navi_back:
			finish();
			break;
		default:
			break;
		}
	}

}
