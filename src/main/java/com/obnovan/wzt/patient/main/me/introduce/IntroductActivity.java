/*
 * Shows a résumé menu screen with no title bar and sends touches on its five rows to detail
 * screens. onCreate inflates the layout, then initView binds the header and rows, then listeren
 * attaches the handlers; initView must run first or the handlers would be set on null fields. Each
 * handler reacts only to the finger-up event. The back arrow finishes the activity, the info row
 * opens BasicInfoActivity, and the other four rows open EducationExperienceActivity or
 * FieldActivity with a "where" extra naming the section.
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

public class IntroductActivity extends Activity
{
	/**
	 * One Intent field is shared by every row handler; each handler builds a fresh Intent before
	 * starting, so extras from one row never carry over to another.
	 */
	private Intent intent;
	private HeadNavigation head_navigation;
	private RelativeLayout info_rl,work_rl,education_rl,field_rl,certificate_rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduct);
		initView();
		listeren();
	}
	
	public void initView()
	{
		head_navigation=(HeadNavigation)findViewById(R.id.introduct_head_navigation);	
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我的简历");
		info_rl=(RelativeLayout) findViewById(R.id.introduce_info_rl);
		work_rl=(RelativeLayout) findViewById(R.id.introduce_work_rl);
		education_rl=(RelativeLayout) findViewById(R.id.introduce_education_rl);
		field_rl=(RelativeLayout) findViewById(R.id.introduce_field_rl);
		certificate_rl=(RelativeLayout) findViewById(R.id.introduce_certificate_rl);
		
	}
	public void listeren()
	{
		head_navigation.getBack().setOnTouchListener(new OnTouchListener()
		{						
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						IntroductActivity.this.finish();
						break;
					}
					// Returning true consumes the down and move events too, which keeps this view
					// receiving the gesture so the later ACTION_UP still arrives here.
					return true;
			}
		});
		info_rl.setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						intent=new Intent();
						intent.setClass(IntroductActivity.this,BasicInfoActivity.class);
						startActivity(intent);
						break;
					}
					return true;
			}
		});
		work_rl.setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						intent=new Intent();
						// The work and education rows open the same screen and differ only in this
						// "where" value.
						intent.putExtra("where", "work");
						intent.setClass(IntroductActivity.this,EducationExperienceActivity.class);
						startActivity(intent);
						break;
					}
					return true;
			}
		});
		education_rl.setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						intent=new Intent();
						intent.putExtra("where", "education");
						intent.setClass(IntroductActivity.this,EducationExperienceActivity.class);
						startActivity(intent);
						break;
					}
					return true;
			}
		});
		field_rl.setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						intent=new Intent();
						// The field and certificate rows both open FieldActivity, told apart only
						// by the "where" value.
						intent.putExtra("where", "field");
						intent.setClass(IntroductActivity.this,FieldActivity.class);
						startActivity(intent);
						break;															
					}
					return true;
			}
		});
		certificate_rl.setOnTouchListener(new OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						intent=new Intent();
						intent.putExtra("where", "certificate");
						intent.setClass(IntroductActivity.this,FieldActivity.class);
						startActivity(intent);
						break;					
					}
					return true;
			}
		});


	}

	
}
