/*
 * Hosts two tabs, a presentation list and a doctor map, inside a TabHost. Switching goes through
 * two custom text views instead of the tab indicators. The map tab needs a stored uid: without
 * one, a tap opens LoginActivity for a result, and onActivityResult either shows the map after a
 * successful login or falls back to the list tab. The search icon opens
 * SearchAppointmentDoctorActivity and passes the current tab tag as the "tag" extra.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.map.DoctorMapActivity;
import com.obnovan.wzt.patient.newest.Presentations_List_Activity;

/**
 * 范例页
 * 
 */
@Deprecated
public class ExampleActivity extends TabActivity implements OnClickListener {

	private TextView e_tab_tv1, e_tab_tv2;
	/**
	 * These strings serve as both tab tags and indicator labels. onClick, onActivityResult and the
	 * search Intent all find tabs by them.
	 */
	public static final String TAB_TENDER = "列表";
	public static final String TAB_CONSULATION = "地图";
	private String uid, tenderPage;
	private SharedPreferences sharedPreferences;
	private TextView btnTender;
	private ImageView ivSearch;
	/**
	 * Request code for the login screen, matched again in onActivityResult.
	 */
	public static final int REQUEST_LOGIN = 0;
	public TabHost mth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example);

		sharedPreferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", null);
		
		init();
	}

	private void init() {
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);

		// The list tab is added first, so it is the tab shown when the activity opens.
		mth = this.getTabHost();
		TabSpec ts1 = mth.newTabSpec(TAB_TENDER).setIndicator(TAB_TENDER);
		ts1.setContent(new Intent(this, Presentations_List_Activity.class));
		mth.addTab(ts1);

		TabSpec ts = mth.newTabSpec(TAB_CONSULATION).setIndicator(
				TAB_CONSULATION);
		ts.setContent(new Intent(this, DoctorMapActivity.class));
		mth.addTab(ts);

		e_tab_tv1 = (TextView) findViewById(R.id.e_tab_tv1);
		e_tab_tv2 = (TextView) findViewById(R.id.e_tab_tv2);

		e_tab_tv1.setOnClickListener(this);
		e_tab_tv2.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// uid is read again on every click, so a login saved after onCreate is seen at once.
		sharedPreferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", null);
		switch (view.getId()) {
		case R.id.e_tab_tv1:
			mth.setCurrentTabByTag(TAB_TENDER);
			// The selected tab shows teal text on white and the other tab shows the reverse. The
			// same two color schemes are set again in onActivityResult.
			e_tab_tv1.setTextColor(Color.parseColor("#06c1ae"));
			e_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
			e_tab_tv1.setBackgroundColor(Color.parseColor("#ffffff"));
			e_tab_tv2.setBackgroundColor(Color.parseColor("#06c1ae"));

			break;

		case R.id.e_tab_tv2:
			//调到用户登录界面
			if (TextUtils.isEmpty(uid)) {
				Intent intent = new Intent(this, LoginActivity.class);
				// The caller's class name goes under "activity". The early return leaves the tab
				// unchanged until onActivityResult decides.
				intent.putExtra("activity", getClass().getName());
				startActivityForResult(intent, REQUEST_LOGIN);
				return;
			}
			mth.setCurrentTabByTag(TAB_CONSULATION);
			e_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
			e_tab_tv2.setTextColor(Color.parseColor("#06c1ae"));
			e_tab_tv1.setBackgroundColor(Color.parseColor("#06c1ae"));
			e_tab_tv2.setBackgroundColor(Color.parseColor("#ffffff"));

			break;

		case R.id.iv_search:
			//搜索
			Intent intent = new Intent(this,
					SearchAppointmentDoctorActivity.class);
			// The tag is TAB_TENDER or TAB_CONSULATION, depending on which tab is current.
			intent.putExtra("tag", mth.getCurrentTabTag());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN:
			// Any result other than RESULT_OK, including backing out of login, brings back the
			// list tab. On success uid is read again before the map is shown, so later taps skip
			// the login step.
			if (resultCode != RESULT_OK) {
				mth.setCurrentTabByTag(TAB_TENDER);
				e_tab_tv1.setTextColor(Color.parseColor("#06c1ae"));
				e_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
				e_tab_tv1.setBackgroundColor(Color.parseColor("#ffffff"));
				e_tab_tv2.setBackgroundColor(Color.parseColor("#06c1ae"));
			}else {
				sharedPreferences = getSharedPreferences("user_info",
						Context.MODE_PRIVATE);
				uid = sharedPreferences.getString("uid", null);
				mth.setCurrentTabByTag(TAB_CONSULATION);
				e_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
				e_tab_tv2.setTextColor(Color.parseColor("#06c1ae"));
				e_tab_tv1.setBackgroundColor(Color.parseColor("#06c1ae"));
				e_tab_tv2.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			break;
		default:
			break;
		}
	}
}
