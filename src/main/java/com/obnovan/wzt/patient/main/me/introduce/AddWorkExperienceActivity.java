/*
 * Shows a header titled for adding work experience, with a back arrow and a save label. On
 * creation it reads the "where" and "model" extras and logs them before the header is set up. The
 * back arrow closes the screen when the touch is released.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.main.me.model.EducationModel;

import java.util.ArrayList;

/** 添加个人简介     工作经历      */
public class AddWorkExperienceActivity extends Activity {

	private Intent intent;
	private String where;
	private ArrayList<EducationModel> list = new ArrayList<EducationModel>();
	private HeadNavigation head_navigation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
		setContentView(R.layout.add_work_experience);


		intent=getIntent();
		where=intent.getStringExtra("where");
		// The "model" extra is dereferenced at once, so starting this screen without it throws
		// NullPointerException.
		EducationModel model=(EducationModel) intent.getSerializableExtra("model");
		System.out.println(model.getTime()+"  "+where);
		initView();
		
		listeren();
	}
	
	

	private void initView() {
		
		head_navigation=(HeadNavigation) findViewById(R.id.add_work_exper_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("添加工作经历");
		head_navigation.setRightText("保存");
		
	}



	private void listeren() {

		//返回键
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					finish();
						break;
					}
				return true;
			}
		});
		
	}

}
