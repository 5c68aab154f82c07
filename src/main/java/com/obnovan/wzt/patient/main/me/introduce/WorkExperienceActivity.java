/*
 * Shows a screen with a custom header bar and one tappable row, with the window title removed. The
 * back control in the header closes the screen, and releasing a touch on the row opens
 * AddWorkExperienceActivity. onCreate loads the layout, then initView finds and labels the views,
 * then listeren attaches the handlers. The handlers use the views that initView found, so initView
 * must run first.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;

public class WorkExperienceActivity extends Activity{
	
	private HeadNavigation head_navigation;
	private RelativeLayout experience_rl;
	/**
	 * Replaced by a new Intent on every tap of the row; it holds nothing between taps.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消窗口标题，将需要实现的布局加载
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience);
		initView();
		listeren();
	}
	
	public void initView(){
		
		//自定义导航栏上面的图片和文字
		head_navigation = (HeadNavigation)findViewById(R.id.experience_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("工作经历");
		head_navigation.setRightText("管理");
		
		experience_rl = (RelativeLayout) findViewById(R.id.add_experience_rl);
		
	}

	public void listeren(){
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Only ACTION_UP acts, so pressing or dragging alone does nothing. Returning true
				// for every action claims ACTION_DOWN, which is what lets the later ACTION_UP
				// reach this listener.
				switch(event.getAction()){
				
					case MotionEvent.ACTION_UP:
							finish();
					break;
				
				}
				return true;
			}
		});
		
		experience_rl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
				
					case MotionEvent.ACTION_UP:
						// An explicit Intent naming the target class, so no intent resolution
						// takes place.
						intent = new Intent();
						intent.setClass(WorkExperienceActivity.this, AddWorkExperienceActivity.class);
						startActivity(intent);
					break;
				
				}
				return true;
			}
		});
		
	}
}
