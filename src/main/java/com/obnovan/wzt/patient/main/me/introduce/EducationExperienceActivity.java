/*
 * A screen that sets its title from the "where" extra and wires two touch listeners. The back
 * arrow finishes on ACTION_UP. The add row starts AddEducationExperienceActivity, passing where on
 * with type "add".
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

/**
 * 工作经历 / 教育经历 of the resume, picked by the "where" extra (work|education). The add row
 * opens AddEducationExperienceActivity for a new entry of that kind.
 */
public class EducationExperienceActivity extends Activity {

	private HeadNavigation head_navigation;
	private RelativeLayout experience_rl;
	private Intent intent;
	/**
	 * Anything other than "work", null included, is treated as education.
	 */
	private String where;//工作(work)还是教育(education)经历

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience);
		where = getIntent().getStringExtra("where");
		initView();
		listeren();
	}

	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.experience_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		// A missing extra leaves where null, and the title falls back to 教育经历.
		if ("work".equals(where)) {
			head_navigation.setText("工作经历");
		} else {
			head_navigation.setText("教育经历");
		}
		experience_rl = (RelativeLayout) findViewById(R.id.add_experience_rl);
	}

	public void listeren() {
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event takes in the whole gesture, so only the lift acts
				// and any click listener on the view never fires.
				switch (event.getAction()) {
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
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// A new Intent is built on each lift, so taps never share extras.
					intent = new Intent();
					intent.putExtra("where", where);
					intent.putExtra("type", "add");
					intent.setClass(EducationExperienceActivity.this, AddEducationExperienceActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
	}
}
