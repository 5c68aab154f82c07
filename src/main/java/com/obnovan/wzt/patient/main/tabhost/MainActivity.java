package com.obnovan.wzt.patient.main.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.ExampleActivity;
import com.obnovan.wzt.patient.main.me.MeActivity;
import com.obnovan.wzt.patient.newest.Charging_For_Activity;
import com.obnovan.wzt.patient.newest.Free_Consultaion_Activity;
import com.obnovan.wzt.patient.newest.RongIMManager;

/**
 * 主页：底部四个tab，每个tab是一个完整的Activity。
 * Each tag is also the tab's label. The first tab is the default one, so its activity (which runs
 * the update check) is created at start. The extra "tab" selects the tab with that tag; an unknown
 * tag selects nothing.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	public static final String TAB_HOME = "首页";
	public static final String TAB_DOCTOR = "找医生";
	public static final String TAB_TENDER = "招标";
	public static final String TAB_ME = "我";

	public TabHost mth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);

		init();

		String tab = getIntent().getStringExtra("tab");
		if (tab != null) {
			mth.setCurrentTabByTag(tab);
		}

		// 登录后连接融云，没有uid时connect自己直接返回
		RongIMManager.get().connect(this, new RongIMManager.ConnectCallBack() {
			@Override
			public void onConnect() {
			}
		});
	}

	private void init() {
		mth = getTabHost();

		TabSpec ts1 = mth.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
		ts1.setContent(new Intent(this, Free_Consultaion_Activity.class));
		mth.addTab(ts1);

		TabSpec ts2 = mth.newTabSpec(TAB_DOCTOR).setIndicator(TAB_DOCTOR);
		ts2.setContent(new Intent(this, ExampleActivity.class));
		mth.addTab(ts2);

		TabSpec ts3 = mth.newTabSpec(TAB_TENDER).setIndicator(TAB_TENDER);
		ts3.setContent(new Intent(this, Charging_For_Activity.class));
		mth.addTab(ts3);

		TabSpec ts4 = mth.newTabSpec(TAB_ME).setIndicator(TAB_ME);
		ts4.setContent(new Intent(this, MeActivity.class));
		mth.addTab(ts4);
	}

	/**
	 * Every tab (and the tabs of ExampleActivity) hands its back press here. It leaves the app
	 * without passing the key back into a child.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
