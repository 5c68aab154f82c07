/*
 * Shows a read-only tender demand detail screen: it finds the username, money, title and
 * description views under a titled header, scrolls to the top, and finishes when the back control
 * is released.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;

/**
 * @ClassName: TenderDemandDetailActivity 
 * @Description:需求详情页
 *
 *
 */
public class TenderDemandDetailActivity extends Activity {

	private Context mContext;
	private HeadNavigation head_navigation;
	private TextView userName, tenderMoney, tenderTitle, detailDescription;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_demand_detail);
		// Holds the application context rather than the activity.
		mContext = getApplicationContext();
		initView();
		setListener();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.tender_demand_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("需求详情");
		userName = (TextView) findViewById(R.id.tender_demand_username);
		tenderMoney = (TextView) findViewById(R.id.tender_demand_money);
		tenderTitle = (TextView) findViewById(R.id.tender_demand_title);
		detailDescription = (TextView) findViewById(R.id.tender_description_content);
		scrollview = (ScrollView) findViewById(R.id.tender_demand_scrollview);
		// Starts the screen with its content scrolled to the top.
		scrollview.smoothScrollTo(0, 0);
	}

	private void setListener() {
		// 退出界面
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// The screen finishes only when the back control is released. Returning true for
				// every action also consumes ACTION_DOWN, which is needed for ACTION_UP to be
				// delivered here.
				case MotionEvent.ACTION_UP:
					finish();
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
}
